/*
 * Drives the app's start path under Robolectric with native graphics, as a runnable start command
 * rather than a check, since it asserts nothing. The backend comes up first. SplashActivity is
 * built from launcherIntent(), and the main looper's clock is advanced by the splash's own length.
 * MainActivity is then built from whatever Intent the splash started. The decor view's text is
 * printed by print, and the view is rendered into a bitmap. launcherIntent is shared with
 * StartTest so both start the same way.
 */
package com.ixnobex.developer.idcard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the stand-in backend, launches SplashActivity from a launcher intent, as the host does, lets it hand
 * over to MainActivity, prints what the screen shows and saves a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Done first, so the backend is up before any activity is created.
        InProcessBackend.ensureStarted();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        // Moves the main looper's clock forward by SPLASH_LENGTH, read as milliseconds, so work
        // the splash scheduled within that time runs now; without this, getNextStartedActivity
        // below would have nothing to return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.SPLASH_LENGTH));
        // The Intent the splash passed to startActivity is reused, so MainActivity gets its
        // component and extras; visible() attaches the window so its views can be shown and drawn.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().visible().get();
        MainLooper.idleUntil(() -> false, 2000);
        View screen = main.getWindow().getDecorView();
        System.out.println("Screen of " + main.getLocalClassName() + ":");
        print(screen);
        // Measured and laid out by hand at exactly 480 by 800 pixels to match the bitmap, because
        // draw uses the sizes from the last layout.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // A relative path resolves against the working directory; if the target folder does not
        // exist, FileOutputStream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * The explicit class name resolves straight to SplashActivity, while ACTION_MAIN with
     * CATEGORY_LAUNCHER matches what a home screen sends.
     */
    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.ixnobex.developer.idcard", SplashActivity.class.getName());
    }

    /**
     * Depth-first walk in child order that prints each TextView with non-empty text; buttons are
     * TextViews too, so their labels print. A view that is not VISIBLE is skipped together with
     * everything under it.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
