/*
 * Lists available app and system-data updates, downloads the one the user picks, and installs it.
 * onCreateView builds the list once and calls onCheckServerFromNetWork, which posts device details
 * to the update server. asyncHttpResponseHandlerSystem then works on a worker thread: when the
 * server's id is higher it rewrites /system/etc/system.xml through root commands, filters the
 * entries against installed packages and local system data, and hands what is left to
 * OnLineAdapter on the UI thread. A row's button or the self-update prompt calls OnLineDownLoad,
 * which either opens the package installer or unpacks and applies a system-data zip. The package
 * sent to the installer is kept in packControl, so onRreflush can later remove its row.
 */
package com.mireren.czm.applicationcenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.minonex.downserver.ConstName;
import com.mireren.commtools.CommonUtil;
import com.mireren.commtools.LogCatInit;
import com.mireren.czm.FatherView.RoundProgressBar;
import com.mireren.czm.Https.GetSysInfor;
import com.mireren.czm.Https.HttpUtils;
import com.mireren.czm.Tools.ConTools;
import com.mireren.czm.Tools.Contanst;
import com.mireren.czm.Tools.Unzip;
import com.mireren.czm.Tools.UpateInfor;
import com.mireren.update.code.CodeStatus;
import com.mireren.update.code.ZipCode;
import com.wanglu.fileupgrade.Myclass;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class OnlineFragment extends FatherFragemnt {
    /**
     * Replaced by a new list on each successful response and filled on the worker thread.
     * UpdateOnline then gives this same object to the adapter through addList, so after that the
     * adapter and this field share one list.
     */
    private ArrayList<UpateInfor>  onLineList=new ArrayList<>();
    private SwipeRefreshLayout     oSwipeRefreshLayout=null;
    private ListView               listView=null;
    private View view=null;
    /**
     * Always two decimals, so a size of 3145728 bytes shows as 3.00 M in getView.
     */
    private DecimalFormat sizeFormat = new DecimalFormat("#0.00");
    private Dialog  dialog=null;
    private ImageView stop;
    private RoundProgressBar bar;
    /**
     * Handle of the running download. The dialog's stop button and unBrocast use it to cancel the
     * request.
     */
    private RequestHandle mRequestHandle=null;
    /**
     * Package name last sent to the installer. onRreflush compares it with the installed version
     * and clears it only after its row is removed.
     */
    private String packControl=null;
    private TextView  mNetError=null;
    private OnLineAdapter onLineAdapter=null;
    /**
     * Passed to the activity's startActivityForResult, so the install result arrives at the
     * activity rather than at this fragment.
     */
    private int requestCode=999;
    /**
     * Set on the worker thread when an entry names this app's own package. Read on the UI thread
     * after the list is shown, to offer onUpdateSelf.
     */
    private UpateInfor selfUpdate=null;
    /**
     * Target file of the last written download. The installer intent and the system-update thread
     * read it after the write has finished.
     */
    private String  path=null;
    /**
     * Row index of the system entry just applied, or -1 when no row matches. The cancel button of
     * the reboot dialog removes this index.
     */
    private int    nowposition=-1;
    //加载在线软件更新
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept. Later calls return the same view without a new
        // request, so after the first load only a swipe fetches the list again.
        if (view==null){
            view=inflater.inflate(R.layout.online, null);
            oSwipeRefreshLayout=(SwipeRefreshLayout) view.findViewById(R.id.swipeLayout1);
            oSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
            oSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
            oSwipeRefreshLayout.setProgressBackgroundColor(R.color.colorCrile);
            oSwipeRefreshLayout.setProgressViewEndTarget(true,200);
            mNetError=(TextView)view.findViewById(R.id.neterror);
            listView=(ListView)view.findViewById(R.id.listview1);
            onLineAdapter=new OnLineAdapter(getActivity());
            listView.setAdapter(onLineAdapter);
            onCheckServerFromNetWork();
            // The spinner stays on until a response handler or showError calls
            // setRefreshing(false).
            oSwipeRefreshLayout.setRefreshing(true);
            oSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Empties the adapter's current list before asking again. This list can be the
                    // same object as onLineList, but onSuccess replaces that field with a new list
                    // anyway.
                    onLineAdapter.getList().clear();
                    onCheckServerFromNetWork();
                }
            });
        }
        return view;
    }
    //检测服务端处理升级信息
    public void onCheckServerFromNetWork(){
        RequestParams requestParams=new RequestParams();
        // The form has one field, "request", holding a hand-built JSON object: system version,
        // device id, hardware value, and Build.USER under the key Manufacturer.
        requestParams.put("request", "{\"devVs\":\"" + MainActivity.mSystemVer + "\", \"DeviceId\":\"" + MainActivity.mDeviceid + "\", \"HardSi\":\"" +
                MainActivity.mHardSi+"\", \"Manufacturer\":\""+ Build.USER+"\"}");
        // Only the two callbacks below look at the outcome. onSuccess never inspects statusCode,
        // so any success response is parsed.
        HttpUtils.init().POST("http://www.update-server.example/services/detectApk.xml", requestParams, new asyncHttpResponseHandlerSystem() );
    }
    /**
     * Response handler for the update query. onSuccess does the heavy work on its own thread,
     * onFailure clears the list, and onFinish runs after either one to show the network message.
     */
    class asyncHttpResponseHandlerSystem extends AsyncHttpResponseHandler{
        @Override
        public void onSuccess(final int statusCode, final Header[] headers, final byte[] bytes) {
            // Reset here and again inside the thread, so an entry from the previous response is
            // never offered as a self-update.
            selfUpdate=null;
            onLineList=new ArrayList<>();
            // XML parsing, root file commands and PackageManager lookups all run off the UI
            // thread. Only the final list update goes back through runOnUiThread.
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    selfUpdate=null;
                    try{
                        Thread.sleep(100);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // This decoded text is what onUpdateSystem writes to disk. getNetXml still
                    // reads the raw bytes to get the server's id.
                    String systemXml = GetSysInfor.unicodeToString(new String(bytes));
                    File file = new File("/system/etc/system.xml");
                    //判断是否存在
                    if (file.exists()){
                        Object[] localXml = GetSysInfor.getXml();
                        // getXml must return exactly {Integer id, ArrayList<UpateInfor>}. Anything
                        // else counts as damaged: the file is removed with root, "error:404" is
                        // shown, and the thread returns without touching the adapter.
                        if (localXml == null || localXml.length != 2){
                            CommonUtil.getInstance().onCmdRootCopyToSystem();
                            CommonUtil.getInstance().rootCmd4("rm " + file.getPath());
                            showError(404);
                            return;
                        }
                        else {
                            try{
                                int localSysid = (Integer) localXml[0];
                                int netSysId = GetSysInfor.getNetXml(bytes, null);
                                // Example: with local id 5 and server id 6, the server text is
                                // written to /system/etc/system.xml and read back. With a server
                                // id of 5 or lower, the local list is used and nothing is written.
                                if (netSysId > localSysid){
                                //系统有更新
                                    //更新system.xml
                                    onUpdateSystem(systemXml);
                                    onLineList=(ArrayList<UpateInfor>) GetSysInfor.getXml()[1];
                                }else{
                                    onLineList=(ArrayList<UpateInfor>) localXml[1];
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                // A cast or read failure shows "error:403", but the thread still
                                // goes on to filter whatever onLineList holds at that point.
                                showError(403);
                            }
                        }
                    }else{
                    //本地没有system.xml
                        int netSysId = GetSysInfor.getNetXml(bytes, null);
                        // If the server id is 0 or lower, onLineList stays the empty list made in
                        // onSuccess, so the screen ends up showing no_file.
                        if (netSysId > 0){
                            //本地没有文件,直接更新查询
                            onUpdateSystem(systemXml);
                            try{
                                onLineList=(ArrayList<UpateInfor>) GetSysInfor.getXml()[1];
                            }catch (Exception e){
                                e.printStackTrace();
                                // Null makes the filter below skip all work, and
                                // UpdateOnline(null) leaves the adapter empty.
                                onLineList=null;
                            }
                        }
                    }
                    //系统更新完毕
                    PackageManager packageManager= getActivity().getPackageManager();
                    // The language is read once here. The checks below use contains("zh") to
                    // choose the Chinese or English name.
                    String lan=getResources().getConfiguration().locale.getLanguage();
                    //如果有数据
                    if (onLineList!=null&&onLineList.size()>0){
                        //先排查系统更新
                        for (int i=onLineList.size()-1;i>=0;i--){
                            UpateInfor upateInfor=onLineList.get(i);
                            if (upateInfor.packName.contains("UpdateData")){
                                //系统程序更新单独处理
                                upateInfor.isSysstemFile=true;
                                // System-data names are split on "_": part 1 becomes the shown
                                // name and part 2 goes to isSysCheckDateUpdate. For example,
                                // "UpdateData_Maps_2" shows "Maps" and checks "2". Such names need
                                // at least three parts, because split[2] is read outside any try.
                                String[] split =upateInfor.packName.split("_");
                                upateInfor.appName=split[1];
                                 String oSysId= ConTools.init().getSystemUpdateInfor(upateInfor.appName);
                                //检查当前数据更新是否可行
                                boolean isFlag=ConTools.init().isSysCheckDateUpdate(split[2]);
                                if (isFlag==false){
                                    onLineList.remove(i);
                                }else {
                                    if (oSysId!=null){
                                        try {
                                            int loSysId=Integer.parseInt(oSysId);
                                            // The listed version is the last space-separated
                                            // token, read as an int: "V02.01 015" gives 15. The
                                            // entry is dropped when that number is at most the
                                            // local id, so a local id of 15 removes it.
                                            int verSion=
                                                    Integer.parseInt(upateInfor.verSion.split(" ")[upateInfor.verSion.split(" ").length-1]);
                                            if (verSion<=loSysId){
                                                onLineList.remove(i);
                                            }
                                            upateInfor._beforVersion= ConTools.init().getSystoVer(oSysId);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }else {
                                //APP 更新处理
                                try {
                                    // This throws when the package is not installed. The catch
                                    // then keeps the entry with the generic install icon and does
                                    // not set _beforVersion here.
                                    PackageInfo packageInfo=packageManager.getPackageInfo(upateInfor.packName,0);
                                    String verSion=packageInfo.versionName;
                                    // Only status 0 keeps the entry and fills in its old version,
                                    // name and icon. Any other status removes it.
                                    int netStatus= CommonUtil.getInstance().isWltVersionNew(verSion, upateInfor.verSion);
                                    if (netStatus == 0){
                                        upateInfor._beforVersion=verSion;
                                        if (lan.contains("zh")){
                                            upateInfor.appName=upateInfor.appNameCh;
                                        }else {
                                            upateInfor.appName=upateInfor.appNameEn;
                                        }
                                        upateInfor.icon=packageManager.getApplicationInfo(upateInfor.packName,0).loadIcon(packageManager);
                                        // When this app's own package is still listed, it is
                                        // remembered for the prompt that follows the list.
                                        if (upateInfor.packName.equals(getActivity().getPackageName())){
                                            selfUpdate= upateInfor;
                                        }
                                    }else{
                                        //当前应用不需升级
                                        onLineList.remove(i);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    if (lan.contains("zh")){
                                        upateInfor.appName=upateInfor.appNameCh;
                                    }else {
                                        upateInfor.appName=upateInfor.appNameEn;
                                    }
                                    upateInfor.icon=getResources().getDrawable(R.mipmap.install_icon);
                                }
                            }
                        }
                    }
                    //检测是否升级
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (oSwipeRefreshLayout!=null){
                                // The list goes to the adapter first, so the size check below sees
                                // the new contents. The self-update prompt only appears when some
                                // row is shown.
                                UpdateOnline(onLineList);
                                oSwipeRefreshLayout.setRefreshing(false);
                                if (mNetError!=null){
                                    // This checks the adapter's list rather than onLineList,
                                    // because UpdateOnline skips addList for a null or empty input
                                    // and leaves the cleared list in place.
                                    if (onLineAdapter!=null&&onLineAdapter.getList().size()==0){
                                        mNetError.setText(R.string.no_file);
                                        mNetError.setVisibility(View.VISIBLE);
                                    }else {
                                        mNetError.setVisibility(View.GONE);
                                        if (selfUpdate!=null){
                                            onUpdateSelf(selfUpdate);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }.start();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            LogCatInit.version("ERROR " + throwable);
            if (oSwipeRefreshLayout != null){
                    // A failed request empties the list. onFinish, which runs next, adds the
                    // net_error text if there is no connection.
                    UpdateOnline(null);
                    oSwipeRefreshLayout.setRefreshing(false);
                }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            LogCatInit.version("onFinish --------   ");
            // onFinish runs after success as well as failure. When isConnectingToInternet returns
            // -1 it shows net_error, but on success the worker thread may later replace that text
            // or hide it.
            if (CommonUtil.getInstance().isConnectingToInternet(getActivity()) == -1){
                if (mNetError != null) {
                    mNetError.setText(R.string.net_error);
                    mNetError.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Can be called from any thread: it posts to the UI thread, stops the spinner, and shows
     * "error:" plus the code with only an OK button.
     */
    private void showError(int code){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (oSwipeRefreshLayout!=null){
                    oSwipeRefreshLayout.setRefreshing(false);
                }
                new AlertDialog.Builder(getActivity()).setTitle(R.string.toast_title).setMessage("error:"+code)
                        .setPositiveButton(android.R.string.ok,null)
                        .show();
            }
        });
    }
     //在线应用下载
    private void OnLineDownLoad(final UpateInfor uf){
        // Opens the progress dialog before the request, so bar exists when onProgress fires. The
        // URL is Contanst.DownAppsUrl plus the entry's IndexPath, and the whole file arrives in
        // memory as one byte array.
        try {
            OpenDownLoadDialog();
            String url=Contanst.DownAppsUrl+uf.IndexPath;
            mRequestHandle=HttpUtils.init().GET(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, final byte[] binaryData) {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            File file=new File(MainActivity.DOWNLOAD);
                            // mkdir creates only the last directory level, so the parent of
                            // MainActivity.DOWNLOAD must already exist.
                            if(!file.exists()){
                                file.mkdir();
                            }
                            String target=MainActivity.DOWNLOAD+ File.separator+uf.IndexPath;
                            // App files keep the server's IndexPath as their name. System data is
                            // saved as packName.zip, which is also the name later passed to
                            // ZipCode.GetXmlCode.
                            if (uf.isSysstemFile){
                                target=MainActivity.DOWNLOAD+File.separator+uf.packName+".zip";
                            }
                            final Runnable downFail=new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog!=null){
                                        dialog.cancel();
                                    }
                                    ConTools.init().showToast(getActivity(),R.string.down_fail);
                                }
                            };
                            // A target that resolves outside the download folder, such as an
                            // IndexPath of "../x.apk", is refused with the same down_fail message
                            // as a write error.
                            if (!isInsideDownload(target)){
                                getActivity().runOnUiThread(downFail);
                                return;
                            }
                            try(FileOutputStream fileOutputStream =new FileOutputStream(new File(target))){
                                 // path is set before the write, but it is only read on the
                                 // success path after the stream has closed.
                                 path=target;
                                fileOutputStream.write(binaryData);
                                fileOutputStream.flush();
                            }catch (Exception e){
                                e.printStackTrace();
                                getActivity().runOnUiThread(downFail);
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog!=null){
                                        dialog.cancel();
                                    }
                                    if (uf.isSysstemFile==false){
                                        try {
                                            // Remembered before starting the installer, so that
                                            // onRreflush can compare versions when the app
                                            // returns.
                                            packControl=uf.packName;
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(Uri.fromFile(new File(path)),
                                                    "application/vnd.android.package-archive");
                                            getActivity().startActivityForResult(intent,requestCode);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }else {
                                        //系统更新
                                        ConTools.init().showProgeress(getActivity());
                                        new Thread(){
                                            @Override
                                            public void run() {
                                                super.run();
                                                // The extraction folder is named after the package
                                                // and sits beside the zip. An existing one is
                                                // removed with root, its path single-quoted with
                                                // each ' written as '\'' so it stays one shell
                                                // argument. It is created again only when it existed
                                                // before.
                                                File file1=new File(MainActivity.DOWNLOAD+ File.separator+uf.packName);
                                                if (file1.exists()){
                                                    CommonUtil.getInstance().rootCmd4("rm '"+file1.getPath().replace("'","'\\''")+"'");
                                                    file1.mkdir();
                                                }
                                                ZipCode zipCode=new ZipCode();
                                                CodeStatus codeStatus = zipCode.GetXmlCode(uf.packName+".zip");
                                                // Only a SUSCCEED status goes on. Any other status
                                                // ends with the nocheck dialog and no extraction.
                                                if (codeStatus.GetStatus() == CodeStatus.Status.SUSCCEED){
                                                    // Only "update.xml" is extracted, using the code
                                                    // from GetXmlCode. UpdateSystemFile then works from
                                                    // the zip and the folder, and its result code
                                                    // decides the outcome.
                                                    Unzip.Unzip(path,file1.getPath(),"update.xml",codeStatus.GetCode());
                                                    String codeInfor = ConTools.init().UpdateSystemFile(path,file1.getPath());
                                                    LogCatInit.version("online code "+codeInfor);
                                                    // Both "0" and "403" count as success. Any other
                                                    // code is shown to the user as-is.
                                                    if (codeInfor.equals("0") || codeInfor.equals("403")){
                                                        //更新成功
                                                        ConTools.init().addSystemVersion(getActivity());
                                                        for (int ii=0;ii<onLineAdapter.getList().size();ii++){
                                                            UpateInfor uf1 = onLineAdapter.getList().get(ii);
                                                            if (uf1.equals(uf.packName)){
                                                                onLineAdapter.getList().remove(ii);
                                                                Contanst.sendBrcastUpdate(getActivity(),onLineAdapter.getList().size());
                                                                break;
                                                            }
                                                        }
                                                         // Finds the row whose packName matches the applied
                                                         // entry; with several matches the last one wins. The
                                                         // row itself is only removed when the reboot dialog
                                                         // is cancelled.
                                                         nowposition=-1;
                                                        for (int ii=0;ii<onLineAdapter.getList().size();ii++){
                                                            UpateInfor upateInfor1 = onLineAdapter.getList().get(ii);
                                                            if (upateInfor1.packName.equals(uf.packName)){
                                                                nowposition=ii;;
                                                            }
                                                        }
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ConTools.init().showProgeress(getActivity());
                                                                new AlertDialog.Builder(getActivity())
                                                                        .setTitle(R.string.toast_title)
                                                                        .setMessage(R.string.reboot_dialog_text)
                                                                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                // Cancel removes the applied row and broadcasts the
                                                                                // new row count. OK reboots through root instead and
                                                                                // leaves the list unchanged.
                                                                                if (nowposition>=0){
                                                                                    onLineAdapter.getList().remove(nowposition);
                                                                                    onLineAdapter.notifyDataSetChanged();
                                                                                    Contanst.sendBrcastUpdate(getActivity(),onLineAdapter.getList().size());
                                                                                }
                                                                            }
                                                                        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        CommonUtil.getInstance().rootCmd("reboot");
                                                                    }
                                                                }).show();
                                                            }
                                                        });
                                                    }else{
                                                    //更新失败
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ConTools.init().ClearProgress();
                                                                new AlertDialog.Builder(getActivity()).setTitle(R.string.toast_title)
                                                                        .setMessage("更新失败，错误代码:"+codeInfor)
                                                                        .setPositiveButton(android.R.string.ok,null)
                                                                        .show();
                                                            }
                                                        });
                                                    }
                                                }else{
                                                //校验失败
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                    ConTools.init().ClearProgress();
                                                    new AlertDialog.Builder(getActivity()).setTitle(R.string.toast_title)
                                                            .setMessage(R.string.nocheck)
                                                            .setPositiveButton(android.R.string.ok,null)
                                                            .show();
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

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    if (dialog!=null){
                        dialog.cancel();
                    }
                    ConTools.init().showToast(getActivity(),R.string.down_fail);
                }
                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    if (bar!=null) {
                        // Percent of bytes received: 512000 of 2048000 sets 25. totalSize has to
                        // be positive for this to give a meaningful value.
                        bar.setProgress((int) (bytesWritten * 1.0f / totalSize * 100));
                    }
                }
                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve "." and ".." before comparing. Requiring the base plus a separator
     * as prefix means that, with a base of /a/dl, both /a/dl itself and /a/dl2/f fail. An
     * IOException also counts as outside.
     */
    private static boolean isInsideDownload(String target){
        try {
            String base=new File(MainActivity.DOWNLOAD).getCanonicalPath();
            String resolved=new File(target).getCanonicalPath();
            return resolved.startsWith(base.endsWith(File.separator)?base:base+File.separator);
        }catch (IOException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the download progress dialog. Back cannot close it, so only the stop button (which
     * also cancels mRequestHandle) or the download callbacks close it.
     */
    public void OpenDownLoadDialog(){
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.downdialog, null);
        // Alpha 80 out of 255 leaves the dialog background about 31% opaque.
        v.getBackground().setAlpha(80);
        dialog = new Dialog(getActivity(), R.style.CustomDialog1);
        dialog.setCancelable(false);// 不可以用“返回键”取消
        dialog.setContentView(v);
        bar=(RoundProgressBar)v.findViewById(R.id.roundProgressBar1);
        stop=(ImageView)v.findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (mRequestHandle!=null){
                  mRequestHandle.cancel(true);
              }
                if (dialog!=null){
                    dialog.dismiss();
                }
            }
        });
        bar.setMax(100);
        dialog.show();
        WindowManager.LayoutParams params= dialog.getWindow().getAttributes();
        // Screens where MainActivity.screenSize is 320 get a 130x130 window; all others get
        // 430x330.
        if(MainActivity.screenSize==320){
            params.width=130;
            params.height=130;
        }else{
            params.width=430;
            params.height=330;
        }
        dialog.getWindow().setAttributes(params);
    }


    //更新system.xml文件
    private void  onUpdateSystem(String nowSystemXml){
        // Writes the text to /mnt/sdcard/system.xml, moves it into /system/etc with busybox
        // through root, and sets mode 644. Any exception is only logged, so callers read the file
        // back with getXml whatever happened here.
        try{
            //拷贝busybox到system
            CommonUtil.getInstance().onCmdRootCopyToSystem();
            File file=new File("/mnt/sdcard/system.xml");
            // A leftover temp file is removed first, by plain delete and then by root rm if that
            // fails, so the new file starts empty.
            if (file.exists()){
                if (!file.delete()){
                    //删除失败
                    CommonUtil.getInstance().rootCmd4("rm /mnt/sdcard/system.xml");
                }
            }
            file.createNewFile();
            FileWriter fileWriter=new FileWriter(file,false);
            fileWriter.write(nowSystemXml);
            fileWriter.close();
            CommonUtil.getInstance().rootCmd4("busybox mv /mnt/sdcard/system.xml /system/etc/system.xml");
            CommonUtil.getInstance().rootCmd4("chmod 644 /system/etc/system.xml");
            // After the move, the temp file should be gone. Anything still there is removed the
            // same way.
            Thread.sleep(100);
            if (file.exists()){
                if (!file.delete()){
                    //删除失败
                    CommonUtil.getInstance().rootCmd4("rm /mnt/sdcard/system.xml");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Shows one row per UpateInfor. addList keeps the given list object itself, and getList
     * returns that live list, which other methods change directly before calling
     * notifyDataSetChanged.
     */
    class OnLineAdapter extends BaseAdapter{
        /**
         * Read once when the adapter is created. The row texts below use equals("zh"), while the
         * filter uses contains("zh").
         */
        private String lan=getResources().getConfiguration().locale.getLanguage();
        private Context context=null;
        /**
         * A single field reused by every getView call; it holds only the holder of the row being
         * bound.
         */
        private ViewHolder holder=null;
        private  String beforeVersion=null;
        private ArrayList<UpateInfor> list=new ArrayList<>();
        public OnLineAdapter (Context context){
            this.context=context;
        }
        public void addList(ArrayList<UpateInfor> list){
            this.list=list;
        }
        public ArrayList<UpateInfor> getList() {
            return list;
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
            return i;
        }
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (view==null){
                holder=new ViewHolder();
                view= LayoutInflater.from(context).inflate(R.layout.item2,null);
                holder.logo=(ImageView)view.findViewById(R.id.imageView1);
                holder.txname=(TextView)view.findViewById(R.id.txname);
                holder.size=(TextView)view.findViewById(R.id.txinfo);
                holder.content=(TextView)view.findViewById(R.id.content);
                holder.instuct=(TextView)view.findViewById(R.id.show);
                holder.nowver=(TextView)view.findViewById(R.id.nversion);
                holder.button=(Button)view.findViewById(R.id.button);
                view.setTag(holder);
            }else{
                holder=(ViewHolder) view.getTag();
            }
            // System-data rows always use the fixed system icon. App rows use the icon loaded from
            // the package, or a default when that is null.
            if (list.get(i).isSysstemFile==true){
                holder.logo.setImageResource(R.mipmap.sys_update_icon);
            }else {
                if (list.get(i).icon!=null){
                    holder.logo.setImageDrawable(list.get(i).icon);
                }else{
                    holder.logo.setImageResource(R.mipmap.icobtn29_on);
                }
            }
            beforeVersion=list.get(i)._beforVersion;
            holder.txname.setText(list.get(i).appName);

            // When the old version equals "V01.00 000", the old-version text shows R.string.not
            // and app rows show install_text instead of update.
            if ("V01.00 000".equals(beforeVersion)){
                beforeVersion=getResources().getString(R.string.not);
                 if (list.get(i).isSysstemFile==false){
                     holder.button.setText(R.string.install_text);
                 }
            }else{
                holder.button.setText(R.string.update);
            }
            holder.nowver.setText(list.get(i).verSion);
            holder.size.setText(getResources().getString(R.string.old_version)+beforeVersion+"    "+list.get(i).updateTime+"    "+
                    sizeFormat.format(Integer.parseInt(list.get(i).size)/1024.0/1024.0).replace(',','.')+" M");
            if (lan.equals("zh")){
                holder.content.setText(list.get(i).appUpdataCh!=null&&list.get(i).appUpdataCh.length()>0?
                        getResources().getString(R.string.app_update_update) + list.get(i).appUpdataCh:
                        getResources().getString(R.string.app_update_update)
                );
                holder.instuct.setText(list.get(i).appInfoCh!=null&&list.get(i).appInfoCh.length()>0?
                        getResources().getString(R.string.app_update_info)+list.get(i).appInfoCh:
                        getResources().getString(R.string.app_update_info)
                );
            }else{
                holder.content.setText(list.get(i).appUpdataEn!=null&&list.get(i).appUpdataEn.length()>0?
                        getResources().getString(R.string.app_update_update)+list.get(i).appUpdataEn:
                        getResources().getString(R.string.app_update_update)
                );
                holder.instuct.setText(list.get(i).appInfoEn!=null&&list.get(i).appInfoEn.length()>0?
                        getResources().getString(R.string.app_update_info)+list.get(i).appInfoEn:
                        getResources().getString(R.string.app_update_info)
                );
            }
              // The listener is set again on every bind, so a recycled row always downloads the
              // item it currently shows.
              holder.button.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                       OnLineDownLoad(list.get(i));
                  }
              });
              return view;
        }
        class ViewHolder{
            ImageView logo=null;
            Button button=null;
            TextView txname,size,time,beforver,content,nowver,instuct;
        }
    }

    //本应用自身更新
    private void onUpdateSelf(final UpateInfor info){
        // The prompt appears only when ConTools.selfVersion is above 0. OK downloads right away.
        // Cancel saves the listed version number through onSave.
        if (ConTools.init().selfVersion>0){
            String msg=null;
            Resources resources=getResources();
            Configuration configuration=resources.getConfiguration();
            String lan=configuration.locale.getLanguage();
            if (lan.contains("zh")){
                msg=info.appUpdataCh;
            }else{
                msg=info.appUpdataEn;
            }
            new AlertDialog.Builder(getActivity()).setIcon(R.mipmap.application_logo).setTitle(R.string.update_seflt)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OnLineDownLoad(info);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //保存
                            try{
                                String ver=info.verSion;
                                if (ver!=null){
                                    String[] strings = ver.split(" ");
                                    // Same last-token rule as in the filter: "V01.02 012" saves
                                    // 12. A missing or non-numeric version is only logged.
                                    int skippedVersion=Integer.parseInt(strings[strings.length-1]);
                                    ConTools.init().onSave(skippedVersion,getActivity());
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }).show();
        }
    }
    /**
     * Must run on the UI thread; it is called from runOnUiThread and from onFailure. The current
     * rows are always cleared, but the given list replaces them only when it is non-empty.
     */
    public void UpdateOnline(ArrayList<UpateInfor> list){
        if (onLineAdapter!=null){
            onLineAdapter.getList().clear();
            if (list!=null&&list.size()>0){
                onLineAdapter.addList(list);
            }
            onLineAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onRreflush() {
        super.onRreflush();
        if (packControl!=null&&packControl.length()>0){
            String version= ConTools.init().getCurrentVersion(packControl,getActivity().getPackageManager());
            if (version!=null&&version.equals("V01.00 000")==false){
                //刷新更新列表
                if (onRefulshUpdateOnline(packControl,version)){
                   packControl=null;
                }
            }
        }
    }
    /** MainALLActivity's exit: stops a download that is still running. */
    public void unBrocast(){
        if (mRequestHandle!=null){
            mRequestHandle.cancel(true);
        }
    }
    /** Install results in MainALLActivity: either way the row is checked against what is installed now. */
    public void onSuccess(){
        onRreflush();
    }
    public void onError(){
        onRreflush();
    }
    /** Decrypts ConstName.DownPaht + id into ConstName.DecryptPath and returns the file's name there. */
    public static String decryptFile(String id){
        String file=ConstName.DownPaht+id;
        Myclass.GetVersion(file, ConstName.DecryptPath);
        return Myclass.decrypt(file, ConstName.DecryptPath);
    }
    /**
     * The first row with a matching packName decides. If isWltVersionNew(listed version, installed
     * version) is below 2, the row is removed, the new count is broadcast, and true is returned. A
     * status of 2 or more returns false. If no row matches, the result is also false.
     */
    public boolean onRefulshUpdateOnline(String packName,String version){
        if (onLineAdapter!=null){
            for (int i=0;i<onLineAdapter.getList().size();i++){
                UpateInfor info= onLineAdapter.getList().get(i);
                if (info.packName.equals(packName)){
                    int versionStatus = CommonUtil.getInstance().isWltVersionNew(onLineAdapter.getList().get(i).verSion, version);
                    if (versionStatus<2){
                        onLineAdapter.getList().remove(i);
                        onLineAdapter.notifyDataSetChanged();
                        //发送广播
                        Contanst.sendBrcastUpdate(getActivity(),onLineAdapter.getList().size());
                        return true;
                    }else{
                        return false;
                    }
                }
            }
        }
        return false;
    }
}
