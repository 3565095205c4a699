/*
 * Stand-in for the handheld device the program runs on, under Robolectric: named in
 * src/test/resources/robolectric.properties, so every test and the start get it. It connects the
 * device to an Ethernet network and starts the stand-in server (StandInServer). That the device is
 * a user build comes from UserBuild.
 */
package standin;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

public class DeviceApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        NetworkInfo ethernet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ethernet);
        try {
            StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server: " + e, e);
        }
    }
}
