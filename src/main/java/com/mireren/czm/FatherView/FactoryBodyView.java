/*
 * Shows two overlapping pull-to-refresh panels: one lists local apps and system files (AppAdapter
 * over AppInfor), the other lists online updates (OnLineAdapter over UpateInfor). Pulling either
 * panel calls the OnCallBackRrefush callback, and the host fills or trims the lists through the
 * public onReflush*, onRefulsh* and UpdateOnline methods. A local row either hands its APK to the
 * system installer or, for a system file, runs ConTools.UpdateSystemFile on a worker thread and
 * then offers a reboot. An online row is downloaded into MainActivity.DOWNLOAD behind a progress
 * dialog, then installed as an APK or unzipped and applied as a system update. The fields dialog,
 * bar, mRequestHandle, path, nowposition and packControl are shared between the UI thread and
 * these worker threads.
 */
package com.mireren.czm.FatherView;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.mireren.commtools.CommonUtil;
import com.mireren.commtools.LogCatInit;
import com.mireren.czm.Https.HttpUtils;
import com.mireren.czm.OnCallBackRrefush;
import com.mireren.czm.Tools.AppInfor;
import com.mireren.czm.Tools.ConTools;
import com.mireren.czm.Tools.Contanst;
import com.mireren.czm.Tools.SysInfoInner;
import com.mireren.czm.Tools.SysInfor;
import com.mireren.czm.Tools.Unzip;
import com.mireren.czm.Tools.UpateInfor;
import com.mireren.czm.applicationcenter.MainActivity;
import com.mireren.czm.applicationcenter.R;
import com.mireren.update.code.CodeStatus;
import com.mireren.update.code.ZipCode;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Builds its whole content in code from the layout inflated in init; the only constructor takes a
 * Context, so setup always runs at construction.
 */
public class FactoryBodyView extends RelativeLayout
{
    /**
     * Public so the owner can stop each spinner once its reload finishes, because init starts both
     * spinners and nothing in this class stops them.
     */
    public SwipeRefreshLayout mSwipeRefreshLayout = null;
    public SwipeRefreshLayout oSwipeRefreshLayout = null;
    /**
     * Its AppInfor entries are also changed from the worker thread in installSystemFile, but
     * notifyDataSetChanged is only called from UI-thread code.
     */
    private AppAdapter localAdpter = null;
    /**
     * Its list is replaced by UpdateOnline and shrinks after successful system updates or
     * onRefulshUpdateOnline.
     */
    private OnLineAdapter onLineAdapter = null;
    private ListView nListView = null;
    private ListView oListView = null;
    private Gallery mGallery = null;
    /**
     * Holds the package name most recently handed to the system installer, set just before
     * startActivityForResult with request code 998 for local rows or 999 for downloads.
     */
    public String packControl = null;
    private OnCallBackRrefush mOnCallBackRrefush = null;
    /**
     * Gives at least one integer digit and exactly two decimals, so 0.5 becomes "0.50" and 12
     * becomes "12.00".
     */
    private DecimalFormat fnum = new DecimalFormat("#0.00");
    /**
     * The download progress dialog; a new one is created by each OpenDownLoadDialog call, and the
     * download callbacks cancel it.
     */
    private Dialog dialog = null;
    /**
     * Handle of the running download request, kept so the stop button in the progress dialog can
     * cancel it.
     */
    private RequestHandle mRequestHandle = null;
    public Button onekeyUpdate = null;
    /**
     * The file written by the last successful download; the UI runnable and the extraction thread
     * read it after the write.
     */
    private String path = null;
    /**
     * Index in the online list of the entry just updated as a system file, or -1 when there is
     * none; the cancel button of the reboot dialog reads it.
     */
    private int nowposition = -1;
    /**
     * Bound by OpenDownLoadDialog, so it stays null until the first download; onProgress checks it
     * for that reason.
     */
    private RoundProgressBar bar;
    private ImageView stop;
    /**
     * r1 holds the local list and r2 holds the online list; the two overlap, and the panel last
     * touched is raised to the front.
     */
    protected RelativeLayout r1;
    protected RelativeLayout r2;
    /**
     * Builds the view at once, so the adapters exist before any public refresh method can be
     * called.
     */
    public FactoryBodyView(Context context)
    {
        super(context);
        init(context);
    }

