/*
 * The device's build type under Robolectric, whose own build properties name none ("unknown"):
 * this shadow answers "user" for ro.build.type, so Build.TYPE is "user" from the start and after
 * every reset, and the code's privileged commands go to the deadbeef stand-in, never to su. Named
 * in src/test/resources/robolectric.properties.
 */
package standin;

import android.os.SystemProperties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;

@Implements(value = SystemProperties.class, isInAndroidSdk = false)
public class UserBuild extends ShadowSystemProperties {

    @Implementation
    protected static String native_get(String key, String def) {
        // Fixed "user" for ro.build.type; Robolectric answers other keys.
        return "ro.build.type".equals(key) ? "user" : ShadowSystemProperties.native_get(key, def);
    }
}
