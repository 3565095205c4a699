/*
 * Hosts the app center's main screen, with a header, three tab buttons and a content area where
 * one fragment is shown at a time. onCreate sets the header title by user type, records the screen
 * height, creates the private update directory, registers a package add/remove receiver and wires
 * the tab buttons. It then calls init(), which starts a background thread for device and version
 * data, builds the fragment list from Build.USER and clicks the local tab. Tab clicks go through
 * showFragment and the shared shownTab index, and onActivityResult refreshes a fragment chosen by
 * request code.
 */
package com.mireren.czm.applicationcenter;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.org.wlt.appsphoto.Tools;
import com.mireren.commtools.CommonUtil;
import com.mireren.commtools.HeadView;
import com.mireren.commtools.HeapActivity;
import com.mireren.czm.FatherView.FactoryBodyView;
import com.mireren.czm.Https.GetSysInfor;
import com.mireren.czm.Tools.ConTools;
import com.mireren.czm.Tools.UpateInfor;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends HeapActivity {
    private HeadView mHeadView = null;
    private ViewInit mViewInit = null;
    private FactoryBodyView mFacbody = null;
    private FragmentManager fragmentManager;
    /**
     * Starts at 1200 and is replaced in onCreate by the display height in pixels, so it holds the
     * default only until the activity is created.
     */
    public static  int  screenSize= 1200;
    /**
     * Empty until onCreate sets it to the app's private "update" directory under /data/data. The
     * exit handler deletes that directory.
     */
    public static String  UPDATEPATH ="";
    public static String DOWNLOAD="/mnt/sdcard/.ipcUpdate";
    public static String  mDeviceid="";
    public static String mSystemVer="";
    public static String mHardSi="";

    /**
     * Not read anywhere in this class.
     */
    private int first=-1;
    private  ArrayList<UpateInfor>   onLineList =new ArrayList<>();

    private String installPackName =null;
    private InstallBroadcastReceiver installReceiver =new InstallBroadcastReceiver();

    /**
     * Filled by onCheckUser: Local, Online and Management on most builds, but only Local and
     * Management when Build.USER is "intelbras". Indexes into this list are therefore build
     * dependent.
     */
    private ArrayList<FatherFragemnt>  fragList=new ArrayList<>();


    /**
     * Index into fragList of the tab now shown, or -1 before the first tab is shown. Click
     * handlers compare against it to skip re-showing the current tab.
     */
    private  int shownTab =-1;
    private static final int  mLocal=0;
    private static final int  mOnLine=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The title-button callback is empty, so tapping the title does nothing here.
        mHeadView =new HeadView(this, findViewById(R.id.toview), new HeadView.onTitleBn() {
            @Override
            public void onclick() {

            }
        });
        // The header branding uses CommonUtil's user setting. The fragment list and tab indexes
        // use Build.USER instead.
        if (CommonUtil.getInstance().getUser() ==CommonUtil.USER_INTELBRAS){
            mHeadView.setTitle(R.mipmap.intelbras_update,R.string.intelbras_name);
        }else {
            mHeadView.setTitle(R.mipmap.application_logo,R.string.localnew);
        }

        DisplayMetrics dm = new DisplayMetrics ();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenSize=dm.heightPixels;
        mViewInit =new ViewInit(findViewById(R.id.body));


        // File.mkdir creates only this last path level, which is enough because the app's data
        // directory already exists.
        UPDATEPATH="/data/data/"+getPackageName()+"/update";
        File   updateDir =new File(UPDATEPATH);

        if (!updateDir.exists()){
            updateDir.mkdir();
        }

        // The receiver is registered here and unregistered in onDestroy.
        initBroadcast(installReceiver,this);

        mViewInit.localbtn.setOnClickListener(new onbtn());
        mViewInit.onlinebtn.setOnClickListener(new onbtn());
        mViewInit.setbtn.setOnClickListener(new onbtn());


        // Runs before init(), so ConTools has this activity's context before the background thread
        // calls getSelfVersion.
        ConTools.init().initTIID(MainActivity.this);

        init();

    }

    private void init(){
        // Device id, system version and hardware info are read off the UI thread and stored in the
        // public static fields, so readers may see empty strings until the thread finishes.
        new Thread(){
            @Override
            public void run() {
                super.run();

                mDeviceid=GetSysInfor.getSi(MainActivity.this);
                mSystemVer=GetSysInfor.getSystemV();
                mHardSi =Tools.getDeskDate(MainActivity.this,5);



                int savedVersion =ConTools.init().getSelfVersion(MainActivity.this);
                int installedVersion=getVersionName();
                // ConTools.selfVersion is raised to the installed version when nothing is saved
                // (-1) or when a positive saved value differs. The raise happens only if the
                // installed version is higher. For example, saved -1 and installed 23 gives 23;
                // saved 20 gives 23; saved 25 stays unchanged; saved 0 skips the branch.
                if ((savedVersion==-1) ||(savedVersion >0 && installedVersion !=savedVersion) ){
                    if (installedVersion >savedVersion){
                        ConTools.init().selfVersion =installedVersion;
                    }
                }
            }
        }.start();

        mHeadView.outButton.setOnClickListener(new onbtn());
        mHeadView.now_time.setOnClickListener(new onbtn());

        File  file =new File(ConTools.EXTSD_UPDATE);
        if (!file.exists()){
            file.mkdir();
        }
        // Clearing first keeps onCheckUser from appending a second set of fragments if init runs
        // again.
        fragList.clear();

        onCheckUser();
        fragmentManager =getFragmentManager();

        // performClick goes through the same listener as a user tap. With shownTab still -1 it
        // shows the Local tab at index 0 and marks its button.
        mViewInit.localbtn.performClick();

    }