    /**
     * Inflates the body, sets the same spinner style on both panels, attaches one adapter to each
     * list and routes pull gestures to the callback.
     */
    private void init(Context context)
    {
        // Inflated with no parent, then added as the only child, so the body uses its own root
        // parameters inside this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.bodyview, null);
        addView(view);
        r1= (RelativeLayout) view.findViewById(R.id.r1);
        r2= (RelativeLayout) view.findViewById(R.id.r2);
        r1.setOnClickListener(new onbtn());
        r2.setOnClickListener(new onbtn());
        // The local panel starts on top.
        r1.bringToFront();
        mSwipeRefreshLayout = (SwipeRefreshLayout) r1.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeResources(com.mireren.commtools.R.color.colorAccent);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mSwipeRefreshLayout.setProgressBackgroundColor(R.color.colorCrile);
        // true lets the spinner scale while it is pulled, and 200 is the resting distance from the
        // top in pixels.
        mSwipeRefreshLayout.setProgressViewEndTarget(true, 200);
        oSwipeRefreshLayout = (SwipeRefreshLayout) r2.findViewById(R.id.swipeLayout1);
        oSwipeRefreshLayout.setColorSchemeResources(com.mireren.commtools.R.color.colorAccent);
        oSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        oSwipeRefreshLayout.setProgressBackgroundColor(R.color.colorCrile);
        oSwipeRefreshLayout.setProgressViewEndTarget(true, 200);
        // Each list is looked up inside its own panel, using the ids listview and listview1.
        nListView = (ListView) r1.findViewById(R.id.listview);
        oListView = (ListView) r2.findViewById(R.id.listview1);
        localAdpter = new AppAdapter(context);
        nListView.setAdapter(localAdpter);
        localAdpter.notifyDataSetChanged();
        onLineAdapter = new OnLineAdapter(context);
        oListView.setAdapter(onLineAdapter);
        // A pull on the local panel asks the callback to reload local entries; with no callback
        // set the spinner just keeps spinning, because it is not stopped here.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if (mOnCallBackRrefush != null)
                {
                    mOnCallBackRrefush.onReflush();
                }
            }
        });
        // A pull on the online panel asks the callback for onReflushOnline instead.
        oSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if (mOnCallBackRrefush != null)
                {
                    mOnCallBackRrefush.onReflushOnline();
                }
            }
        });
        // Both spinners run from the start until a caller clears them through the public fields.
        mSwipeRefreshLayout.setRefreshing(true);
        oSwipeRefreshLayout.setRefreshing(true);

        // Touching a list raises its panel above the other; returning false leaves the event to
        // the ListView, so scrolling and item clicks still work.
        nListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                r1.bringToFront();
                return false;
            }
        });

        oListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                r2.bringToFront();
                return false;
            }
        });

        // The one-key update button is exposed to callers; no listener is attached to it here.
        onekeyUpdate = (Button) view.findViewById(R.id.all);
    }

    /**
     * 显示版本状态
     */
    private void setText(TextView t, int state)
    {
        // Maps a state code to a label: 0 gives the new-version label in colornew, 1 the
        // up-to-date label in colorpj, 2 the version-too-low label in red, and any other value,
        // such as -1, clears the text. onRefulshUpdate fills these codes from isWltVersionNew.
        if (state == 0)
        {
            t.setText("(新版本)");
            t.setTextColor(getContext().getResources().getColor(R.color.colornew));
        }
        else if (state == 1)
        {
            t.setText("(已最新版本)");
            t.setTextColor(getContext().getResources().getColor(R.color.colorpj));
        }
        else if (state == 2)
        {
            t.setText("(版本过低)");
            t.setTextColor(Color.RED);
        }
        else
        {
            t.setText("");
        }
    }

    /**
     * 应用安装
     */
    private void install(String apkPath)
    {
        // Sends the APK to the system package installer as an ACTION_VIEW intent with the APK MIME
        // type and request code 998. The cast throws when the context is not an Activity; that
        // error and a missing installer are both caught and only printed.
        try
        {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            ((Activity) getContext()).startActivityForResult(i, 998);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 安装系统文件，成功后提示重启
     */
    private void installSystemFile(final AppInfor info)
    {

        // Shows progress, then a background thread copies info.mPath to info.mSysPath through
        // UpdateSystemFile, records the system version and stores info. Every local entry with the
        // same app name gets the new mSysVersion and isVersionNew. Dialogs are posted back to the
        // UI thread.
        ConTools.init().showProgeress(getContext());
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                // The returned code string decides the outcome: both "0" and "403" count as
                // success below, and any other value is shown in the failure dialog.
                final String code = ConTools.init().UpdateSystemFile(info.mPath, info.mSysPath);
                ConTools.init().addSystemVersion(getContext());
                ConTools.init().setApp(info);
                // Entries are matched by mAppName, not package name, so every entry with that name
                // is updated. The list is redrawn only in the UI runnable below.
                for (AppInfor item : localAdpter.getList())
                {
                    if (item.mAppName.equals(info.mAppName))
                    {
                        item.mSysVersion = info.mSysVersion;
                        item.isVersionNew = info.isVersionNew;
                    }
                }
                ((Activity) getContext()).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ConTools.init().showProgeress(getContext());
                        if (code.equals("0") || code.equals("403"))
                        {
                            localAdpter.notifyDataSetChanged();
                            // On success the list is redrawn and a reboot is offered: OK runs
                            // "reboot" through rootCmd, and cancel just closes the dialog.
                            new AlertDialog.Builder(getContext()).setTitle(com.mireren.all.language.R.string.toast_title).setMessage(com.mireren.all.language.R.string.reboot_dialog_text).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int which)
                                {
                                    CommonUtil.getInstance().rootCmd("reboot");
                                }
                            }).show();
                        }
                        else
                        {
                            // The failure dialog shows the raw code, so a code such as "1" appears
                            // next to the text.
                            new AlertDialog.Builder(getContext()).setTitle(com.mireren.all.language.R.string.toast_title).setMessage("更新失败，错误代码:" + code).setPositiveButton(android.R.string.ok, null).show();
                        }
                    }
                });

            }
        }.start();
    }

    /**
     * Counts the pending online updates; returns 0 before the adapter exists.
     */
    public int getListSize()
    {
        if (onLineAdapter != null)
            return onLineAdapter.getList().size();
        return 0;
    }

    private void animi(View view)
    {
        ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f, 1.0f)).setDuration(200L).start();
    }

    class onbtn implements OnClickListener
    {

        @Override
        public void onClick(View view)
        {
        }

    }

    /**
     * Each row is either an installable app or a system file; isSysFile picks the icon, the
     * version fields and what the button does.
     */
    class AppAdapter extends BaseAdapter
    {
        /**
         * A single holder field is reused for every getView call, so it always refers to the
         * holder of the row being bound at that moment.
         */
        private ViewHolder holder = null;
        private ArrayList<AppInfor> list = new ArrayList<AppInfor>();
        private Context context = null;
        /**
         * Starts as "zh" and is re-read from the current locale each time a new row view is
         * inflated; it chooses between Chinese and English detail text.
         */
        private String language = "zh";

        public AppAdapter(Context context)
        {
            this.context = context;
        }

        /**
         * Returns the live list rather than a copy; onRefulshUpdate, onReflushList and
         * installSystemFile all change entries through it.
         */
        public ArrayList<AppInfor> getList()
        {
            return this.list;
        }

        /**
         * Appends without checking for duplicates, so adding the same entry twice shows two rows;
         * the caller must notify, as onReflushLocal does.
         */
        public void addItem(AppInfor info)
        {
            list.add(info);
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int p)
        {
            return list.get(p);
        }

        @Override
        public long getItemId(int p)
        {
            return p;
        }

        /**
         * Reuses a row view through its tag and rebinds every field on each call, because a
         * recycled row still shows the previous item's text. The installed-version text comes from
         * mSysShowVersion or mSysVersion, and the offered-version text comes from mSysNowVersion
         * or mVersion.
         */
        @Override
        public View getView(final int pos, View v, ViewGroup parent)
        {
            if (v == null)
            {
                language = context.getResources().getConfiguration().locale.getLanguage();
                v = LayoutInflater.from(context).inflate(R.layout.item, null);
                holder = new ViewHolder();
                holder.logo = (ImageView) v.findViewById(R.id.ig);
                holder.txName = (TextView) v.findViewById(R.id.txname);
                holder.version = (TextView) v.findViewById(R.id.version);
                holder.nowversion = (TextView) v.findViewById(R.id.version2);
                holder.update = (Button) v.findViewById(R.id.update);
                holder.detial = (TextView) v.findViewById(R.id.detial);
                holder.support = (TextView) v.findViewById(R.id.support);
                holder.statues = (TextView) v.findViewById(R.id.state);
                v.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) v.getTag();
            }
            setText(holder.statues, list.get(pos).isVersionNew);
            // System-file rows use a fixed icon and locale-specific detail text; if isCanUpdate is
            // false, a not-supported marker is shown and the state label set just above is
            // blanked.
            if (list.get(pos).isSysFile)
            {
                holder.logo.setImageResource(R.mipmap.sys_update_icon);
                holder.detial.setText((language.contains("zh") ? list.get(pos).mDetial_CN : list.get(pos).mDetial_EN) + "");
                if (list.get(pos).isCanUpdate)
                {
                    holder.support.setText("");
                }
                else
                {
                    holder.support.setText("(不支持)");
                    holder.statues.setText("");
                }

            }
            else
            {
                holder.logo.setImageDrawable(list.get(pos).mLogo);
                holder.detial.setText("");
                holder.support.setText("");
            }
            holder.txName.setText(list.get(pos).mAppName);

            // The value "V00.00 000" means nothing is installed: the row shows the old-version
            // label followed by the not text, and the button reads update for system files or
            // install for apps.
            if ("V00.00 000".equals(list.get(pos).mSysVersion))
            {
                holder.version.setText(context.getResources().getString(com.mireren.all.language.R.string.old_version) + context.getResources().getString(com.mireren.all.language.R.string.not));
                if (list.get(pos).isSysFile)
                {
                    holder.update.setText(com.mireren.all.language.R.string.update);
                }
                else
                {
                    holder.update.setText(com.mireren.all.language.R.string.install_text);
                }
            }
            else
            {
                if (list.get(pos).isSysFile)
                {
                    holder.version.setText(context.getResources().getString(com.mireren.all.language.R.string.old_version) + list.get(pos).mSysShowVersion);
                }
                else
                {
                    holder.version.setText(context.getResources().getString(com.mireren.all.language.R.string.old_version) + list.get(pos).mSysVersion);
                }
                holder.update.setText(com.mireren.all.language.R.string.update);
            }
            if (list.get(pos).isSysFile)
            {
                holder.nowversion.setText(context.getResources().getString(com.mireren.all.language.R.string.new_version) + list.get(pos).mSysNowVersion);
            }
            else
            {
                holder.nowversion.setText(context.getResources().getString(com.mireren.all.language.R.string.new_version) + list.get(pos).mVersion);
            }
            // A new listener is attached on every bind and captures this row's pos, so a recycled
            // view never keeps an older position.
            holder.update.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    // pos is checked against the current size because onReflushList can empty the
                    // list after the row was bound.
                    if (pos < list.size())
                    {
                        if (!list.get(pos).isSysFile)
                        {
                            // For apps, the package is recorded and the APK at mPath goes straight
                            // to the installer.
                            packControl = list.get(pos).mPackName;
                            install(list.get(pos).mPath);
                        }
                        else
                        {
                            if (list.get(pos).isCanUpdate)
                            {

                                try
                                {
                                    // For a system file with a known installed version, both
                                    // versions are parsed as integers. For example, installed "12"
                                    // and file "12" differ by 0, so the up-to-date dialog appears
                                    // and the method returns; file "13" goes on to the
                                    // confirmation. A value that is not a plain integer throws
                                    // inside the try, is printed, and also goes on to the
                                    // confirmation.
                                    if (!"V00.00 000".equals(list.get(pos).mSysVersion))
                                    {
                                        int installedVersion = Integer.parseInt(list.get(pos).mSysVersion);
                                        int fileVersion = Integer.parseInt(list.get(pos).mVersion);
                                        if (fileVersion - installedVersion <= 0)
                                        {
                                            new AlertDialog.Builder(getContext()).setIcon(R.mipmap.sys_update_icon).setTitle(com.mireren.all.language.R.string.toast_title).setMessage(com.mireren.all.language.R.string.update_toast).setPositiveButton(android.R.string.ok, null).show();
                                            return;
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                // The user must confirm before installSystemFile runs; cancel does
                                // nothing.
                                new AlertDialog.Builder(getContext()).setTitle(com.mireren.all.language.R.string.toast_title).setIcon(R.mipmap.sys_update_icon).setMessage(com.mireren.all.language.R.string.important_pdate_text).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                                {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which)
                                    {
                                        installSystemFile(list.get(pos));
                                    }
                                }).show();

                            }
                            else
                            {
                                // A system file that cannot be updated only produces the
                                // version_error dialog.
                                ConTools.init().showDialgo(context, getResources().getString(com.mireren.all.language.R.string.version_error));
                            }
                        }
                    }

                }
            });
            return v;
        }

        /**
         * Caches the row's child views so findViewById runs only once for each inflated row.
         */
        class ViewHolder
        {
            ImageView logo = null;
            TextView txName = null;
            TextView version = null;
            TextView nowversion = null;
            Button update = null;
            TextView detial = null;
            TextView support = null;
            TextView statues = null;
        }
    }

    /**
     * Backs the online list; each row's button starts OnLineDownLoad for that entry.
     */
    class OnLineAdapter extends BaseAdapter
    {
        /**
         * Read once at construction, so a later locale change does not affect this adapter; it is
         * compared with exactly "zh", whereas AppAdapter checks for contains("zh").
         */
        private String language = getResources().getConfiguration().locale.getLanguage();
        private Context context = null;
        private ViewHolder holder = null;
        /**
         * Scratch value for the row being bound; it is overwritten on every getView call.
         */
        private String oldVersion = null;

        public OnLineAdapter(Context context)
        {
            this.context = context;
        }

        private ArrayList<UpateInfor> list = new ArrayList<UpateInfor>();

        /**
         * Stores the given list itself, not a copy, so later changes to that list by the caller
         * show up here and the reverse is also true.
         */
        public void addList(ArrayList<UpateInfor> list)
        {
            this.list = list;
        }

        public ArrayList<UpateInfor> getList()
        {
            return this.list;
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int p)
        {
            return list.get(p);
        }

        @Override
        public long getItemId(int p)
        {
            return p;
        }

        /**
         * Recycles rows through the tag like AppAdapter and rebinds the icon, name, version line,
         * notes and button on every call.
         */
        @Override
        public View getView(final int pos, View v, ViewGroup parent)
        {
            if (v == null)
            {
                holder = new ViewHolder();
                v = LayoutInflater.from(context).inflate(R.layout.item2, null);
                holder.logo = (ImageView) v.findViewById(R.id.imageView1);
                holder.txname = (TextView) v.findViewById(R.id.txname);
                holder.size = (TextView) v.findViewById(R.id.txinfo);
                holder.content = (TextView) v.findViewById(R.id.content);
                holder.instuct = (TextView) v.findViewById(R.id.show);
                holder.nowver = (TextView) v.findViewById(R.id.nversion);
                holder.button = (Button) v.findViewById(R.id.button);
                v.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) v.getTag();
            }
            // System files get the fixed update icon; apps use their own icon, or the default
            // icobtn29_on when the icon is null.
            if (list.get(pos).isSysstemFile)
            {
                holder.logo.setImageResource(R.mipmap.sys_update_icon);
            }
            else
            {
                if (list.get(pos).icon != null)
                {
                    holder.logo.setImageDrawable(list.get(pos).icon);
                }
                else
                {
                    holder.logo.setImageResource(R.mipmap.icobtn29_on);
                }
            }
            oldVersion = list.get(pos)._beforVersion;
            holder.txname.setText(list.get(pos).appName);
            // A previous version of "V01.00 000" is shown as the not text, and app rows then read
            // install; any other previous version sets the button to update.
            if ("V01.00 000".equals(oldVersion))
            {
                oldVersion = getResources().getString(com.mireren.all.language.R.string.not);
                if (!list.get(pos).isSysstemFile)
                {
                    holder.button.setText(com.mireren.all.language.R.string.install_text);
                }
            }
            else
            {
                holder.button.setText(com.mireren.all.language.R.string.update);
            }
            holder.nowver.setText(list.get(pos).verSion);
            // Builds the line "old version, update time, size in MB". size is a decimal byte
            // count, so "1572864" becomes 1572864 / 1024 / 1024 = 1.5, shown as "1.50 M". The
            // replace keeps a dot where the locale's DecimalFormat uses a comma; a non-numeric
            // size makes parseInt throw.
            holder.size.setText(getResources().getString(com.mireren.all.language.R.string.old_version) + oldVersion + "    " + list.get(pos).updateTime + "    " + fnum.format((Integer.parseInt(list.get(pos).size)) / 1024.0 / 1024.0).replace(',', '.') + " M");
            if (language.equals("zh"))
            {
                // Each text is its label followed by the Chinese notes when those are non-empty;
                // otherwise only the label is shown. The English branch below follows the same
                // rule.
                holder.content.setText(list.get(pos).appUpdataCh != null && list.get(pos).appUpdataCh.length() > 0 ? (getResources().getString(com.mireren.all.language.R.string.app_update_update) + list.get(pos).appUpdataCh) : getResources().getString(com.mireren.all.language.R.string.app_update_update));
                holder.instuct.setText(list.get(pos).appInfoCh != null && list.get(pos).appInfoCh.length() > 0 ? (getResources().getString(com.mireren.all.language.R.string.app_update_info) + list.get(pos).appInfoCh) : getResources().getString(com.mireren.all.language.R.string.app_update_info));
            }
            else
            {
                holder.content.setText(list.get(pos).appUpdataEn != null && list.get(pos).appUpdataEn.length() > 0 ? (getResources().getString(com.mireren.all.language.R.string.app_update_update) + list.get(pos).appUpdataEn) : getResources().getString(com.mireren.all.language.R.string.app_update_update));
                holder.instuct.setText(list.get(pos).appInfoEn != null && list.get(pos).appInfoEn.length() > 0 ? (getResources().getString(com.mireren.all.language.R.string.app_update_info) + list.get(pos).appInfoEn) : getResources().getString(com.mireren.all.language.R.string.app_update_info));
            }
            // The click goes to OnLineDownLoad with the entry at the bound position.
            holder.button.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    OnLineDownLoad(list.get(pos));
                }
            });
            return v;
        }

        class ViewHolder
        {
            ImageView logo = null;
            TextView txname = null;
            TextView size = null;
            TextView content = null;
            TextView instuct = null;
            TextView beforver = null;
            TextView nowver = null;
            Button button = null;
            TextView time = null;
        }
    }

    /**
     * 下载更新数据
     */
    private void OnLineDownLoad(final UpateInfor info)
    {
        // Opens the progress dialog first so that bar and dialog exist for the callbacks, then
        // requests DownAppsUrl + IndexPath through HttpUtils and keeps the handle for the stop
        // button. The whole response body arrives in memory as one byte array.
        try
        {
            OpenDownLoadDialog();
            String url = Contanst.DownAppsUrl + info.IndexPath;
            mRequestHandle = HttpUtils.init().GET(url, new AsyncHttpResponseHandler()
            {
                // Runs file writing and everything after it on a new thread; UI work is posted
                // back with runOnUiThread.
                @Override
                public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody)
                {
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            super.run();
                            // mkdir creates only the last path element, so the parent of DOWNLOAD
                            // must already exist.
                            File f = new File(MainActivity.DOWNLOAD);
                            if (!f.exists())
                            {
                                f.mkdir();
                            }
                            // Apps are saved under their IndexPath name; system files are saved as
                            // packName + ".zip" and later extracted into a folder named packName.
                            String target = MainActivity.DOWNLOAD + File.separator + info.IndexPath;
                            if (info.isSysstemFile)
                            {
                                target = MainActivity.DOWNLOAD + File.separator + info.packName + ".zip";
                            }
                            // Shared failure action: closes the progress dialog and shows the
                            // down_fail toast on the UI thread.
                            final Runnable downFail = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (dialog != null)
                                    {
                                        dialog.cancel();
                                    }
                                    ConTools.init().showToast(getContext(), com.mireren.all.language.R.string.down_fail);
                                }
                            };
                            // The target file must resolve inside the download folder, and for
                            // system files the extraction folder must too; otherwise the download
                            // counts as failed. For example, an IndexPath of "../x.apk" resolves
                            // outside the folder and is refused.
                            if (!isInDownloadDir(new File(target)) || (info.isSysstemFile && !isInDownloadDir(new File(MainActivity.DOWNLOAD + File.separator + info.packName))))
                            {
                                ((Activity) getContext()).runOnUiThread(downFail);
                                return;
                            }
                            // path is set only after the check passes; the UI runnable and the
                            // extraction thread read it afterwards.
                            path = target;
                            // try-with-resources closes the stream even when the write fails; any
                            // write error reports a failure and ends this thread.
                            try (FileOutputStream fos = new FileOutputStream(new File(path)))
                            {
                                fos.write(responseBody);
                                fos.flush();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                ((Activity) getContext()).runOnUiThread(downFail);
                                return;
                            }
                            ((Activity) getContext()).runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (dialog != null)
                                    {
                                        dialog.cancel();
                                    }
                                    // For apps, the package is recorded and the saved file is
                                    // opened in the installer with request code 999.
                                    if (!info.isSysstemFile)
                                    {
                                        try
                                        {
                                            packControl = info.packName;
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                                            ((Activity) getContext()).startActivityForResult(i, 999);
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                    else
                                    {
                                        // For system files, progress is shown and extraction and
                                        // installation run on another thread, so the UI thread is
                                        // not blocked.
                                        ConTools.init().showProgeress(getContext());
                                        new Thread()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                super.run();
                                                File f = new File(MainActivity.DOWNLOAD + File.separator + info.packName);
                                                if (f.exists())
                                                {
                                                    // Deletes an existing extraction folder through a
                                                    // root shell. The path is wrapped in single quotes
                                                    // and each embedded ' becomes '\'', so a'b becomes
                                                    // 'a'\''b' and stays one shell argument.
                                                    CommonUtil.getInstance().rootCmd4("rm '" + f.getPath().replace("'", "'\\''") + "'");
                                                    f.mkdir();
                                                }
                                                // ZipCode looks up a code for the zip name. Only on
                                                // SUSCCEED is update.xml extracted with that code
                                                // and UpdateSystemFile run with the zip path and the
                                                // folder; any other status shows the nocheck dialog.
                                                CodeStatus s = new ZipCode().GetXmlCode(info.packName + ".zip");
                                                if (s.GetStatus() == CodeStatus.Status.SUSCCEED)
                                                {
                                                    Unzip.Unzip(path, f.getPath(), "update.xml", s.GetCode());
                                                    final String code = ConTools.init().UpdateSystemFile(path, f.getPath());
                                                    LogCatInit.version("online code " + code);
                                                    // The same rule as for local installs applies: "0"
                                                    // or "403" means success.
                                                    if (code.equals("0") || code.equals("403"))
                                                    {
                                                        ConTools.init().addSystemVersion(getContext());
                                                        for (int i = 0; i < onLineAdapter.getList().size(); i++)
                                                        {
                                                            if (onLineAdapter.getList().get(i).equals(info.packName))
                                                            {
                                                                onLineAdapter.getList().remove(i);
                                                                Contanst.sendBrcastUpdate(getContext(), onLineAdapter.getList().size());
                                                                break;
                                                            }
                                                        }
                                                        // Records the last index whose packName matches the
                                                        // updated entry, or -1 if none matches; the cancel
                                                        // button of the reboot dialog uses it to drop that
                                                        // entry.
                                                        nowposition = -1;
                                                        for (int i = 0; i < onLineAdapter.getList().size(); i++)
                                                        {
                                                            if (onLineAdapter.getList().get(i).packName.equals(info.packName))
                                                            {
                                                                nowposition = i;
                                                            }
                                                        }
                                                        ((Activity) getContext()).runOnUiThread(new Runnable()
                                                        {
                                                            @Override
                                                            public void run()
                                                            {
                                                                ConTools.init().showProgeress(getContext());
                                                                // Cancel removes the updated entry, redraws the list
                                                                // and broadcasts the new count through
                                                                // sendBrcastUpdate; OK reboots through the root
                                                                // command.
                                                                new AlertDialog.Builder(getContext()).setTitle(com.mireren.all.language.R.string.toast_title).setMessage(com.mireren.all.language.R.string.reboot_dialog_text).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                                                                {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialogInterface, int i)
                                                                    {
                                                                        if (nowposition >= 0)
                                                                        {
                                                                            onLineAdapter.getList().remove(nowposition);
                                                                            onLineAdapter.notifyDataSetChanged();
                                                                            Contanst.sendBrcastUpdate(getContext(), onLineAdapter.getList().size());
                                                                        }
                                                                    }
                                                                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                                                                {

                                                                    @Override
                                                                    public void onClick(DialogInterface dialogInterface, int which)
                                                                    {
                                                                        CommonUtil.getInstance().rootCmd("reboot");
                                                                    }
                                                                }).show();
                                                            }
                                                        });
                                                    }
                                                    else
                                                    {
                                                        ((Activity) getContext()).runOnUiThread(new Runnable()
                                                        {
                                                            @Override
                                                            public void run()
                                                            {
                                                                // Clears the progress display before showing the
                                                                // failure dialog with the raw code.
                                                                ConTools.init().ClearProgress();
                                                                new AlertDialog.Builder(getContext()).setTitle(com.mireren.all.language.R.string.toast_title).setMessage("更新失败，错误代码:" + code).setPositiveButton(android.R.string.ok, null).show();
                                                            }
                                                        });
                                                    }
                                                }
                                                else
                                                {
                                                    ((Activity) getContext()).runOnUiThread(new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {
                                                            ConTools.init().ClearProgress();
                                                            // Shown when no code could be obtained for the zip,
                                                            // so nothing was extracted or installed.
                                                            new AlertDialog.Builder(getContext()).setTitle(com.mireren.all.language.R.string.toast_title).setMessage(com.mireren.all.language.R.string.nocheck).setPositiveButton(android.R.string.ok, null).show();
                                                        }
                                                    });
                                                }
                                            }
                                        }.start();

                                    }
                                }
                            });

                        }
                    }.start();
                }

                // A failed request closes the progress dialog and shows the same down_fail toast
                // as a failed write.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                    if (dialog != null)
                    {
                        dialog.cancel();
                    }
                    ConTools.init().showToast(getContext(), com.mireren.all.language.R.string.down_fail);
                }

                // Turns the byte counts into a whole percent for the 0-100 bar; for example, 512
                // of 2048 gives 0.25 * 100 = 25. The 1f forces float division, so small ratios are
                // not truncated to 0 before scaling.
                @Override
                public void onProgress(long currentSize, long totalSize)
                {
                    super.onProgress(currentSize, totalSize);
                    if (bar != null)
                        bar.setProgress((int) ((currentSize * 1f / totalSize) * 100f));
                }

                @Override
                public void onFinish()
                {
                    super.onFinish();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, which resolve ".", ".." and symbolic links, and adds a trailing
     * separator to the base so a sibling folder cannot match by prefix. With base "/sdcard/dl",
     * "/sdcard/dl/../a" becomes "/sdcard/a" and "/sdcard/dl2/a" fails the prefix "/sdcard/dl/";
     * both return false. Any IOException also returns false.
     */
    private boolean isInDownloadDir(File f)
    {
        try
        {
            String base = new File(MainActivity.DOWNLOAD).getCanonicalPath();
            if (!base.endsWith(File.separator))
            {
                base = base + File.separator;
            }
            return f.getCanonicalPath().startsWith(base);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * 下载进度
     */
    public void OpenDownLoadDialog()
    {
        // Builds a fresh dialog on each call and replaces dialog, bar and stop; the dialog cannot
        // be cancelled with back, so only the stop button or the download callbacks close it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.downdialog, null);
        // Background alpha 80 out of 255 leaves it mostly transparent.
        view.getBackground().setAlpha(80);
        dialog = new Dialog(getContext(), R.style.CustomDialog1);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        bar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar1);
        stop = (ImageView) view.findViewById(R.id.stop);
        // Stop cancels the request with interruption allowed and dismisses the dialog; neither
        // onSuccess nor the failure toast is then guaranteed to run.
        stop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mRequestHandle != null)
                {
                    mRequestHandle.cancel(true);
                }
                if (dialog != null)
                {
                    dialog.dismiss();
                }
            }
        });
        // A maximum of 100 matches the percent computed in onProgress.
        bar.setMax(100);
        dialog.show();
        // The window size is set after show; when screenSize is 320 the window is 130 x 130
        // pixels, otherwise 430 x 330.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        if (MainActivity.screenSize == 320)
        {
            params.width = 130;
            params.height = 130;
        }
        else
        {
            params.width = 430;
            params.height = 330;
        }
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Appends one local entry and redraws the list; the host calls it once per entry while
     * loading.
     */
    public void onReflushLocal(AppInfor info)
    {
        if (localAdpter != null)
        {
            localAdpter.addItem(info);
            localAdpter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the first local entry with this package, re-reads its installed version through
     * ConTools and the PackageManager, recomputes its state code against mVersion, redraws and
     * stops. Nothing happens when no entry matches.
     */
    public void onRefulshUpdate(String packName)
    {
        if (localAdpter != null)
        {
            for (int i = 0; i < localAdpter.getList().size(); i++)
            {
                if (localAdpter.getList().get(i).mPackName.equals(packName))
                {
                    localAdpter.getList().get(i).mSysVersion = ConTools.init().getCurrentVersion(packName, getContext().getPackageManager());
                    localAdpter.getList().get(i).isVersionNew = CommonUtil.getInstance().isWltVersionNew(localAdpter.getList().get(i).mSysVersion, localAdpter.getList().get(i).mVersion);
                    localAdpter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * For the first online entry with this package name, compares its previous version with the
     * given version: a result below 2 removes the entry, redraws, broadcasts the new count and
     * returns true; 2 or more keeps it and returns false. It also returns false when nothing
     * matches or the adapter is missing.
     */
    public boolean onRefulshUpdateOnline(String file, String version)
    {
        if (onLineAdapter != null)
        {
            for (int i = 0; i < onLineAdapter.getList().size(); i++)
            {
                if (onLineAdapter.getList().get(i).packName.equals(file))
                {

                    if (CommonUtil.getInstance().isWltVersionNew(onLineAdapter.getList().get(i)._beforVersion, version) < 2)
                    {
                        onLineAdapter.getList().remove(i);
                        onLineAdapter.notifyDataSetChanged();
                        Contanst.sendBrcastUpdate(getContext(), onLineAdapter.getList().size());
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Empties the local list in place so a reload can refill it through onReflushLocal.
     */
    public void onReflushList()
    {
        if (localAdpter != null)
        {
            localAdpter.getList().clear();
            localAdpter.notifyDataSetChanged();
        }
    }

    /**
     * Empties the online list in place; UpdateOnline refills it.
     */
    public void onReflushOnlineList()
    {
        if (onLineAdapter != null)
        {
            onLineAdapter.getList().clear();
            onLineAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the held list first, which also empties any list passed in earlier because addList
     * keeps the reference, then adopts the new list only if it is non-empty. Passing the list the
     * adapter already holds therefore leaves it empty, and null or an empty list leaves the
     * adapter on the cleared list.
     */
    public void UpdateOnline(ArrayList<UpateInfor> list)
    {
        if (onLineAdapter != null)
        {
            onLineAdapter.getList().clear();
            if (list != null && list.size() > 0)
            {
                onLineAdapter.addList(list);
            }
            onLineAdapter.notifyDataSetChanged();
        }
    }

    private void reCopy(String s, SysInfor infor, String current)
    {
        File file = new File(s + "/" + infor.SourceFileName);
        if (file.exists())
        {
            for (SysInfoInner b : infor.list)
            {
                if (ConTools.init().isCanUpdate(current, b.user, b.timebe, b.timeed))
                {
                    System.out.println("can be partitions...");
                    File f = new File(infor.DestPlace);
                    byte[] bt = new byte[1024];
                    try
                    {
                        FileOutputStream fos = new FileOutputStream(f);
                        FileInputStream fis = new FileInputStream(file);
                        int c = 0;
                        while ((c = fis.read(bt)) != -1)
                        {
                            fos.write(bt, 0, c);
                        }
                        fis.close();
                        fos.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Setting null makes both pull gestures do nothing except leave their spinners running.
     */
    public void setmOnCallBackRrefush(OnCallBackRrefush mOnCallBackRrefush)
    {
        this.mOnCallBackRrefush = mOnCallBackRrefush;
    }
}
