/*
 * Builds a title bar inside a caller's RelativeLayout and keeps its status icons for battery, SD
 * card, network link and wifi strength up to date by listening to system broadcasts. The
 * constructor inflates the bar and looks up its views in init. It then draws the first icons and
 * registers three receivers, whose callbacks redraw the shared ImageView fields. A fourth
 * receiver, for a second ethernet port, is registered only when a property marks the device as
 * two-port. Callers learn of title taps, exit taps, connection changes and update counts through
 * small listener interfaces.
 */
package com.mireren.commtools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DigitalClock;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HeadView {
    /**
     * Custom broadcast action. Intents with it are routed through mReceiver to OnUpate.updateCount
     * with their "_count" extra.
     */
    private static String NEWUPATE = "com.mireren.new.update.date.infor";
    Context context;
    public ImageView batteryView = null;
    ImageView sdcardView = null;
    public DigitalClock now_time = null;
    public ImageView titleView = null;
    ImageView netConnect = null;
    ImageView netConnect2= null;
    public View titleback= null;
    public TextView titleNameTextView = null;
    public View rootView;
    private IntentFilter intentFilter;
    public ImageButton outButton = null;    //退出
    public BroadcastReceiver broadcastReceiver;
    public BroadcastReceiver mReceiver;
    public SDCARDBroadcast sdCARDBroadcastReceive;
    public TextView tv_middle;
    public NetWork2BroadcastReceiver netWork2BroadcastReceiver;
    OnExitClickListener exitClickListener;
    public onTitleBn titleBn=null;
    ConnectivityManager connMgr;
    NetworkInfo info;
    /**
     * Last computed battery percentage, starting at 0. It is kept between broadcasts, so an intent
     * without a valid level or scale reuses the previous value.
     */
    int level;
    private WifiManager wifimanager;
    private WifiInfo wifiInfo;
    /**
     * Static, so one listener is shared by every HeadView instance, and the last
     * setNetWorkStatueListener call wins.
     */
    static NetWorkStatueListener netWorkStatueListener;
    /**
     * Written only by the static isConnectingToInternet(Context). It becomes true after that
     * method sees a connected wifi or ethernet network.
     */
    public static boolean isNetwork = false;
    /**
     * Holds the last connected type seen by the static check, or -1 until one is seen. It is not
     * reset on disconnect, so it keeps that type until another wifi or ethernet connection is
     * seen.
     */
    public static int culNetWorkState = -1;
    /**
     * Set true only when the wlt.ethernet.pn property reads "2". It switches the network icons to
     * the two-port pair netConnect and netConnect2.
     */
    boolean isMutilNetWork = false;
    /**
     * Views must exist before anything else: init finds them in rootView, and initBattery,
     * sdCardScaner and initNetWork draw into them, so getView and init run first.
     */
    public HeadView(Context context, View layout,onTitleBn bn){
        this.context = context;
        titleBn=bn;
        rootView = getView(context,(RelativeLayout)layout);
        // The callback sets isMutilNetWork, which handlerNetWord2 and the receivers read later.
        // Any reply other than "2" leaves it false.
        CommonUtil.getInstance().rootCmd2("getprop wlt.ethernet.pn",
                new CommonUtil.HandlerCmdText() {
                    @Override
                    public void doHandler(String str) {
                        if ("2".equals(str)){
                            isMutilNetWork = true;
                        }
                    }
                });
        init();
        initBattery();
        sdCardScaner();
        // initNetWork creates mReceiver, so it has to run before the registerReceiver call below;
        // otherwise that call would get a null receiver.
        initNetWork();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(NEWUPATE);
        context.registerReceiver(mReceiver, filter);
        sdCARDBroadcastReceive=new SDCARDBroadcast();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        intentFilter.addAction("android.intent.action.MEDIA_EJECT");
        intentFilter.addAction("android.intent.action.MEDIA_REMOVED");
        intentFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
        intentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        // Media broadcasts carry file URIs, so the filter needs the file scheme or none of these
        // actions would match.
        intentFilter.addDataScheme("file");
        context.registerReceiver(sdCARDBroadcastReceive,intentFilter);
        wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // handlerNetWord2 also looks up netConnect2, so the API 24 block below depends on it
        // having run first.
        handlerNetWord2();
        // 适配7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (sdcardView != null){
                sdcardView.setVisibility(View.GONE);
            }
            if (netConnect != null){
                netConnect.setVisibility(View.GONE);
            }
            if (netConnect2 != null) {
                netConnect2.setVisibility(View.GONE);
            }
            if (batteryView != null){
                batteryView.setVisibility(View.GONE);
            }
            if (now_time != null) {
                now_time.setVisibility(View.GONE);
            }
            if (titleback != null) {
                titleback.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
            if (titleNameTextView != null){
                titleNameTextView.setTextColor(Color.WHITE);
            }
            if (outButton != null){
                outButton.setImageResource(R.drawable.newexitimg);
            }
            // Brands starting with "Wlt-K2-X7" or containing "A6" also go through
            // setHideSomething.
            if(android.os.Build.BRAND.startsWith("Wlt-K2-X7")||android.os.Build
                    .BRAND.contains("A6")){
                setHideSomething();
            }
        }
    }

    /**
     * Set by setOnUpdate. mReceiver and updateTitle check it for null before each call, so leaving
     * it unset is allowed.
     */
    private OnUpate onUpate;
    public void setOnUpdate(OnUpate upate){
        this.onUpate= upate;
    }
    /**
     * updateCount receives the "_count" extra of NEWUPATE broadcasts. onConnectState receives
     * ConnectivityManager.TYPE_ETHERNET or -1 from updateTitle.
     */
    public interface OnUpate {
        void updateCount(int count);
        void onConnectState(int state);
    }
    // K2 设置信号右上方不显示信号图标
    public void setHideSomething() {
        // Without an R.id.title view nothing is changed; the lines after this assume the other
        // views exist.
        if (rootView.findViewById(R.id.title) == null){
            return;
        }
        sdcardView.setVisibility(View.GONE);
        batteryView.setVisibility(View.GONE);
        netConnect.setVisibility(View.GONE);
        rootView.findViewById(R.id.now_time).setVisibility(View.GONE);
        rootView.findViewById(R.id.title).setPadding(20, 0, 10, 0);
        titleNameTextView.setTextColor(Color.WHITE);
        titleView.setVisibility(View.GONE);
        // On K2 brands, or on A6 when CommonUtil reports isVersion, the exit button becomes 40x40
        // px on the right, lowered by the status bar height minus 10. With a 24 px status bar, its
        // top margin is 14.
        if (android.os.Build.BRAND.contains("K2") ||
                (CommonUtil.getInstance().isVersion() && android.os.Build.BRAND.contains("A6"))){
            Log.e("","setHideSomething: k2");
            RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(40,40);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.topMargin= getStatusBarHeight()-10;
            outButton.setLayoutParams(params);
            RelativeLayout.LayoutParams params1 =new RelativeLayout.LayoutParams(150,50);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params1.topMargin= getStatusBarHeight()-10;
            // A transparent 150x50 view placed at the same spot widens the tap target. It is added
            // after the exit button, so it sits above it, and it forwards taps through callOnClick
            // to the exit handler set in init.
            View button=new View(context);
            button.setLayoutParams(params1);
            button.setBackgroundColor(Color.TRANSPARENT);
            ((RelativeLayout)rootView.findViewById(R.id.title)).addView(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    outButton.callOnClick();
                }
            });
        }
    }
    private int getStatusBarHeight() {
        Resources resources = context.getResources();
        // Looks up the platform's status_bar_height dimension by name. The size returned is in
        // pixels for the current display.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resources.getDimensionPixelSize(resourceId);
        Log.v("dbw", "Status height:" + statusBarHeight);

        return statusBarHeight;
    }

    private void handlerNetWord2(){
        // netConnect2 is looked up here, not in init, and hidden by default. It is shown only for
        // two-port devices below API 24.
        netConnect2 = (ImageView) rootView.findViewById(R.id.connect_net2);
        if (netConnect2 != null ){
            netConnect2.setVisibility(View.GONE);
        }
        // The second-port receiver is registered only when the two-port flag is set and the
        // current link is not wifi. Otherwise netWork2BroadcastReceiver stays null and both
        // unregister paths skip it.
        if (isConnectingToInternet()!= ConnectivityManager.TYPE_WIFI && isMutilNetWork){
            netWork2BroadcastReceiver = new NetWork2BroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mireren.network.ethernet.changed");
            context.registerReceiver(netWork2BroadcastReceiver, filter);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                netConnect2.setVisibility(View.VISIBLE);
            }
            // Draws the first two-port icons from the properties, since no ethernet-changed
            // broadcast may arrive until a link changes.
            onReflushNet();
        }
    }

    public void setOnExitClickListener(OnExitClickListener listener){
        this.exitClickListener = listener;
    }
    private void init () {
        titleback = rootView.findViewById(R.id.titleback);
        outButton= (ImageButton) rootView.findViewById(R.id.exitBtn);
        sdcardView = (ImageView) rootView.findViewById(R.id.sdcard_image);
        titleNameTextView = (TextView) rootView.findViewById(R.id.title_name_word);
        batteryView = (ImageView) rootView.findViewById(R.id.battery_image);
        titleView = (ImageView) rootView.findViewById(R.id.title_image);
        netConnect = (ImageView) rootView.findViewById(R.id.connect_net);
        titleNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBn!=null){
                    titleBn.onclick();
                }
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBn!=null){
                    titleBn.onclick();
                }
            }
        });
        tv_middle = (TextView) rootView.findViewById(R.id.p_not);
        // Notifies the exit listener first, then unregisters each receiver and nulls its field. A
        // later onUnregisterReceiver call then skips it, since unregistering twice throws. Any
        // exception is printed, and receivers after the failing one stay registered.
        outButton.setOnClickListener(new View.OnClickListener(){ //退出
            public void onClick(View v) {
                if (exitClickListener != null){
                    exitClickListener.onClick();
                }
                try {
                    if(sdCARDBroadcastReceive!=null) {
                        context.unregisterReceiver(sdCARDBroadcastReceive);
                        sdCARDBroadcastReceive=null;
                    }
                    if (broadcastReceiver != null) {
                        context.unregisterReceiver(broadcastReceiver);
                        broadcastReceiver = null;
                    }
                    if (mReceiver != null){
                        context.unregisterReceiver(mReceiver);
                        mReceiver = null;
                    }
                    if (netWork2BroadcastReceiver != null && context != null) {
                        context.unregisterReceiver(netWork2BroadcastReceiver);
                        netWork2BroadcastReceiver = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
             }
        });
         now_time = (DigitalClock) rootView.findViewById(R.id.now_time);
    }
    public interface onTitleBn{
        void onclick();
    }
    /**
     * Unregisters through the given context, which should be the one the receivers were registered
     * with. Fields nulled by the exit button are skipped here.
     */
    public void onUnregisterReceiver(Context context) {
        if (mReceiver != null){
            context.unregisterReceiver(mReceiver);
        }
        if (netWork2BroadcastReceiver != null){
            context.unregisterReceiver(netWork2BroadcastReceiver);
        }
        if (broadcastReceiver != null){
            context.unregisterReceiver(broadcastReceiver);
        }
        if (sdCARDBroadcastReceive != null) {
            context.unregisterReceiver(sdCARDBroadcastReceive);
        }
    }
    private void sdCardScaner() {
        File sdFile = null;

        // The mount point depends on the brand prefix. On other brands sdFile stays null and the
        // no-card icon is shown.
        if (android.os.Build.BRAND.startsWith("Wlt-K")) {
            sdFile = new File("/mnt/external_sd/");		//	要扫描的文件的路径
        } else if (android.os.Build.BRAND.startsWith("Wlt-A6")) {
            sdFile = new File("/mnt/extsd/");		//	要扫描的文件的路径
        }

        // getTotalSpace returns 0 for a path that names no partition, so a positive size is taken
        // to mean a card is present.
        if (sdFile != null && sdFile.getTotalSpace() > 0) {
            sdcardView.setBackgroundResource(R.drawable.sdcard_in);
        } else {
            sdcardView.setBackgroundResource(R.drawable.not_sdcard);
        }
    }

    private void initBattery(){ //获取电池图标
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Battery intents give level out of scale. With level 37 and scale 50, the
                // percentage is 37*100/50 = 74.
                int current = intent.getIntExtra("level", -1);// 获得当前电量
                int total = intent.getIntExtra("scale", -1);// 获得总电量

                int status = intent.getIntExtra("status", -1); // 接收电池是否在充电的状态
                // A missing extra (-1) or a zero scale skips the update, which avoids division by
                // zero and keeps level at its last value.
                if(current >= 0 && total > 0) {
                    level = (current * 100) / total;
                }
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:// 充电
                        // Charging buckets map the percentage to seven images; 74 falls in the
                        // range above 67 up to 84 and picks power5. A level of exactly 100 matches
                        // no branch and keeps the current image.
                        if(level >= 0 && level <=6 ) {
                            batteryView.setBackgroundResource(R.drawable.power);
                        }else if(level >6 && level <=15 ){
                            batteryView.setBackgroundResource(R.drawable.power1);
                        }else if(level >15 && level <=33 ){
                            batteryView.setBackgroundResource(R.drawable.power2);
                        }else if(level >33 && level <=50 ){
                            batteryView.setBackgroundResource(R.drawable.power3);
                        }else if(level >50 && level <=67 ){
                            batteryView.setBackgroundResource(R.drawable.power4);
                        }else if(level >67 && level <=84 ){
                            batteryView.setBackgroundResource(R.drawable.power5);
                        }else if(level >84 && level <100 ){
                            batteryView.setBackgroundResource(R.drawable.power6);
                        }
                        // Calling stop and then start restarts the animation on the new
                        // background. If the drawable is not an AnimationDrawable, the cast throws
                        // and the exception is ignored.
                        try {
                            AnimationDrawable animationDrawable = (AnimationDrawable) batteryView
                                    .getBackground();
                            animationDrawable.stop();
                            animationDrawable.start();
                        }catch(Exception e) {

                        }
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        // Discharging and not-charging share eight static images: 74 falls above
                        // 71 up to 85 and shows stat_sys_battery_71, while 100 has its own image.
                        if(level >= 0 && level <=15 ) {
                            batteryView.setBackgroundResource(R.drawable.stat_sys_battery_0);
                        } else if(level >15 && level <=28 ){
                            batteryView.setBackgroundResource(R.drawable.stat_sys_battery_15);
                        }else if(level >28 && level <=43 ){
                            batteryView.setBackgroundResource(R.drawable.stat_sys_battery_28);
                        }else if(level >43 && level <=57 ){
                            batteryView.setBackgroundResource(R.drawable.stat_sys_battery_43);
                        }else if(level >57 && level <=71 ){
                            batteryView.setBackgroundResource(R.drawable.stat_sys_battery_57);
                        }else if(level >71 && level <=85 ){
                            batteryView.setBackgroundResource(R.drawable.stat_sys_battery_71);
                        }else if(level >85 && level <100 ){
                            batteryView.setBackgroundResource(R.drawable.stat_sys_battery_85);
                        }else if(level == 100){
                            batteryView.setBackgroundResource(R.drawable.stat_sys_battery_100);
                        }

                        break;
                    // Full status ignores level and shows the full image.
                    case BatteryManager.BATTERY_STATUS_FULL:  //电池存满电状态
                        batteryView.setBackgroundResource(R.drawable.stat_sys_battery_100);
                        break;

                }

            }
        };
        intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Registered by the constructor for the media actions. It maps removed and eject to the
     * no-card icon, and unmounted or mounted to the card-present icon. A bad-removal intent
     * matches none of the checks and leaves the icon unchanged.
     */
    public class SDCARDBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null action throws here and is swallowed by the catch, leaving the icon as it
                // was.
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_MEDIA_REMOVED)) { // sd卡被移除
                    sdcardView.setBackgroundResource(R.drawable.not_sdcard);
                }

                if (action.equals(Intent.ACTION_MEDIA_EJECT)
                    && !action.equals(Intent.ACTION_MEDIA_REMOVED)) { // sd卡存在，但还没有挂载（弹出状态）
                    sdcardView.setBackgroundResource(R.drawable.not_sdcard);
                }

                if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) { // sd卡存在，但还没有挂载(未安装状态)
                    sdcardView.setBackgroundResource(R.drawable.sdcard_in);
                }

                if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) { // sd卡已经挂载
                    sdcardView.setBackgroundResource(R.drawable.sdcard_in);
                }
            } catch(Exception e){

            }
        }
    }

    private void initNetWork(){ // 获取网络图标
        connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the starting icon from the active network before any broadcast arrives. An
        // available network of any type shows the ethernet-established image.
        info = connMgr.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_established);
        } else {
            netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_error);
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each connectivity change redraws through updateTitle. Only inside the
                // com.mireren.sys.setting package does it also send the DHCP broadcast and, for
                // two-port devices on ethernet, read each port's property through getProp, where
                // "1" means linked.
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    Log.d("mark","网络状态已经改变");
                    System.out.println("单网口连接----");
                    updateTitle();
                    if ("com.mireren.sys.setting".equals(context.getPackageName())){
                        onDHCP();
                        if (isMutilNetWork){
                            if (isConnectingToInternet() == ConnectivityManager.TYPE_ETHERNET){
                                String status = getProp("wlt.ethernet.p0");
                                String status2 = getProp("wlt.ethernet.p1");
                                if ("1".equals(status)){
                                    netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_established1);
                                } else {
                                    netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_error1);
                                }

                                if ("1".equals(status2)){
                                    netConnect2.setBackgroundResource(R.drawable.stat_sys_ethernet_established2);
                                } else {
                                    netConnect2.setBackgroundResource(R.drawable.stat_sys_ethernet_error2);
                                }
                            }
                        }
                    }
                }
                // RSSI is in dBm and is drawn only while on wifi: -45 shows wifi, -60 wifi3, -80
                // wifi2 and -95 wifi1.
                if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
                    if (isConnectingToInternet() == ConnectivityManager.TYPE_WIFI){
                        wifiInfo = wifimanager.getConnectionInfo();
                        int rssi = wifiInfo.getRssi();
                        System.out.println("-------------toast=" + rssi);
                        if (rssi > -50 ) {
                            netConnect.setBackgroundResource(R.drawable.wifi);
                        } else if (rssi > -70 && rssi <= -50) {
                            netConnect.setBackgroundResource(R.drawable.wifi3);
                        } else if (rssi <= -70 && rssi > -90) {
                            netConnect.setBackgroundResource(R.drawable.wifi2);
                        } else if (rssi <= -90) {
                            netConnect.setBackgroundResource(R.drawable.wifi1);
                        }
                    }
                }
                // A missing "_count" extra is reported as 0.
                if (intent.getAction().equals(NEWUPATE)){
                    if (onUpate!=null) {
                        onUpate.updateCount(intent.getIntExtra("_count", 0));
                    }
                }
            }
        };
    }
    private void updateTitle() {
        // The status listener only ever gets true from here; a disconnect is reported only through
        // onConnectState(-1).
        int type = isConnectingToInternet();
        switch (type) {
            case ConnectivityManager.TYPE_ETHERNET:
                // On two-port devices the ethernet icons are left to NetWork2BroadcastReceiver and
                // onReflushNet, but onConnectState still fires.
                if (!isMutilNetWork) {
                    netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_established);
                    if (netWorkStatueListener != null) {
                        netWorkStatueListener.getNetWorkStatue(true);
                    }
                }
                if (onUpate != null) {
                    onUpate.onConnectState(ConnectivityManager.TYPE_ETHERNET);
                }
                break;
            case ConnectivityManager.TYPE_WIFI:
                netConnect.setBackgroundResource(R.drawable.wifi);
                if (netWorkStatueListener != null) {
                    netWorkStatueListener.getNetWorkStatue(true);
                }
                // Wifi replaces the two-port display, so the second port icon is hidden.
                if (isMutilNetWork) {
                    netConnect2.setVisibility(View.GONE);
                }
                break;
            default:
                if (onUpate != null) {
                    onUpate.onConnectState(-1);
                }
                // With no connection, two-port devices show errors on both port icons. The second
                // one is made visible only below API 24, as in handlerNetWord2.
                if (isMutilNetWork) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                        netConnect2.setVisibility(View.VISIBLE);
                    }
                    netConnect2.setBackgroundResource(R.drawable.stat_sys_ethernet_error2);
                    netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_error1);
                } else {
                    netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_error);
                }
        }
    }
    /**
     * Returns ConnectivityManager.TYPE_WIFI or TYPE_ETHERNET for a connected active network. It
     * returns -1 when there is no service, no active network, a network not yet connected, or any
     * other type such as mobile.
     */
    public int isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            @SuppressWarnings("deprecation")
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                if (info.isConnected()) {
                    int type = info.getType();
                    switch (type) {
                        case ConnectivityManager.TYPE_WIFI:
                            return ConnectivityManager.TYPE_WIFI;
                        case ConnectivityManager.TYPE_ETHERNET:
                            return ConnectivityManager.TYPE_ETHERNET;
                        default:
                            return -1;
                    }
                }
            }
            System.out.println("网络错误");
            return -1;
        }
        return -1;
    }
    /**
     * Gives the same result as the instance method, but also updates the static isNetwork and
     * culNetWorkState so other code can read the last state. Any exception yields -1.
     */
    public static int isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = null;
        try {
            connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                @SuppressWarnings("deprecation")
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null) {
                    if (info.isConnected()) {
                        int type = info.getType();
                        switch (type) {
                            case ConnectivityManager.TYPE_WIFI:
                                culNetWorkState = ConnectivityManager.TYPE_WIFI;
                                isNetwork = true;
                                return ConnectivityManager.TYPE_WIFI;
                            case ConnectivityManager.TYPE_ETHERNET:
                                isNetwork = true;
                                culNetWorkState = ConnectivityManager.TYPE_ETHERNET;
                                return ConnectivityManager.TYPE_ETHERNET;
                            default:
                                isNetwork = false;
                                return -1;
                        }
                    }
                }
                // Reached when the network is missing or not connected; it falls through to the
                // final return of -1.
                System.out.println("网络错误");
                isNetwork = false;
            } else {
                isNetwork = false;
                return -1;
            }
        } catch (Exception e) {
            isNetwork = false;
            return -1;
        }
        return -1;
    }

    /**
     * Stores the listener in the static field, so it receives calls from the updateTitle of any
     * HeadView instance.
     */
    public void setNetWorkStatueListener(NetWorkStatueListener netWorkStatueListener) {
        HeadView.netWorkStatueListener = netWorkStatueListener;
    }

    public interface NetWorkStatueListener {
        void getNetWorkStatue(boolean isConnect);
    }

    public View getView(Context ctx, RelativeLayout layout) {
        // Inflating with a null root ignores the layout's own root layout parameters. addView then
        // attaches the view with the RelativeLayout's defaults.
        View view = LayoutInflater.from(ctx).inflate(R.layout.titleview, null);
        layout.addView(view);
        return view;
    }

    /**
     * Both overloads set the icon and the title text. They rely on init having run, which the
     * constructor does.
     */
    public void setTitle(int id,String letter ){
        titleView.setImageResource(id);
        titleNameTextView.setText(letter);
    }
    public void setTitle(int id,int textId ){
        titleView.setImageResource(id);
        titleNameTextView.setText(textId);
    }

    /**
     * Hides every status icon and the clock, leaving the title and the exit button visible.
     */
    public void onHideView() {
        now_time.setVisibility(View.GONE);
        sdcardView.setVisibility(View.GONE);
        batteryView.setVisibility(View.GONE);
        netConnect.setVisibility(View.GONE);
        netConnect2.setVisibility(View.GONE);
    }

    /**
     * Sent from mReceiver only when running in the com.mireren.sys.setting package, once per
     * connectivity change.
     */
    protected void onDHCP() {
        context.sendBroadcast(new Intent("com.mireren.dhcp.statue"));
    }

    /**
     * Handles the custom ethernet-changed broadcast for two-port devices. The status0 and status1
     * string extras give each port's link state, with "1" meaning linked. Any other value,
     * including a missing extra, shows the error icon.
     */
    class NetWork2BroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String status0 = intent.getStringExtra("status0");
            String status1 = intent.getStringExtra("status1");
            System.out.println("status0:" + status0 + " " + status1);
            if ("1".equals(status0)) {
                netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_established1);
            } else {
                netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_error1);
            }

            if ("1".equals(status1)) {
                netConnect2.setBackgroundResource(R.drawable.stat_sys_ethernet_established2);
            } else {
                netConnect2.setBackgroundResource(R.drawable.stat_sys_ethernet_error2);
            }
        }

    }
    /**
     * Runs a process chosen by Build.TYPE and feeds it a getprop command followed by exit on
     * standard input. It returns all output lines joined without separators. On failure it returns
     * whatever was read, possibly an empty string, and the process is destroyed in finally either
     * way.
     */
    public static String getProp(String key) {
        Runtime runtime = Runtime.getRuntime();
        Process proc = null;
        StringBuilder result = new StringBuilder();
        try {
            if (android.os.Build.TYPE.equals("user")) {
                proc = runtime.exec("deadbeef");
            } else {
                proc = runtime.exec("su");
            }
            DataOutputStream out = new DataOutputStream(proc.getOutputStream());
            out.writeBytes("getprop " + key + "\n");
            // Sending exit lets the process end after answering, so the read loop below can reach
            // end of stream.
            out.writeBytes("exit\n");
            out.flush();
            InputStream in = proc.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    in));
            String read = null;
            while ((read = reader.readLine()) != null) {
                result.append(read);
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (proc != null) {
                proc.destroy();
            }
        }
        return result.toString();
    }

    public void onReflushNet() {
        // Returns early on wifi, so the signal icon drawn by mReceiver stays. Otherwise two-port
        // devices take their icons from the port properties, and others from the connection type.
        int type = isConnectingToInternet();
        if (type == ConnectivityManager.TYPE_WIFI) return;
        if (isMutilNetWork){
            if ("1".equals(CommonUtil.getInstance().getProperty("wlt.ethernet.p0", null))) {
                netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_established1);
            } else {
                netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_error1);
            }

            if ("1".equals(CommonUtil.getInstance().getProperty("wlt.ethernet.p1", null))) {
                netConnect2.setBackgroundResource(R.drawable.stat_sys_ethernet_established2);
            } else {
                netConnect2.setBackgroundResource(R.drawable.stat_sys_ethernet_error2);
            }
        } else {
            // Here type is either -1 or ethernet: -1 gives the error icon and ethernet the
            // established one.
            if (type == -1) {
                netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_error);
            } else {
                netConnect.setBackgroundResource(R.drawable.stat_sys_ethernet_established);
            }
        }
    }

    public interface OnExitClickListener {
        void onClick();
    }
}
