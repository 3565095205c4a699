/*
 * Reads and changes a device's Ethernet settings (static address, mode, PPPoE dial-up) by choosing
 * a back end from the Android version and the brand. Before 7.0, brands starting with Contenst.RK
 * use Settings.System keys and root shell commands, and other brands use per-field CONTENT URIs or
 * a broadcast; from 7.0 on, calls go to the single content URI. Address reads return ContentValues
 * keyed ip, mask, gate and dns, and PPPoE outcomes arrive through CallBack.
 */
package com.org.wlt.appsphoto;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;

/**
 * 设置IP地址get IP addrs
 */
public class IpSetting {
    /**
     * Settings.System keys read on pre-7.0 RK-brand devices; the flag holds 1 for a static
     * address.
     */
    public static final String ETHERNET_USE_STATIC_IP = "ethernet_use_static_ip";
    public static final String ETHERNET_STATIC_IP = "ethernet_static_ip";
    public static final String ETHERNET_STATIC_GATEWAY = "ethernet_static_gateway";
    public static final String ETHERNET_STATIC_NETMASK = "ethernet_static_netmask";
    public static final String ETHERNET_STATIC_DNS1 = "ethernet_static_dns1";
    public static final String ETHERNET_STATIC_DNS2 = "ethernet_static_dns2";
    /**
     * Instance handed out by Init; the constructor stays public, so separate instances can still
     * be created.
     */
    private static IpSetting ipSetting;
    /**
     * Base for per-field reads on pre-7.0 non-RK devices: suffixes 0 to 3 answer ip, mask, gate
     * and dns, and suffix 5 answers the mode word.
     */
    private final String CONTENT = "content://com.mireren.a64.ip/";
    /**
     * Single URI used for setIp, setDHCP and the non-static RK read, and for every read and write
     * from 7.0 on.
     */
    private static final String content = "content://com.mireren.system.set.ip";
    private static final String content1 = "content://com.mireren.system.set.pppoe";

    public IpSetting(){

    }

    public static IpSetting Init(){
        if (ipSetting == null) {
            ipSetting = new IpSetting();
        }
        return ipSetting;
    }

