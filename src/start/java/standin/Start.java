/*
 * The start: opens the program under Robolectric, its host here, as Android would open it from
 * the launcher (MainActivity), or MainALLActivity with -Dstart.screen=MainALLActivity (and with
 * -Dstart.checkupdate=true as the update notification opens it, on its online tab). It lets the
 * screen settle, writes target/start/<screen>.png and prints the texts that show. It asserts
 * nothing. Run it as the README says; the tests leave it out.
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireren.czm.applicationcenter.MainALLActivity;
import com.mireren.czm.applicationcenter.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Native graphics mode makes root.draw produce real pixels. The 800x480 dp landscape mdpi
 * qualifiers give an 800x480 pixel bitmap, because one dp is one pixel at mdpi.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Any value other than MainALLActivity, including a misspelling, falls back to
        // MainActivity.
        String screen = System.getProperty("start.screen", "MainActivity");
        Class<? extends Activity> type = "MainALLActivity".equals(screen) ? MainALLActivity.class : MainActivity.class;
        // Device.tearDown runs in finally, so a failed launch or capture still undoes this setup.
        Device.setUpDevice();
        try {
            // The checkupdate extra is always put. It is false unless the system property
            // start.checkupdate is true. setup() drives the activity through create, start and
            // resume to visible.
            show(screen, Robolectric.buildActivity(type, new Intent()
                    .putExtra("checkupdate", Boolean.getBoolean("start.checkupdate"))).setup().get());
        } finally {
            Device.tearDown();
        }
    }

    private static void show(String screen, Activity activity) throws Exception {
        // Forty rounds of a 100 ms real sleep plus 100 ms of main-looper time give background
        // threads about four seconds to post their results. The final idle then runs whatever is
        // due.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // The decor view is measured and laid out at the display size so that it has bounds before
        // it is drawn into the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/" + screen + ".png");
        // Creates target/start when it is missing. The path is relative to the working directory.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + screen + " (" + png.getAbsolutePath() + ")");
        printTexts(root, "");
        // Only the most recent dialog is printed, and only if it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView(), "");
        }
    }

    private static void printTexts(View view, String indent) {
        // isShown also checks the ancestors, so a hidden view drops its whole subtree. Each level
        // of nesting adds two spaces of indent.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