private  void  onCheckUser(){
    if (Build.USER.equals("intelbras")){
        fragList.add(new LocalFragment());
        fragList.add(new ManagementFragment());
        mViewInit.onlinebtn.setVisibility(View.GONE);
    }else {
        fragList.add(new LocalFragment());
        fragList.add(new OnlineFragment());
        fragList.add(new ManagementFragment());
    }
}





    /**
     * Adds the fragment on first use, hides the previously shown one and shows the new one, all in
     * one transaction. Callers must update shownTab only after this call, because the call reads
     * it to know what to hide.
     */
    private  void  showFragment(int index){
        FragmentTransaction  fragmentTransaction =fragmentManager.beginTransaction();
        if (!fragList.get(index).isAdded()){
            fragmentTransaction.add(R.id.content,fragList.get(index));
        }
        // shownTab is -1 only before the first tab is shown, when there is nothing to hide.
        if (shownTab !=-1){
            fragmentTransaction.hide(fragList.get(shownTab));
        }
        fragmentTransaction.show(fragList.get(index));
        fragmentTransaction.commit();
    }

    class  onbtn  implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The exit button and the clock both end the app. The two cleanup directories are
            // deleted on a worker thread, and System.exit then kills the process.
            if (v.getId()==R.id.exitBtn || v.getId() ==R.id.now_time){
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        CommonUtil.getInstance().deleteDirectory(UPDATEPATH);
                        CommonUtil.getInstance().deleteDirectory(DOWNLOAD);
                        System.exit(0);
                    }
                }.start();

            }else  if (v.getId() ==R.id.bt1 ){
                if (shownTab !=mLocal) {
                    mViewInit.onlinebtn.setBackgroundResource(R.drawable.border_line_while);
                    mViewInit.setbtn.setBackgroundResource(R.drawable.border_line_while);
                    mViewInit.localbtn.setBackgroundResource(R.drawable.border_line_while1);
                    showFragment(mLocal);
                    shownTab = mLocal;
                }
            }else  if (v.getId() ==R.id.bt2){
                if (shownTab !=mOnLine) {
                    mViewInit.onlinebtn.setBackgroundResource(R.drawable.border_line_while1);
                    mViewInit.setbtn.setBackgroundResource(R.drawable.border_line_while);
                    mViewInit.localbtn.setBackgroundResource(R.drawable.border_line_while);
                    showFragment(mOnLine);
                    shownTab = mOnLine;
                }

            }else  if (v.getId() ==R.id.bt3){

                // The Management tab is index 1 when Build.USER is "intelbras", where there is no
                // Online fragment, and index 2 otherwise.
                if (shownTab != (Build.USER.equals("intelbras")?(mOnLine): (mOnLine +1))){
                    mViewInit.onlinebtn.setBackgroundResource(R.drawable.border_line_while);
                    mViewInit.setbtn.setBackgroundResource(R.drawable.border_line_while1);
                    mViewInit.localbtn.setBackgroundResource(R.drawable.border_line_while);
                    showFragment(Build.USER.equals("intelbras")?(mOnLine):(mOnLine+1));
                    shownTab =Build.USER.equals("intelbras")?(mOnLine):(mOnLine+1);
                }
            }
        }
    }






    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the initBroadcast call in onCreate.
        unregisterReceiver(installReceiver);
        super.onDestroy();
    }

    public  void initBroadcast(BroadcastReceiver broadcastReceiver,Context context){
        IntentFilter filter =new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a "package:" URI, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        context.registerReceiver(broadcastReceiver,filter);
    }


    class InstallBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
                // Strips the URI scheme, so "package:com.example.app" becomes "com.example.app".
                installPackName= intent.getDataString().substring("package:".length());

            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 998 refreshes the fragment at index 0 and 999 the one at index 1. Code 1000
        // is the uninstall started from the management grid, which refreshes the Management tab
        // wherever it sits.
        if (requestCode ==998) {
            if (fragList !=null &&fragList.get(0)!=null)
                fragList.get(0).onRreflush();
        }else  if (requestCode ==999){
            if (fragList !=null &&fragList.get(1)!=null)
                fragList.get(1).onRreflush();
        } else if (requestCode ==1000){
            onCheckManger();
        }
    }

    /**
     * Picks the Management fragment's index by the same Build.USER rule the tab buttons use.
     */
    private  void  onCheckManger(){
        if (Build.USER.equals("intelbras")){
            fragList.get(1).onRreflush();
        }else {
            fragList.get(2).onRreflush();
        }
    }

    /**
     * Returns the last space-separated word of versionName as an int, or -1 if anything fails. For
     * example, "V 1 23" gives 23, while a non-numeric last word gives -1.
     */
    private int getVersionName() {
        try {
            String versionName=getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            int wordCount=versionName.split(" ").length;
            return  Integer.parseInt(versionName.split(" ")[wordCount-1]);
        }catch (Exception e){

        }
        return -1;
    }


}