    /**
     * Writes ip, gate, mask and dns to the system IP provider.
     * @param data      values holding ip, gate, mask and dns
     * @param resolver  ContentResolver
     * @return true if the values were inserted
     */
    public boolean setIp(ContentValues data, ContentResolver resolver) {
        boolean res = false;

        if(resolver == null || data == null)
            return false;

        try {
            // Copies only the four address fields, so other keys in data are not sent; a missing
            // key is put as null.
            final ContentValues values = new ContentValues();
            values.put("ip", data.getAsString("ip"));
            values.put("gate", data.getAsString("gate"));
            values.put("mask", data.getAsString("mask"));
            values.put("dns", data.getAsString("dns"));

            final Uri enterpriseUri = Uri.parse(content);
            resolver.insert(enterpriseUri, values);
            // true means only that insert did not throw; the returned Uri is not checked.
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * Sends only the mode number as an update with no selection; this code does not interpret the
     * value.
     */
    public void setDHCP(ContentResolver resolver,int mode) {
        ContentValues values = new ContentValues();
        values.put("mode", mode);
        final Uri enterpriseUri = Uri.parse(content);
        resolver.update(enterpriseUri, values, null, null);
    }

    /**
     * Returns the four fields, or null when an exception occurs or, on 7.0 and later, when the
     * provider answers nothing.
     */
    public ContentValues getIpString(ContentResolver resolver) {

        try {
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                if (Build.BRAND.startsWith(Contenst.RK)) {

                    final int isStatic = Settings.System.getInt(resolver, ETHERNET_USE_STATIC_IP, 0);

                    ContentValues values = new ContentValues();
                    if (isStatic == 1) {
                        String ip = Settings.System.getString(resolver, ETHERNET_STATIC_IP);
                        String mask = Settings.System.getString(resolver, ETHERNET_STATIC_NETMASK);
                        String gate = Settings.System.getString(resolver, ETHERNET_STATIC_GATEWAY);
                        String dns = Settings.System.getString(resolver, ETHERNET_STATIC_DNS1);
                        values.put("ip", ip);
                        values.put("mask", mask);
                        values.put("gate", gate);
                        values.put("dns", dns);
                    } else {
                        final Uri enterpriseUri = Uri.parse(content);
                        // getType serves as a read channel: the provider answers with the four
                        // values in one comma-separated string.
                        String str = resolver.getType(enterpriseUri);
                        // 返回的结果为 ip,gate,mask,dns
                        if (str != null && str.length() > 0) {
                            String[] strs = str.split(",");
                            if (strs.length == 4) {
                                values.put("ip", strs[0]);
                                values.put("gate", strs[1]);
                                values.put("mask", strs[2]);
                                values.put("dns", strs[3]);
                            }
                        }
                    }
                    return values;

                } else {
                    // One getType query per field; a null answer is stored as a null value rather
                    // than skipped.
                    Uri enterpriseUri = Uri.parse(CONTENT + "0");
                    final ContentValues values = new ContentValues();
                    values.put("ip", resolver.getType(enterpriseUri));
                    enterpriseUri = Uri.parse(CONTENT + "1");
                    values.put("mask", resolver.getType(enterpriseUri));
                    enterpriseUri = Uri.parse(CONTENT + "2");
                    values.put("gate", resolver.getType(enterpriseUri));
                    enterpriseUri = Uri.parse(CONTENT + "3");
                    values.put("dns", resolver.getType(enterpriseUri));
                    return values;
                }
            } else {  // 处理7.0及7.0之后版本
                ContentValues values = new ContentValues();
                final Uri enterpriseUri = Uri.parse(content);
                String result = resolver.getType(enterpriseUri);
                System.out.println("result:" + result);
                if (result != null && result.length() > 0) {
                    String[] rs = result.split(",");
                    // From 7.0 the order is ip, mask, gate, dns, unlike the RK branch; fields
                    // beyond four are ignored and fewer than four return an empty ContentValues.
                    if(rs.length >= 4) {
                        values.put("ip", rs[0]);
                        values.put("mask", rs[1]);
                        values.put("gate", rs[2]);
                        values.put("dns", rs[3]);
                    }
                    return values;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


    /**
     * The meaning of the code depends on the path: pre-7.0 RK gives 1 for static and 0 otherwise;
     * other pre-7.0 devices give 0 for dhcp, 2 for pppoe and 1 for anything else, null included;
     * from 7.0 the integer from the provider's delete call is returned.
     */
    public int getMode(ContentResolver resolver) {

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            if (Build.BRAND.startsWith(Contenst.RK)) {
                return Settings.System.getInt(resolver, ETHERNET_USE_STATIC_IP, 0);
            }
            Uri modeUri = Uri.parse(CONTENT + "5");
            String mode = resolver.getType(modeUri);
            return !"dhcp".equals(mode) ? ("pppoe".equals(mode) ?2 : 1) : 0;
        } else {
            Uri modeUri = Uri.parse(content);
            return resolver.delete(modeUri, null, null);
        }
    }

    public void onConnectPPOE(final String userName, final String passWord, final Context context,final CallBack callBack) {

        // Null credentials report -1 at once, and nothing is sent or started.
        if (userName == null || passWord == null) {
            if (callBack != null) {
                callBack.onCallBack(-1);
            }
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final ContentValues values = new ContentValues();
            values.put("ip", "pppoe");
            values.put("username", userName);
            values.put("password", passWord);
            final Uri ipFromProvider = Uri.parse(content);
            // The callback gets 1 as soon as insert returns; the connection itself is not checked.
            context.getContentResolver().insert(ipFromProvider, values);
            if (callBack != null) {
                callBack.onCallBack(1);
            }
        } else {
            if (Build.BRAND.startsWith(Contenst.RK)) {

                // The sequence sleeps 15 seconds, so it runs on a new thread, and the callback is
                // invoked on that thread rather than the caller's.
                new Thread() {
                    @Override
                    public void run() {
                        // Stops any running pppd, then recreates an empty /sdcard/a.out; the later
                        // check treats a missing or empty file as success, so leftover content
                        // would report failure.
                        killProcess("/system/bin/pppd");
                        rootCmd("rm -r /sdcard/a.out");
                        rootCmd("touch /sdcard/a.out");
                        // Quoting keeps spaces or shell characters in the credentials inside one
                        // argument each.
                        rootCmd("ppp_con.sh eth0 " + shellQuote(userName) + " " + shellQuote(passWord));
                        try {
                            sleep(15000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        File file = new File("/sdcard/a.out");
                        // Success is judged only by a.out being absent or empty after the wait;
                        // then run.sh is started and 1 reported, otherwise -1.
                        if (!file.exists() || file.length() <= 0) {
                            rootCmd("run.sh");
                            if(callBack != null){
                                callBack.onCallBack(1);
                            }
                        } else {
                            if (callBack != null) {
                                callBack.onCallBack(-1);
                            }
                        }
                    }
                }.start();

            } else {
                // Other pre-7.0 brands pass the credentials in a broadcast and report 1 without
                // waiting for a reply.
                Intent intent = new Intent("com.mireren.network.setting.pppoe");
                intent.putExtra("userName", userName);
                intent.putExtra("passWord", passWord);
                context.sendBroadcast(intent);
                if(callBack != null){
                    callBack.onCallBack(1);
                }
            }
        }

    }

    /**
     * Wraps a value in single quotes so the shell passes it as one literal argument.
     */
    private static String shellQuote(String value) {
        // Each embedded quote closes the quoted run, adds an escaped quote and reopens it, so ab'c
        // becomes 'ab'\''c'.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Codes used in this class: 1 when a request was sent or dialing was judged successful, -1 for
     * null credentials or failed dialing.
     */
    interface CallBack {
        void onCallBack(int result);
    }

    /**
     * ppp拨号杀pid
     * @param processName
     */
    private void killProcess(String processName) {
        // Finds the pid in ps output and kills it with signal 9 through rootCmd; nothing happens
        // when there is no match.
        String pid = getPid(processName);
        System.out.println("pidName:"+pid);
        if (pid != null) {
            rootCmd("kill -9 " + pid);
        }
    }

    /**
     * Runs ps in a shell and returns the second column of the first line whose last column equals
     * processName exactly, or null when none matches or an exception occurs; the finally block
     * destroys the shell on every path.
     */
    public static String getPid(String processName) {
        Process process = null;
        DataOutputStream os;
        BufferedReader reader;

        Runtime runtime = Runtime.getRuntime();
        try {
            if (Build.TYPE.equals("user")) {
                process = runtime.exec("deadbeef");
            } else {
                process = runtime.exec("su");
            }
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("ps \n");
            os.writeBytes("exit\n");
            os.flush();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line ;
            while ((line = reader.readLine()) != null) {
                // Collapsing runs of spaces gives one token per column: "root   812  1 ...
                // /system/bin/pppd" yields msgs[1] = "812".
                String[] msgs = line.replaceAll(" {2,}", " ").split(" ");
                String name = msgs[msgs.length - 1].trim();
                if (processName.equals(name)) {
                    return msgs[1];
                }
            }
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        return null;
    }

    /**
     * Writes the command and exit to a new shell and returns without reading output or waiting for
     * it to finish; errors are only printed.
     */
    public static void rootCmd(String strCMD){
        Process process;
        DataOutputStream os;
        Runtime runtime = Runtime.getRuntime();
        try {
            if (Build.TYPE.equals("user")) {
                process = runtime.exec("deadbeef");
            } else {
                process = runtime.exec("su");
            }
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(strCMD + "\n");
            os.writeBytes("exit\n");
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
