package com.org.wlt.appsphoto;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.minonex.desck.data.GetDeskDate;

/**
 * Desktop helpers: the device values the desktop shares and its background.
 */
public class Tools {
    private static Tools mTools = null;

    public static Tools getInstance() {
        if (mTools == null) {
            mTools = new Tools();
        }
        return mTools;
    }

    /**
     * Id names the ConfigDataShare row to read. The tests use row "4" as the device id.
     */
    public static String getDeskDate(Context context, int id) {
        return GetDeskDate.getDeskDate(context, id);
    }

    /** Puts the device's background (its wallpaper) behind the given view of a translucent screen. */
    public void setBround(View view, ContentResolver resolver, Context context) {
        try {
            // peekDrawable gives null when no wallpaper is available. The view then keeps its
            // background. Any failure is only logged.
            Drawable wallpaper = WallpaperManager.getInstance(context).peekDrawable();
            if (wallpaper != null) {
                view.setBackground(wallpaper);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
