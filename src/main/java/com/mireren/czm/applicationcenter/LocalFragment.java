/*
 * Lists the APK files, and the files whose names start with UpdateData, found in the
 * ConTools.EXTSD_UPDATE directory, and compares each with what is installed. Each item can be
 * installed on its own, and a bulk update covers the rest. onCreateView builds the view once and
 * starts AsyCheckLoadFile, which resolves each file through ConTools in the background and posts
 * each AppInfor to the AppAdapter on the UI thread. Swipe-to-refresh clears the adapter list and
 * repeats the scan. Slow work runs on worker threads that report back through view.post. A
 * per-item APK install remembers its package in packControl so that onRreflush can refresh that
 * one row later.
 */
package com.mireren.czm.applicationcenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mireren.commtools.CommonUtil;
import com.mireren.czm.Tools.AppInfor;
import com.mireren.czm.Tools.ConTools;

import java.io.File;
import java.util.ArrayList;

public class LocalFragment extends FatherFragemnt {
    /**
     * Its refreshing state also works as a busy flag: the bulk-update button does nothing while it
     * spins, and AsyCheckLoadFile clears it when a scan ends.
     */
    public SwipeRefreshLayout mSwipeRefreshLayout = null;
    private ListView listView=null;
    private View view=null;
    private AppAdapter localAdpter=null;
    /**
     * Package name of the last APK handed to the installer. onRreflush re-reads that package's
     * version and then clears this field, so each install triggers at most one row refresh.
     */
    private String packControl=null;
    private Button updatebtn=null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in the field, so a later call returns the same layout,
        // adapter and listeners and starts no new scan; everything inside this block runs only on
        // the first call.
        if(view==null) {
            view = inflater.inflate(R.layout.local, null);
            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
            mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
            mSwipeRefreshLayout.setProgressBackgroundColor(R.color.colorCrile);
            mSwipeRefreshLayout.setProgressViewEndTarget(true, 200);
            listView = (ListView) view.findViewById(R.id.listview);
            updatebtn=(Button) view.findViewById(R.id.all);
            localAdpter=new AppAdapter(getActivity());
            listView.setAdapter(localAdpter);
            // The spinner is switched on by hand because the first scan below is started in code,
            // not by a swipe gesture; onPostExecute turns it off.
            mSwipeRefreshLayout.setRefreshing(true);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The list must be cleared first because AsyCheckLoadFile only appends items;
                    // without this, each refresh would list every file again.
                    localAdpter.getList().clear();
                    localAdpter.notifyDataSetChanged();
                    new AsyCheckLoadFile().execute("0");

                }
            });
            new AsyCheckLoadFile().execute("0");
            updatebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skipped while a scan is running, when the adapter list may hold only part of
                    // the files.
                    if(!mSwipeRefreshLayout.isRefreshing()) {
                        ConTools.init().showProgeress(getActivity());
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // updatelist is rebuilt from scratch on a worker thread. It keeps
                                // only non-system entries whose isWltVersionNew result is 0, the
                                // same test that onUpdateLocalAll repeats before each install.
                                updatelist.clear();
                                for (int i = 0; i < localAdpter.getList().size(); i++) {
                                    AppInfor app = localAdpter.getList().get(i);
                                    if (!app.isSysFile && CommonUtil.getInstance().isWltVersionNew(app.mSysVersion, app.mVersion) == 0) {
                                        updatelist.add(app);
                                    }
                                }

                                // Dialogs and progress views are touched only inside this posted
                                // Runnable, which runs on the UI thread.
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ConTools.init().ClearProgress();
                                        // If no entry qualifies, only the update_toast dialog
                                        // appears and nothing is installed.
                                        if (updatelist.size() > 0) {
                                            ConTools.init().showUpdateProgress(getActivity(), updatelist.size());
                                            onUpdateLocalAll();
                                        } else
                                            ConTools.init().showDialgo(getActivity(), getResources().getString(R.string.update_toast));

                                    }
                                });
                            }
                        }.start();
                    }
                }
            });
        }
        return view;
    }

    /**
     * 设置状态文字
     */
    private void setText(TextView txName, int isVersionNew) {
        // Turns an isWltVersionNew result into a bracketed status label: 0 gives update_new_v in
        // colornew, 1 gives update_new_ad in colorpj, 2 gives update_new_low in red, and any other
        // value, such as 3, leaves the label empty.
        if (isVersionNew == 0) {
            txName.setText("("+getResources().getString(R.string.update_new_v)+")");
            txName.setTextColor(getActivity().getResources().getColor(R.color.colornew));
        } else if (isVersionNew == 1) {
            txName.setText("("+getResources().getString(R.string.update_new_ad)+")");
            txName.setTextColor(getActivity().getResources().getColor(R.color.colorpj));
        }else if (isVersionNew == 2) {
            txName.setText("("+getResources().getString(R.string.update_new_low)+")");
            txName.setTextColor(Color.RED);
        }else {
            txName.setText("");
        }
    }
    /**
     * 安装系统文件
     */

    private void installSystemFile(final AppInfor infor){
        // Writes infor.mPath to infor.mSysPath through ConTools on a worker thread. It then copies
        // infor's mSysVersion and isVersionNew into every list entry with the same mAppName, so
        // all matching rows change together.
        ConTools.init().showProgeress(getActivity());
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Blocks until ConTools returns a result code as a string; the code is final so
                // the posted Runnable can branch on it.
                final String code=ConTools.init().UpdateSystemFile(infor.mPath,infor.mSysPath);
                ConTools.init().addSystemVersion(view.getContext());
                ConTools.init().setApp(infor);
                for (AppInfor  info:
                     localAdpter.getList()) {
                    if(info.mAppName.equals(infor.mAppName)){
                        info.mSysVersion=infor.mSysVersion;
                        info.isVersionNew=infor.isVersionNew;
                    }
                }
                view.post(new Runnable() {
                    @Override
                    public void run() {

                        ConTools.init().ClearProgress();

                        // Only "0" and "403" lead to a redraw and a reboot prompt, whose OK runs
                        // reboot as a root command; any other code appears verbatim in a failure
                        // dialog.
                        if(code.equals("0")||code.equals("403")) {
                            localAdpter.notifyDataSetChanged();
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.toast_title)
                                    .setMessage(R.string.reboot_dialog_text)
                                    .setNegativeButton(android.R.string.cancel,null)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CommonUtil.getInstance().rootCmd("reboot");
                                        }
                                    })
                                    .show();
                        }else {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.toast_title)
                                    .setMessage("更新失败，错误代码:"+code)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Opens the APK in the system installer with ACTION_VIEW and the package-archive MIME type.
     * The request is started from the activity, so any result goes to the activity, not to this
     * fragment. Any exception, such as no app to handle the intent, is only logged.
     */
    private void install(String apkPath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File updateFile = new File(apkPath);
            intent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
            getActivity().startActivityForResult(intent,998);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRreflush() {
        super.onRreflush();
        // Refreshes only the row of the package from the last per-item install, then forgets it,
        // so later calls do nothing until another install starts.
        if(packControl!=null)
            onRefulshUpdate(packControl);
        packControl=null;
    }

    /**
     * Finds the first row whose mPackName equals pack, re-reads its installed version from the
     * PackageManager, recomputes isVersionNew against the file's mVersion, and redraws. Does
     * nothing when no row matches or before onCreateView has created the adapter.
     */
    public void onRefulshUpdate(String pack){
        if(localAdpter!=null) {
            for (int i = 0; i < localAdpter.getList().size(); i++) {
                if(localAdpter.getList().get(i).mPackName.equals(pack)) {
                    localAdpter.getList().get(i).mSysVersion = ConTools.init().getCurrentVersion(pack,getActivity().getPackageManager());
                    localAdpter.getList().get(i).isVersionNew=CommonUtil.getInstance().isWltVersionNew(localAdpter.getList().get(i).mSysVersion,localAdpter.getList().get(i).mVersion);
                    localAdpter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
    /**
     * Background scan that fills the adapter; its single parameter picks the mode.
     */
    class AsyCheckLoadFile extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PackageManager manager = view.getContext().getPackageManager();
            String type = params[0];
            ConTools.init().addSystemVersion(view.getContext());
            // A type other than "0" skips the scan, so the task only records system versions and
            // stops the spinner.
            if ("0".equals(type)) {
                // The directory is created if missing; when it is empty or listFiles returns null,
                // the scan ends with nothing added.
                File fs = new File(ConTools.EXTSD_UPDATE);
                if (!fs.exists())
                    fs.mkdir();
                File filelist[] = fs.listFiles();
                if(filelist==null||filelist.length<=0){
                    return null;
                }
                for (int i = 0; i < filelist.length; i++) {
                    try {
                        AppInfor f = null;
                        // Only names ending in .apk or .APK are read as packages; mixed case such
                        // as .Apk falls through to the UpdateData check below.
                        if (filelist[i].getName().endsWith(".apk")||filelist[i].getName().endsWith(".APK")) {
                            f = ConTools.init().findAppInfor(filelist[i].getPath(), null, manager,view.getContext());
                            f.mSize=filelist[i].length();
                            // Compares the installed version mSysVersion with the file's mVersion;
                            // the result drives both the status label and the bulk-update filter.
                            f.isVersionNew=CommonUtil.getInstance().isWltVersionNew(f.mSysVersion,f.mVersion);
                            if (f != null) {
                                // Each item goes into a final local and is added through
                                // view.post, so the list grows on the UI thread and rows appear
                                // one by one as the scan goes on.
                                final AppInfor item = f;
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        localAdpter.addItem(item);
                                        localAdpter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }else {
                            if (filelist[i].getName().startsWith("UpdateData")){
                                // Files whose names start with UpdateData are read by sysDataZip
                                // and also registered through setApp before they are listed.
                                f=ConTools.init().sysDataZip(filelist[i]);
                                f.mSize=filelist[i].length();
                                ConTools.init().setApp(f);
                                if (f != null) {
                                    final AppInfor item = f;
                                    view.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            localAdpter.addItem(item);
                                            localAdpter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }

                        }
                        // A 50 ms pause follows each file; an exception from one file is logged
                        // and the loop continues with the next.
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Stopping the spinner here also re-enables the bulk-update button.
            localAdpter.notifyDataSetChanged();

            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

        }
    }
    /**
     * Entries chosen by the bulk-update filter; rebuilt on each button press and read by the
     * worker thread in onUpdateLocalAll.
     */
    private    ArrayList<AppInfor> updatelist=new ArrayList<>();

    /**
     * Wraps arg in single quotes for a shell command and turns each embedded quote into '\''
     * (close the quote, add an escaped quote, reopen). For example, a'b becomes 'a'\''b', so a
     * path with spaces or quotes reaches pm as one argument.
     */
    private static String shellQuote(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }
    /**
     * 一键更新
     */
    private void onUpdateLocalAll() {
        // Installs each updatelist entry with a root pm install -r and advances the progress by
        // one per entry. It then clears the list and rescans, so the rows show the new installed
        // versions.
        ConTools.init().showUpdateProgress(getActivity(), ConTools.init().getLocalList().size());
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The filter is applied again to each entry; an entry that no longer passes is
                    // skipped but still counted in the progress.
                    ArrayList<AppInfor> list = updatelist;
                    for (int i = 0; i < list.size(); i++) {
                        // pos is 1-based, so the last entry reports list.size() to onProgress.
                        final int pos = i + 1;
                        AppInfor app = list.get(i);
                        if (!app.isSysFile && CommonUtil.getInstance().isWltVersionNew(app.mSysVersion, app.mVersion) == 0) {
                            //不是系统更新文件，并且为可更新版本
                            String cmd = "pm install -r " + shellQuote(app.mPath);
                            // -r replaces an existing install; the command runs through rootCmd4,
                            // and its outcome does not affect the loop.
                            CommonUtil.getInstance().rootCmd4(cmd);

                        }
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                ConTools.init().onProgress(pos);
                            }
                        });

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    // One-second pause after the last install, before the list is rescanned.
                    Thread.sleep(1000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                view.post(new Runnable() {
                    @Override
                    public void run() {
                        ConTools.init().ClearProgress();
                        // The same clear-then-rescan sequence as a swipe refresh, with the spinner
                        // set by hand.
                        localAdpter.getList().clear();
                        localAdpter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(true);
                        new AsyCheckLoadFile().execute("0");
                    }
                });
            }
        }.start();
    }

    /**
     * Adapter over a plain ArrayList that the scan extends through addItem. getList returns the
     * live list, so code that clears or edits it calls notifyDataSetChanged afterwards.
     */
    class AppAdapter extends BaseAdapter {
        /**
         * Shared across getView calls; it always refers to the holder of the row being bound at
         * that moment.
         */
        private ViewHolder holder=null;
        private ArrayList<AppInfor> list=new ArrayList<>();
        private Context context=null;
        /**
         * Read from the current locale whenever a new row view is inflated; any language code
         * containing "zh" selects mDetial_CN, and any other selects mDetial_EN.
         */
        private String language="zh";

        public AppAdapter(Context con) {
            this.context=con;
        }

        public ArrayList<AppInfor> getList() {
            return list;
        }

        public void addItem(AppInfor f){
            list.add(f);
        }
        public void setList(ArrayList<AppInfor> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are positions, which shift when the list is cleared and filled again.
            return i;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup viewGroup) {
            // Recycled rows reuse the ViewHolder stored as their tag; only a new row inflates item
            // and looks up its child views.
            if(view!=null)
                holder=(ViewHolder)view.getTag();
            else {
                language=context.getResources().getConfiguration().locale.getLanguage();
                view= LayoutInflater.from(context).inflate(R.layout.item,null);
                holder=new ViewHolder();
                holder.logo=(ImageView)view.findViewById(R.id.ig);
                holder.txName=(TextView)view.findViewById(R.id.txname);
                holder.version=(TextView)view.findViewById(R.id.version);
                holder.nowversion=(TextView)view.findViewById(R.id.version2);
                holder.update=(Button) view.findViewById(R.id.update);
                holder.detial=(TextView)view.findViewById(R.id.detial);
                holder.support=(TextView)view.findViewById(R.id.support);
                holder.statues=(TextView)view.findViewById(R.id.state);
                view.setTag(holder);
            }
            setText(holder.statues,list.get(pos).isVersionNew);
            if(list.get(pos).isSysFile){
                holder.logo.setImageResource(R.mipmap.sys_update_icon);
                holder.detial.setText((language.contains("zh")?list.get(pos).mDetial_CN:list.get(pos).mDetial_EN)+"");
                if(list.get(pos).isCanUpdate){
                    holder.support.setText("");
                }else {
                    holder.support.setText("("+getActivity().getResources().getString(R.string.update_new_support)+")");
                    holder.statues.setText("");
                }
            }else {
                holder.logo.setImageDrawable(list.get(pos).mLogo);
                holder.detial.setText("");
                holder.support.setText("");
            }
            holder.txName.setText(list.get(pos).mAppName);
            // Either of these two version strings shows old_version plus not; the button then
            // reads update for system files and install_text for APKs.
            if("V00.00 000".equals(list.get(pos).mSysVersion)||"V01.00 000".equals(list.get(pos).mSysVersion)) {//未安装
                holder.version.setText(context.getResources().getString(R.string.old_version)+context.getResources().getString(R.string.not));
                if(list.get(pos).isSysFile){
                    holder.update.setText(R.string.update);
                }else {
                    holder.update.setText(R.string.install_text);
                }

            }else{
                // System files show mSysShowVersion as current and mSysNowVersion as new; APKs
                // show mSysVersion and mVersion.
                if(list.get(pos).isSysFile) {
                    holder.version.setText(context.getResources().getString(R.string.old_version)+list.get(pos).mSysShowVersion);
                }else {
                    holder.version.setText(context.getResources().getString(R.string.old_version)+list.get(pos).mSysVersion);
                }
                holder.update.setText(R.string.update);
            }
            if(list.get(pos).isSysFile) {
                holder.nowversion.setText(context.getResources().getString(R.string.new_version)+list.get(pos).mSysNowVersion);
            }else {
                holder.nowversion.setText(context.getResources().getString(R.string.new_version)+list.get(pos).mVersion);
            }

            // A new listener is set on each bind so it captures the current pos; the size check
            // handles a tap that arrives after the list has shrunk.
            holder.update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pos < list.size()) {//更新
                        if (!list.get(pos).isSysFile) {//不是系统更新文件
                            // Remembering the package lets a later onRreflush refresh just this
                            // row.
                            packControl=list.get(pos).mPackName;
                            install(list.get(pos).mPath);
                        } else {//是系统更新文件
                            if(list.get(pos).isCanUpdate){
                                try
                                {
                                    // Any other recorded version is parsed as an integer together
                                    // with mVersion. If the file's version is not greater, for
                                    // example 120 against 120, only update_toast appears. A string
                                    // that is not a plain integer throws, is logged, and falls
                                    // through to the confirmation dialog.
                                    if (!"V00.00 000".equals(list.get(pos).mSysVersion)){
                                        //系统有版本说明安装过，判断版本是否可更新
                                        int currentVersion = Integer.parseInt(list.get(pos).mSysVersion);
                                        //系统版本不低于可更新版本
                                        if((Integer.parseInt(list.get(pos).mVersion)-currentVersion)<=0){
                                            new AlertDialog.Builder(getActivity())
                                                    .setIcon(R.mipmap.sys_update_icon)
                                                    .setTitle(R.string.toast_title)
                                                    .setMessage(R.string.update_toast)
                                                    .setPositiveButton(android.R.string.ok, null)
                                                    .show();
                                            return;
                                        }
                                    }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The system file is written only after the user confirms
                                // important_pdate_text; cancel changes nothing.
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.toast_title)
                                        .setIcon(R.mipmap.sys_update_icon)
                                        .setMessage(R.string.important_pdate_text)
                                        .setNegativeButton(android.R.string.cancel,null)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                installSystemFile(list.get(pos));//安装系统文件
                                            }
                                        })
                                        .show();

                            }else {
                                // When isCanUpdate is false, a tap only shows the version_error
                                // dialog.
                                ConTools.init().showDialgo(context, getResources().getString(R.string.version_error));
                            }
                        }
                    }
                }
            });
            return view;
        }

        /**
         * Child views of one row, stored as that row's tag so recycled rows skip the lookups.
         */
        class ViewHolder{
            ImageView logo;
            TextView txName;
            TextView version,detial,support,nowversion,statues;
            Button update;
        }
    }

}
