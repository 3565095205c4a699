/*
 * Holds constant lookup data: brand strings compared against Build.BRAND elsewhere, and two string
 * arrays, one of HTML page paths and one of application package names. The comment above the
 * package array ties its entries to the page array by position. Nothing here is computed; every
 * member is a public static final constant.
 */
package com.org.wlt.appsphoto;

public class Contenst {
    
    /**
     * Brand string value; RK is its leading part, so a brand starting with this value also passes
     * a startsWith(RK) check.
     */
    public static final String K3 = "Wlt-K3";
    /**
     * Shares the "Wlt-" start with the other two values but does not begin with "Wlt-K", so
     * startsWith(RK) is false for a brand starting with it.
     */
    public static final String A64 = "Wlt-A6";
    /**
     * Prefix that IpSetting tests with Build.BRAND.startsWith to choose the Settings.System and
     * root-shell paths before Android 7.0; because the test is a prefix match, brands such as
     * Wlt-K3 match too.
     */
    public static final String RK = "Wlt-K";



    /**
     * Relative page paths, each a folder followed by an HTML file of the same name; index 0, for
     * example, is okvideo/okvideo.html. The comment on AllPackName says its order follows this
     * array, so inserting or reordering an entry here changes which package name lines up with
     * each page unless both arrays change at the same index. The trailing comma before the closing
     * brace is legal Java and adds no element.
     */
    public static final String[] _path = {

            "okvideo/okvideo.html",
            "ipdiscover/ipdiscover.html",
            "onvif/onvif.html",
            "ipctest/ipctest.html",
            "hdmii/hdmii.html",
            "tvout/tvout.html",
            "cvi/cvi.html",
            "ahd/ahd.html",
            "videomonitor/videomonitor.html",
            "tvi/tvi.html",
            "sdi/sdi.html",
            "tdr/tdr.html",
            "reticlesort/reticlesort.html",
            "linefinder/linefinder.html",
            "fastipdiscover/fastipdiscover.html",
            "ping/ping.html",
            "ipscan/ipscan.html",
            "bwtest/bwtest.html",
            "dhcp/dhcp.html",
            "linklisten/linklisten.html",
            "portblink/portblink.html",
            "traceroute/traceroute.html",
            "poepu/poepu.html",
            "poe/poe.html",
            "redlight/redlight.html",
            "lightunit/lightunit.html",
            "recorder/recorder.html",
            "musicplayer/musicplayer.html",
            "videoplayer/videoplayer.html",
            "calc/calc.html",
            "serialtool/serialtool.html",
            "nodepad/nodepad.html",
            "flashlight/flashlight.html",
            "gb28181/gb28181.html",
            "dhtool/dhtool.html",
            "hktool/hktool.html",
            "rtsp/rtsp.html",
            "universal/universal.html",
            "localupgrade/localupgrade.html",
            "sysconfig/sysconfig.html",
            "theme/theme.html",
            "rj45cabletdr/rj45cabletdr.html",
            "jobs/jobs.html",
            "onvifserver/onvifserver.html",
            "dianlevel/dianlevel.html",
            "12v/12v.html",
            "tdr2/tdr2.html",
            "bnc/bnc.html",
            "multiple/multiple.html",
            "graderelic/graderelic.html",
            "ipctestpro/ipctestpro.html",
            "nettoolpro/nettoolpro.html",
            "autohd/autohd.html",
            "24v/24v.html",
            "Wifianalyzer/Wifianalyzer.html",

    };

    /**
     * 对应的APK包名,顺序要对应path中的
     */

    public static final String[] AllPackName = {

            "com.mireren.ipdiscoryvideo",     //手持IP视频浏览
            "com.mireren.ipexploration",      //IP探索
            "com.mireren.onviftooljs",        //ONVIF枪
            "com.mireren.privateIPView",      //私协议IP枪视频查看
            "com.mireren.hdmi",               //HDMI视频查看
            "com.mireren.demo",               //TVOUT
            "com.mireren.cvi",
            "com.mireren.ahd",
            "com.mireren.cvbs",
            "com.mireren.tvi",
            "com.mireren.sdi",
            "com.mireren.tdrbreak",
            "com.mireren.wangxiantest",
            "com.mireren.xunxianqi",
            "com.mireren.kipexploration",
            "net1",                       //ping
            "net2",                       //ip扫描
            "net3",                       //带宽测试
            "net4",                       //DHCP服务枪
            "net5",                       //网线络断监听
            "net6",                       //网口闪断工具
            "net7",                       //网络路由跟踪
            "com.mireren.power12",
            "com.mireren.poe",
            "com.mireren.vfl",
            "com.mireren.guanggonglvji",
            "com.mireren.audiorecorder",
            "com.mireren.newmusicplayer",     //本地音频播放
            "com.mireren.videoplay",
            "com.android.calculator2",

            "com.mireren.serialport",
            "com.mireren.notepad",
            "com.mireren.shoudiantong",
            "com.mireren.skgserver",
            "com.mireren.dhplayer",           //大华播放
            "com.mireren.hkplayer",
            "com.mireren.rtspplayer",
            "com.mireren.wanyongbiao",
            "com.mireren.czm.applicationcenter",  //应用中心
            "com.mireren.sys.setting",            //系统设置
            "com.mireren.czm.themes",             //主题管理
            "com.mireren.tdrwangxian",            //专业网线测试
            "com.mireren.joblist",                //任务列表
            "com.mireren.onvifserver",            //ONVIF测试工具
            "com.mireren.dianlevel",              //电量显示工具
            "com.mireren.voltagetest",            //十路电压检测
            "com.mireren.tdrnew",                 //电缆测试工具
            "com.mireren.cable" ,
            "com.mireren.onvifpreview" ,          //ONVIF浏览工具
            "com.mireren.linkmonitor" ,           //网络通路监视工具

    };


}
