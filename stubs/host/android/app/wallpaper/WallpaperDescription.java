/*
 * Host fix, not the program's code: Robolectric 4.18.1's wallpaper shadow names this class of
 * Android 16 in its method signatures, and the SDK 35 android-all it runs here lacks it, so
 * WallpaperManager could not load. This empty class lets it load.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
