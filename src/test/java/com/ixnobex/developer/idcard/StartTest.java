/*
 * Checks the start path in one test. The splash, advanced by its own length on the main looper,
 * must start MainActivity and finish. MainActivity must open on tab index 2 with layoutDis shown.
 * Clicking the first tab must then open the navigation drawer, whose menu list holds 15 rows,
 * while the current tab stays at 2.
 */
package com.ixnobex.developer.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.TabHost;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashHandsOverToHomeTabAndMenuTabOpensDrawer() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, StartApp.launcherIntent()).setup().get();
        // Lets the splash's scheduled hand-over run by moving the looper clock forward by
        // SPLASH_LENGTH milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.SPLASH_LENGTH));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Fails unless the splash called finish during the hand-over.
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        MainLooper.idleUntil(() -> false, 200);
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Index 2 is the third tab, so the app opens there rather than on the first.
        assertEquals(2, tabs.getCurrentTab());
        assertTrue(main.findViewById(R.id.layoutDis).isShown());

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // The first tab's button is expected to open the drawer; the check at the end that the
        // current tab is still 2 shows this tab acts as a menu button, not a page switch.
        tabs.getTabWidget().getChildAt(0).performClick();
        // the drawer slides as it is drawn (computeScroll), and Robolectric draws nothing by itself
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Each poll draws the whole window into the canvas, which moves the drawer a step, then
        // asks whether it is open.
        MainLooper.idleUntil(() -> {
            main.getWindow().getDecorView().draw(canvas);
            return drawer.isDrawerOpen(Gravity.START);
        }, 3000);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.menu_list);
        // Counted from the adapter, so rows not yet laid out on screen still count toward the 15.
        assertEquals(15, rows.getAdapter().getItemCount());
        assertEquals(2, tabs.getCurrentTab());
    }
}
