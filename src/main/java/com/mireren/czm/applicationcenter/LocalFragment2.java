/*
 * Scans storage for package files, lists them, and installs, deletes or hands them to a system
 * update screen. On first view creation a background thread empties the decrypt directory and
 * collects candidate paths through ImageFile. It copies each .apk there or runs Myclass over each
 * .tlw, reads the result with PackageManager, and posts an AppInfo row to the adapter on the UI
 * thread. The Handler carries worker results back to the UI thread: scan progress ticks, closing
 * the scan dialogs, and bookkeeping after an install. A tapped row goes to the platform installer
 * with request code 998, while the button installs every row through a root "pm install -r"; the
 * flags SYSTEM_UPDATE_FLAG, onCheckUpateseft and ONALL decide whether the system update activity
 * starts afterwards.
 */
package com.mireren.czm.applicationcenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.app.packe.name.ItemUpdate;
import com.mireren.commtools.CommonUtil;
import com.mireren.commtools.CopyFileFromAssets;
import com.syvolio.ContsName;
import com.syvolio.SdcardBroadcastReceiver;
import com.syvolio.SdcardManage;
import com.system.update.SystemUpdat1;
import com.wanglu.fileupgrade.Myclass;
import com.minonex.downserver.AppInfo;
import com.mireren.czm.FatherView.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFragment2 extends Fragment {
    /**
     * Used by the scan loop to tell plain packages, which are only copied, from other files, which
     * go through Myclass.
     */
    public static final String APK_SUFFIX = ".apk";
    private static final String SYSTEM_UPDATE_PACKAGE = "com.mireren.system.update";
    /**
     * Fallback that getCurrentVersion returns when the package can't be looked up. dialog compares
     * a row's installed version with it to choose between "install" and "replace" wording.
     */
    private static String version = "V00.00 000";
    public static boolean isPressImportant = false;
    AppInfo apkinfo;
    private RoundProgressBar bar;
    public SdcardBroadcastReceiver broadcastReceiver;
    private ProgressDialog progressDialog;
    private Dialog dialog;
    private ImageButton exitButton;
    private ImageFile imageFile;
    private ListView listView;
    private ListViewItemAdapter listViewAdapter;
    private ProgressDialog m_pDialog;
    private ScanRtspDialog scanRtspDialog;
    private SystemUpdat1 systemUpdat;
    private View view;
    /**
     * Filled by the scan thread in decryptFile1. Its size also becomes the maximum of the scan
     * progress dialog.
     */
    public List<String> paths = null;
    public List<String> isRightPpaths = null;
    /**
     * Cleared by the Stop button on the scan dialog. The scan loop checks it before each file, so
     * scanning ends after the current file finishes.
     */
    private boolean threaFlag = true;
    /**
     * Reset to -1 when message 3 runs and when updateApp refuses an older version.
     */
    private int installFlag = -1;
    private String newVersion = "";
    private boolean ONALL = false;
    /**
     * Read together with UPDAT_ING and num in message 3, which counts finished installs in num
     * while this flag is set. startSystemUpdat clears it.
     */
    private boolean ALL_UPDATE_FLAG = false;
    private boolean UPDAT_ING = false;
    private int num = 0;
    private boolean hasSysUpdate = false;
    /**
     * Set to 1 only when updateApp handles a file named "28.apk". startSystemUpdat launches the
     * update activity only at 1, and an installer result code of 1 resets it to -1.
     */
    private int SYSTEM_UPDATE_FLAG = -1;
    /**
     * A Handler built without an explicit Looper binds to the Looper of the thread that constructs
     * the fragment. Worker threads send it message codes so that view and dialog changes run on
     * that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (LocalFragment2.this.listView != null) {
                        // Appends the received ItemUpdate and a matching path, DecryptPath + id +
                        // ".apk", to the adapter's parallel lists. These additions happen only
                        // while the list view exists.
                        LocalFragment2.this.listViewAdapter.newVersionS.add((ItemUpdate) msg.obj);
                        LocalFragment2.this.listViewAdapter.paths.add(String.valueOf(ContsName.DecryptPath) + ((ItemUpdate) msg.obj).id + ".apk");
                        System.out.println("relll--------1");
                        LocalFragment2.this.listViewAdapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                case 2:
                    // Sent one second after the scan loop ends, so both the busy dialog and the
                    // scan progress dialog close even when no file was found.
                    LocalFragment2.this.scanRtspDialog.closeScanRtspDialog();
                    LocalFragment2.this.m_pDialog.cancel();
                    return;
                case 3:
                    // Runs after an install hand-off or an installer result and clears the
                    // per-install state first.
                    LocalFragment2.this.newVersion = "";
                    LocalFragment2.this.installFlag = -1;
                    if (LocalFragment2.this.ALL_UPDATE_FLAG) {
                        if (LocalFragment2.this.UPDAT_ING) {
                            LocalFragment2.this.UPDAT_ING = false;
                            LocalFragment2.this.num++;
                        }
                        // With three rows, the bulk branch finishes once num reaches 3. It then
                        // advances progressDialog one step, calls startSystemUpdat and closes the
                        // dialog.
                        if (LocalFragment2.this.num >= LocalFragment2.this.listViewAdapter.packlist.size()) {
                            LocalFragment2.this.progressDialog.setProgress(LocalFragment2.this.progressDialog.getProgress() + 1);
                            LocalFragment2.this.startSystemUpdat();
                            LocalFragment2.this.progressDialog.cancel();
                        }
                    } else {
                        System.out.println("relll--------2");
                        LocalFragment2.this.listViewAdapter.notifyDataSetChanged();
                    }
                    LocalFragment2.this.UPDAT_ING = false;
                    return;
                case 4:
                    // Sent once per scanned path before that path is processed, so the bar reaches
                    // the maximum set in decryptFile1 unless Stop ends the scan early.
                    LocalFragment2.this.m_pDialog.setProgress(LocalFragment2.this.m_pDialog.getProgress() + 1);
                    return;
                case 5:
                    // Sent by onAllUpdate when the system update package was among the rows it
                    // installed.
                    LocalFragment2.this.startSystemUpdat2();
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Either the index of the system update row found during a bulk install, or 0 after a single
     * system-package install. startSystemUpdat2 acts only when it is at least 0 and then sets it
     * back to -1.
     */
    private int onCheckUpateseft = -1;
    private Context context;

    /**
     * The stored context is used for every dialog, every resource lookup and the PackageManager
     * version lookups in this class.
     */
    public LocalFragment2(Context context) {
        this.context = context;
    }

    /** Wraps a value in single quotes so the root shell treats it as one literal argument. */
    private static String shellQuote(String value) {
        // Closes the quote, adds an escaped quote and reopens it. For example, O'Brien becomes
        // 'O'\''Brien'. A null value becomes the literal 'null', because String.valueOf turns null
        // into "null".
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The view and its dialogs are built once per fragment instance. Later calls reuse the
        // cached view and start no second scan.
        if (this.view == null) {
            this.view = inflater.inflate(R.layout.activity_main_local, null);
            broadcastSdcard();
            this.scanRtspDialog = new ScanRtspDialog(this.context);
            this.progressDialog = new ProgressDialog(this.context);
            proDialog(this.progressDialog);
            this.listView = (ListView) this.view.findViewById(R.id.listView1);
            this.listViewAdapter = new ListViewItemAdapter(this.context);
            this.listView.setAdapter(this.listViewAdapter);
            // The scan thread touches m_pDialog only through the handler and runOnUiThread. That
            // work is queued behind this method, so m_pDialog below already exists when it runs.
            decryptFile1();
            this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // cur_pos marks the chosen row; the install dialogs and onActivityResult read
                    // it later.
                    LocalFragment2.this.listViewAdapter.cur_pos = position;
                    LocalFragment2.this.listViewAdapter.notifyDataSetChanged();
                    System.out.println("relll--------3");
                    System.out.println("--------------------");
                    try {
                        // Builds the prompt text, then name:archive version, then the replace
                        // text, then name:installed version, then "?".
                        String message = LocalFragment2.this.context.getResources().
                                getString(R.string.prompte_sure_v)+LocalFragment2.this.listViewAdapter.packlist.get(position).appName + ":" + LocalFragment2.this.listViewAdapter.packlist.get(position).versionName + LocalFragment2.this.context.getResources().getString(R.string.replace) + LocalFragment2.this.listViewAdapter.packlist.get(position).appName + ":" + LocalFragment2.this.listViewAdapter.packlist.get(position).adanceVersionName + "?";
                        // The system update package skips the installer intent. It is installed
                        // through the root shell and then startSystemUpdat2 launches its activity.
                        if (!LocalFragment2.this.listViewAdapter.packlist.get(position).packageName.equals(LocalFragment2.SYSTEM_UPDATE_PACKAGE)) {
                            LocalFragment2.this.dialog(message,position,LocalFragment2.this.listViewAdapter.packlist.get(position).versionName);
                        } else {
                            new AlertDialog.Builder(LocalFragment2.this.context).setTitle(R.string.system_update_text).setMessage(R.string.updatesys).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Reads the row through cur_pos, which the tap has just set to
                                    // this position.
                                    MainALLActivity.rootCmd("pm install -r " + shellQuote(LocalFragment2.this.listViewAdapter.packlist.get(LocalFragment2.this.listViewAdapter.cur_pos).path) + "\n");
                                    LocalFragment2.this.onCheckUpateseft = 0;
                                    LocalFragment2.this.startSystemUpdat2();
                                }
                            }).setNegativeButton(R.string.cancel, null).show();
                        }
                    } catch (Exception e) {
                        // A failed lookup, for example on a row removed meanwhile, is only
                        // printed, and the tap then does nothing.
                        e.printStackTrace();
                    }
                }
            });
            this.m_pDialog = new ProgressDialog(this.context);
            this.m_pDialog.setCanceledOnTouchOutside(false);
            this.m_pDialog.setCancelable(false);
            this.m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.m_pDialog.setTitle(getString(R.string.prompt));
            this.m_pDialog.setMessage(getString(R.string.scan_ing));
            this.m_pDialog.setIcon(R.drawable.icon1);
            this.m_pDialog.setProgress(0);
            // The real maximum is set later by the scan thread, once the list of paths is known.
            this.m_pDialog.setMax(this.listViewAdapter.paths.size());
            this.m_pDialog.setIndeterminate(false);
            // Stop only lowers threaFlag. The dialog itself is closed by message 2 after the loop
            // exits.
            this.m_pDialog.setButton(getString(R.string.stop), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    LocalFragment2.this.threaFlag = false;
                }
            });
            this.m_pDialog.show();
            ((Button) this.view.findViewById(R.id.button2)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    LocalFragment2.this.onAllUpdate();
                }
            });
            // A long press asks for confirmation, then deletes the scanned source file through the
            // root shell and drops the row.
            this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LocalFragment2.this.context, AlertDialog.THEME_HOLO_DARK);
                    builder.setMessage(LocalFragment2.this.getString(R.string.delete_text));
                    builder.setTitle(LocalFragment2.this.getResources().getString(R.string.prompt));
                    builder.setPositiveButton(LocalFragment2.this.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LocalFragment2.this.scanRtspDialog.showScanRtspDialog();
                            dialog.dismiss();
                            // perpath is the original scanned file, not the copy in the decrypt
                            // directory.
                            MainALLActivity.rootCmd("rm -r " + shellQuote(LocalFragment2.this.listViewAdapter.packlist.get(position).perpath));
                            LocalFragment2.this.listViewAdapter.packlist.remove(position);
                            LocalFragment2.this.listViewAdapter.notifyDataSetChanged();
                            System.out.println("relll--------4");
                            LocalFragment2.this.scanRtspDialog.closeScanRtspDialog();
                        }
                    });
                    builder.setNegativeButton(LocalFragment2.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return true;
                }
            });
        }
        // Detaching the cached view from its previous parent is needed: returning a view that
        // still has a parent makes the container throw IllegalStateException when it adds the
        // view.
        ViewParent vp = this.view.getParent();
        if (vp != null) {
            ((ViewGroup) vp).removeView(this.view);
        }
        return this.view;
    }

    /**
     * Listens for media eject and mount. The "file" data scheme is required because these media
     * intents carry file: URIs, and a filter with no scheme would not match them.
     */
    public void broadcastSdcard() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addDataScheme("file");
        getActivity().registerReceiver(this.broadcastReceiver =new SdcardBroadcastReceiver(), iFilter);
    }

    /**
     * requestFeature must come before the dialog gets content, which is why this runs before the
     * dialog is ever shown. A dim amount of 0 leaves the screen behind it undarkened.
     */
    private void proDialog(ProgressDialog dialog) {
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setAttributes(params);
        window.setDimAmount(0.0f);
        window.requestFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Accepts only a versionName of exactly 10 characters that contains a space, character 32.
     * "V2.03 0105" is returned as is, while "1.0", a missing package or a null name all give
     * "V1.00 000".
     */
    public String getVersion(String packageName) {
        String version1 = "V1.00 000";
        try {
            version1 = getActivity().getPackageManager().getPackageInfo(packageName, 0).versionName;
            if (version1.length() != 10) {
                return "V1.00 000";
            }
            if (version1.indexOf(32) == -1) {
                return "V1.00 000";
            }
            return version1;
        } catch (Exception e) {
            e.printStackTrace();
            return "V1.00 000";
        }
    }

    /**
     * When the installed version equals the fallback in version, meaning the package wasn't found,
     * the prompt offers a plain install rather than a replacement.
     */
    protected void dialog(String message, final int position, final String newVersion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, AlertDialog.THEME_HOLO_DARK);
        if (!this.listViewAdapter.packlist.get(position).adanceVersionName.equals(version)) {
            builder.setMessage(message);
        } else {
            builder.setMessage(new StringBuilder(String.valueOf(this.context.getResources().getString(R.string.install_text))) + ":" + this.listViewAdapter.packlist.get(position).appName + "?");
        }
        builder.setTitle(getResources().getString(R.string.prompt));
        // Confirming opens the platform installer on the row's copy with request code 998. Any
        // exception, such as no matching activity, is dropped and the dialog still closes.
        builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                        Intent i = new Intent("android.intent.action.VIEW");
                        i.setDataAndType(Uri.fromFile(new File(LocalFragment2.this.listViewAdapter.packlist.get(position).path)), "application/vnd.android.package-archive");
                        LocalFragment2.this.startActivityForResult(i, 998);
                } catch (Exception e) {
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-up is handled, so one press triggers the action once.
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                switch (keyCode) {
                    // Key code 142 (F12) starts the decrypt-and-install path
                    case KeyEvent.KEYCODE_F12:
                        // Passes the archive's versionName as newVersion. Returning false leaves
                        // the key event unconsumed.
                        LocalFragment2.this.updateApp(position,newVersion);
                        dialog.dismiss();
                        return false;
                    default:
                        return false;
                }
            }
        });
        System.out.println("显示对话框++++++++++++");
        // On the one brand and host pair tested here, the dialog is shown with outside touches not
        // cancelling it. All other devices use the plain create-and-show path.
        if (Build.BRAND.startsWith("Wlt-A6") && "wlt_mouse".equals(Build.HOST)) {
            System.out.println("TTTTTTCCC");
            builder.show().setCanceledOnTouchOutside(false);
            return;
        }
        builder.create().show();
    }

    /**
     * A worker thread runs Myclass over perpath into DecryptPath. Back on the UI thread, the row's
     * file name picks the path: the system updater, a version-checked install, or the plain
     * installer.
     */
    private void updateApp(final int position,final String newVersion) {
        System.out.println("点击安装安装路径：" + this.listViewAdapter.packlist.get(position).perpath);
        this.scanRtspDialog.showScanRtspDialog();
        new Thread(new Runnable() {
            public void run() {
                try {
                    Myclass.GetVersion(LocalFragment2.this.listViewAdapter.packlist.get(position).perpath, ContsName.DecryptPath);
                    Myclass.decrypt(LocalFragment2.this.listViewAdapter.packlist.get(position).perpath, ContsName.DecryptPath);
                    System.out.println("mike解密完成");
                } catch (Exception e) {
                    System.out.println("mike解密出错");
                }
                LocalFragment2.this.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        LocalFragment2.this.scanRtspDialog.closeScanRtspDialog();
                        // The file name is the last segment of the path split on "/"; for example,
                        // "/a/b/28.apk" gives "28.apk".
                        if (LocalFragment2.this.listViewAdapter.packlist.get(position).path.split("\\/")[LocalFragment2.this.listViewAdapter.packlist.get(position).path.split("/").length - 1].equals("28.apk")) {
                            LocalFragment2.this.SYSTEM_UPDATE_FLAG = 1;
                            // SystemUpdat1 takes over the install. Its Onfinsh callback closes its
                            // busy dialog and calls startSystemUpdat, which launches the update
                            // activity because the flag was set just above.
                            LocalFragment2.this.systemUpdat = new SystemUpdat1(LocalFragment2.this.getActivity(), LocalFragment2.this.listViewAdapter.packlist.get(position).path, new SystemUpdat1.OnUpate() {
                                public void Onfinsh() {
                                    if (LocalFragment2.this.systemUpdat != null) {
                                        LocalFragment2.this.systemUpdat.getScanRtspDialog().closeScanRtspDialog();
                                    }
                                    LocalFragment2.this.startSystemUpdat();
                                }
                            });
                            return;
                        }
                        System.out.println("path---12---->" + LocalFragment2.this.listViewAdapter.packlist.get(position).path);
                        Intent i = new Intent("android.intent.action.VIEW");
                        i.setDataAndType(Uri.fromFile(new File(LocalFragment2.this.listViewAdapter.packlist.get(position).path)), "application/vnd.android.package-archive");
                        try {
                        boolean isUpdate=true;
                                if (LocalFragment2.this.listViewAdapter.packlist.get(position).path.split("\\/")[LocalFragment2.this.listViewAdapter.packlist.get(position).path.split("/").length - 1].equals("12.apk")) {
                              try {
                                // Compares the last space-separated numbers. Current "V1.02 0105"
                                // gives 105 and new "V1.03 0100" gives 100; since 105 > 100 the
                                // install is refused. A new version without a space compares
                                // against 0, and a parse failure leaves isUpdate true.
                                String[] currentParts = LocalFragment2.this.getVersion(LocalFragment2.this.getActivity().getPackageName()).trim().split(" ");
                                String[] newParts;
                                if (newVersion.indexOf(32) != -1) {
                                    newParts = newVersion.split(" ");
                                }
                                else {
                                    newParts="0V00 000".split(" ");
                                }
                                try{
                                if (Integer.parseInt(currentParts[currentParts.length - 1]) > Integer.parseInt(newParts[newParts.length - 1])) {
                                    isUpdate = false;
                                    System.out.println("g更新失败");
                                    ToastDialog.dialogShow(LocalFragment2.this.context, LocalFragment2.this.getString(R.string.version_error));
                                }
                                }catch (Exception e){}
                                }catch (Exception e){
                                  System.out.println("版本异常");
                              }

                                    if (!isUpdate) {
                                        LocalFragment2.this.installFlag = -1;
                                    } else {
                                        // Message 3 is queued before the installer starts and
                                        // clears newVersion and installFlag.
                                        LocalFragment2.this.handler.sendEmptyMessage(3);
                                        System.out.println(String.valueOf(LocalFragment2.this.listViewAdapter.packlist.get(position).path) + "   文件");
                                        LocalFragment2.this.startActivityForResult(i, 998);
                                        System.out.println("aaaaaaaaaaaaaaaa");
                                    }
                                } else {
                                    // Files with any other name go straight to the installer with
                                    // no version check.
                                    LocalFragment2.this.startActivityForResult(i, 998);
                                }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("安装返回*******************" + requestCode + " " + resultCode);
        // Only results from the installer launches, request code 998, are handled.
        if (requestCode != 998) {
            return;
        }
        if (this.systemUpdat != null) {
            this.systemUpdat.getScanRtspDialog().closeScanRtspDialog();
        }
        this.handler.sendEmptyMessage(3);
        // A result code of 1 cancels a pending system update launch.
        if (resultCode == 1) {
            this.SYSTEM_UPDATE_FLAG = -1;
        }
        // The bounds check matters because a long-press delete may have shortened the list. The
        // row's installed version is then re-read so the list shows what the installer left.
        if (this.listViewAdapter.cur_pos < this.listViewAdapter.packlist.size()) {
            this.listViewAdapter.packlist.get(this.listViewAdapter.cur_pos).adanceVersionName = getCurrentVersion(this.listViewAdapter.packlist.get(this.listViewAdapter.cur_pos).packageName);
            this.listViewAdapter.notifyDataSetChanged();
            System.out.println("relll--------5");
        }
    }

    /**
     * With the flag at 1, starts the update package's MainActivity by explicit class name with
     * IsSystemUpdate set to 1. A missing package raises an exception that becomes a toast. It then
     * resets the bulk state; without the flag it only reports completion.
     */
    private void startSystemUpdat() {
        System.out.println("``````````````````````````````````` 启动系统更新 ");
        if (this.SYSTEM_UPDATE_FLAG == 1) {
            try {
                Intent intent = new Intent();
                intent.setClassName(SYSTEM_UPDATE_PACKAGE, "com.mireren.system.update.MainActivity");
                intent.putExtra("IsSystemUpdate", 1);
                startActivity(intent);
            } catch (Exception e) {
                ToastDialog.dialogShow(this.context, getString(R.string.uninstall_text));
            }
            this.ALL_UPDATE_FLAG = false;
            this.SYSTEM_UPDATE_FLAG = -1;
            this.num = 0;
            this.progressDialog.setProgress(0);
            this.listViewAdapter.notifyDataSetChanged();
            System.out.println("relll--------6");
            return;
        }
        this.ALL_UPDATE_FLAG = false;
        ToastDialog.dialogShow(this.context, getString(R.string.update_over));
    }

    private void onAllUpdate() {
        // The row count is captured once as a float so each progress step can be turned into a
        // percentage.
        final float size = (float) this.listViewAdapter.packlist.size();
        this.listViewAdapter.cur_pos = 0;
        this.listViewAdapter.notifyDataSetChanged();
        System.out.println("relll--------7");
        this.ONALL = false;
        this.onCheckUpateseft = -1;
        openDialog();
        new Thread() {
            public void run() {
                int i = 0;
                while (i < LocalFragment2.this.listViewAdapter.packlist.size()) {
                    final int pos = i;
                    // Rows for this app's own package are skipped and get no progress update.
                    if (!LocalFragment2.this.listViewAdapter.packlist.get(i).packageName.equals(LocalFragment2.this.context.getPackageName())) {
                        if (LocalFragment2.this.listViewAdapter.packlist.get(i).packageName.equals(LocalFragment2.SYSTEM_UPDATE_PACKAGE)) {
                            // Remembers the system update row so that message 5 launches its
                            // activity once every row is installed.
                            LocalFragment2.this.onCheckUpateseft = i;
                            LocalFragment2.this.ONALL = true;
                        }
                        try {
                            MainALLActivity.rootCmd("pm install -r " + shellQuote(LocalFragment2.this.listViewAdapter.packlist.get(i).path) + "\n");
                            System.out.println("install -r " + LocalFragment2.this.listViewAdapter.packlist.get(i).path);
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("error---------------");
                        }
                        try {
                            // The one-second pause between installs also paces the progress
                            // updates. An interrupted sleep still reports progress for the row.
                            Thread.sleep(1000);
                            System.out.println("i:" + i);
                            LocalFragment2.this.onUpdateProcess(pos, size);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LocalFragment2.this.onUpdateProcess(pos, size);
                        }
                    }
                    i = pos + 1;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (LocalFragment2.this.dialog != null && LocalFragment2.this.dialog.isShowing()) {
                    // Passing the list size as the index is what makes onUpdateProcess close the
                    // round progress dialog.
                    LocalFragment2.this.onUpdateProcess(LocalFragment2.this.listViewAdapter.packlist.size(), size);
                }
                if (LocalFragment2.this.ONALL) {
                    LocalFragment2.this.handler.sendEmptyMessage(5);
                    LocalFragment2.this.ONALL = false;
                } else {
                    // Posting keeps startSystemUpdat, which touches dialogs and the adapter, on
                    // the handler's thread.
                    LocalFragment2.this.handler.post(new Runnable() {
                        public void run() {
                            LocalFragment2.this.startSystemUpdat();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Launches the same update activity as startSystemUpdat, but gated by onCheckUpateseft instead
     * of SYSTEM_UPDATE_FLAG.
     */
    private void startSystemUpdat2() {
        System.out.println("UPATE2222222222222222");
        if (this.onCheckUpateseft >= 0) {
            try {
                Intent intent = new Intent();
                intent.setClassName(SYSTEM_UPDATE_PACKAGE, "com.mireren.system.update.MainActivity");
                intent.putExtra("IsSystemUpdate", 1);
                startActivity(intent);
            } catch (Exception e) {
                ToastDialog.dialogShow(this.context, getString(R.string.uninstall_text));
            }
            this.onCheckUpateseft = -1;
        }
    }

    /**
     * Computes the percentage as (i + 1) / size * 100, truncated; for example, i = 1 with 4 rows
     * gives 50. Valid indexes also move the row highlight. An index equal to the list size closes
     * the dialog.
     */
    private void onUpdateProcess(final int i, final float size) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (LocalFragment2.this.bar != null) {
                    LocalFragment2.this.bar.setProgress((int) ((((float) (i + 1)) / size) * 100.0f));
                    System.out.println("ii:" + ((((float) (i + 1)) / size) * 100.0f));
                    if (i < LocalFragment2.this.listViewAdapter.packlist.size()) {
                        LocalFragment2.this.listViewAdapter.cur_pos = i;
                        LocalFragment2.this.listViewAdapter.notifyDataSetChanged();
                        System.out.println("relll--------8");
                    }
                }
                if (i == LocalFragment2.this.listViewAdapter.packlist.size() && LocalFragment2.this.dialog != null) {
                    LocalFragment2.this.dialog.cancel();
                }
            }
        });
    }

    /**
     * Alpha 80 of 255 makes the background translucent. The window size is set in fixed pixels
     * after show: 130 by 130 when screenSize is 320, otherwise 430 by 330. Without the progress
     * view, the dialog is never shown and bar stays null.
     */
    public void openDialog() {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog1, null);
        v.getBackground().setAlpha(80);
        this.dialog = new Dialog(getActivity(), R.style.CustomDialog1);
        this.dialog.setCancelable(false);
        this.dialog.setContentView(v);
        this.dialog.setCancelable(false);
        this.bar = (RoundProgressBar) v.findViewById(R.id.roundProgressBar1);
        if (this.bar != null) {
            this.bar.setMax(100);
            this.bar.setProgress(0);
            this.dialog.show();
            Window window = this.dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            if (MainALLActivity.screenSize == 320) {
                lp.width = 130;
                lp.height = 130;
            } else {
                lp.width = 430;
                lp.height = 330;
            }
            this.dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Runs on a worker thread. It deletes DecryptPath through the root shell, waits a second,
     * recreates the directory, then collects the paths to scan.
     */
    private void decryptFile1() {
        new Thread() {
            public void run() {
                super.run();
                CommonUtil.getInstance().rootCmd4("rm -r " + ContsName.DecryptPath);
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                File file = new File(ContsName.DecryptPath);
                try {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } catch (Exception e) {
                }
                LocalFragment2.this.paths = new ArrayList<>();
                LocalFragment2.this.imageFile = new ImageFile();
                // Without storage or enough space, paths stays empty, the loop is skipped and
                // message 2 still closes the dialogs.
                if (SdcardManage.hasSdcard() && SdcardManage.SpaceChecker()) {
                    // Devices whose brand starts with the tested prefix scan FilePath; all others
                    // scan FilePathA.
                    if (android.os.Build.BRAND.startsWith("Wlt-K")){
                        LocalFragment2.this.imageFile.getImageFile(ContsName.FilePath, LocalFragment2.this.paths);
                    }else {
                        LocalFragment2.this.imageFile.getImageFile(ContsName.FilePathA, LocalFragment2.this.paths);
                    }
                }
                LocalFragment2.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_pDialog.setMax(paths.size());
                    }
                });

                for (int i = 0; i < LocalFragment2.this.paths.size() && LocalFragment2.this.threaFlag; i++) {
                    LocalFragment2.this.handler.sendEmptyMessage(4);
                    try {
                        if (LocalFragment2.this.paths.get(i).endsWith(LocalFragment2.APK_SUFFIX)) {
                            File sourceFile = new File(LocalFragment2.this.paths.get(i));
                            // The copy keeps the source's file name; for example, ".../app.apk"
                            // becomes DecryptPath + "app.apk".
                            String copyPath = String.valueOf(ContsName.DecryptPath) + sourceFile.getName();
                            CopyFileFromAssets.CopyFileToSdcard(LocalFragment2.this.paths.get(i), copyPath);
                            File copy = new File(copyPath);
                            try {
                                if (copy.exists()) {
                                    LocalFragment2.this.addAppinfo(copyPath, LocalFragment2.this.paths.get(i));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                if (LocalFragment2.this.paths.get(i).endsWith(".tlw")) {
                                    // For .tlw files, the name Myclass.decrypt returns locates its
                                    // output. That output is renamed to the source file name, for
                                    // example "foo.tlw", before being read as a package. Files
                                    // with any other suffix are skipped.
                                    Myclass.GetVersion(LocalFragment2.this.paths.get(i), ContsName.DecryptPath);

                                    String decryptedName = Myclass.decrypt(LocalFragment2.this.paths.get(i), ContsName.DecryptPath);
                                    System.out.println("mike解密完成");
                                    File sourceFile = new File(LocalFragment2.this.paths.get(i));
                                    File decryptedFile = new File(String.valueOf(ContsName.DecryptPath) + decryptedName);
                                    String copyPath = String.valueOf(ContsName.DecryptPath) + sourceFile.getName();
                                    File copy = new File(copyPath);
                                    decryptedFile.renameTo(copy);
                                    if (copy.exists()) {
                                        LocalFragment2.this.addAppinfo(copy.getPath(), LocalFragment2.this.paths.get(i));
                                    }
                                }
                            } catch (Exception e) {
                                System.out.println("mike解密出错");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The one-second delay gives the last addAppinfo rows posted to the UI thread time
                // to appear before the dialogs close.
                Message mess = LocalFragment2.this.handler.obtainMessage();
                mess.what = 2;
                LocalFragment2.this.handler.sendMessageDelayed(mess, 1000);
            }
        }.start();
    }

    /**
     * Setting sourceDir and publicSourceDir to the archive lets loadIcon read resources from a
     * package that isn't installed. Returns null when the archive can't be parsed or loading runs
     * out of memory.
     */
    public static Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                Log.e("ApkIconLoader", e.toString());
            }
        }
        return null;
    }

    /**
     * Reads the copied archive's label, icon and version, and looks up the installed version of
     * the same package. Archives PackageManager can't parse add no row.
     */
    private void addAppinfo(String apkPath, String originalPath) {
        PackageManager pm = getActivity().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            this.apkinfo = new AppInfo();
            ApplicationInfo appInfo = info.applicationInfo;
            try {
                appInfo.sourceDir = apkPath;
                appInfo.publicSourceDir = apkPath;
                this.apkinfo.appIcon = appInfo.loadIcon(pm);
                this.apkinfo.appName = appInfo.loadLabel(pm).toString();
                this.apkinfo.packageName = appInfo.packageName;
                this.apkinfo.versionName = info.versionName;
                this.apkinfo.adanceVersionName = getCurrentVersion(appInfo.packageName);
                this.apkinfo.path = apkPath;
                this.apkinfo.perpath = originalPath;
                System.out.println("_______:" + apkPath);
                // The row is captured in a final local because apkinfo is overwritten by the next
                // scanned file before the UI runnable may run.
                final AppInfo item = this.apkinfo;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        LocalFragment2.this.listViewAdapter.packlist.add(item);
                        LocalFragment2.this.listViewAdapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the installed versionName, or the fallback in version when the package isn't
     * installed or the lookup fails.
     */
    public String getCurrentVersion(String packageName) {
        try {
            return LocalFragment2.this.context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return version;
        }
    }
}
