/*
 * Covers what a drawing keeps across pauses and a full restart, how the app reacts to a long stop,
 * leaving by back presses and the exit dialog, the reward-gated full screen, and the scrolling,
 * collapsible tool bar. Each test calls start itself, so tests that need static fields of n set
 * them before the activity exists. Timed behaviour is driven by wait, which moves the paused main
 * looper's clock; the back-press test uses a real sleep instead.
 */
package com.synovia.handdrawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.c_2;
import com.google.android.gms.ads.formats.g;
import com.google.android.gms.ads.n;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

/** Pauses, leaving, the ads and the tool bar. */
public class LifecycleTest extends AppTest {
    private static void wait(Duration duration) {
        // Moves the looper clock forward by the duration and runs each task that comes due along
        // the way.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private File cache(String name) {
        // Names a file in the activity's cache folder, where the pause checks look for the saved
        // strokes and background.
        return new File(activity.getCacheDir(), name);
    }

    @Test
    public void keepsTheDrawingOverAPause() throws Exception {
        start();
        // A straight stroke and a bent one through (150, 300) are drawn, and a green 40 x 40
        // picture is set as the background. Two pause cycles then save them, since the picker's
        // own pause writes nothing.
        stroke(50, 100, 250, 100);
        touch(MotionEvent.ACTION_DOWN, 50, 200);
        touch(MotionEvent.ACTION_MOVE, 150, 300);
        touch(MotionEvent.ACTION_MOVE, 250, 200);
        touch(MotionEvent.ACTION_UP, 250, 200);
        Bitmap green = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        click(R.id.btn_gallery);
        pickBackground(image(green, Bitmap.CompressFormat.PNG));
        controller.pause().resume();
        controller.pause().stop().destroy();

        // A fresh activity from the launcher must read both strokes and the background back from
        // the cache, and undo must be enabled again.
        start();
        assertEquals(2, canvas.paths.size());
        assertEquals(Color.BLACK, pixel(150, 100));
        // The curve comes back as a curve.
        assertEquals(Color.BLACK, pixel(100, 250));
        assertEquals(Color.GREEN, pixel(150, 200));
        assertTrue(activity.findViewById(R.id.btn_undo).isEnabled());
    }

    @Test
    public void aPauseWritesOnlyWhatChanged() throws Exception {
        start();
        stroke(50, 100, 250, 100);
        click(R.id.btn_gallery);
        pickBackground(image(Bitmap.createBitmap(40, 40, Bitmap.Config.RGB_565), Bitmap.CompressFormat.PNG));
        // The picker's own pause saves nothing.
        controller.pause();
        assertFalse(cache("temp_paths.txt").exists());
        // The next pause after a resume writes both the strokes and the background.
        controller.resume().pause();
        assertTrue(cache("temp_paths.txt").exists());
        assertTrue(cache("temp_bg.png").exists());
        // An unchanged background is not written again.
        cache("temp_bg.png").delete();
        controller.resume().pause();
        assertFalse(cache("temp_bg.png").exists());
        controller.resume();
        // Undoing the only stroke and then pausing leaves no strokes file behind.
        click(R.id.btn_undo);
        controller.pause();
        assertFalse(cache("temp_paths.txt").exists());
    }

    @Test
    public void aLongPauseResetsTheBarAndTheAds() throws Exception {
        start();
        click(R.id.btn_expand);
        // The bar is hidden first. A stop of 119 minutes keeps it hidden and adds no dialog, while
        // a stop of 120 minutes shows the bar and the banner again.
        wait(Duration.ofSeconds(1));
        assertEquals(View.GONE, visibility(R.id.vi_navigation_bar));
        controller.pause().stop();
        wait(Duration.ofMinutes(119));
        controller.restart().resume();
        idle();
        assertEquals(View.GONE, visibility(R.id.vi_navigation_bar));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        controller.pause().stop();
        wait(Duration.ofMinutes(120));
        controller.restart().resume();
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.vi_navigation_bar));
        assertEquals(View.VISIBLE, visibility(R.id.banner_ad));
        // The interstitial is asked for again, behind the loading dialog.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void leavesByBackTwiceAndTheExitDialog() throws Exception {
        start();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.finish), ShadowToast.getTextOfLatestToast());
        // A real sleep of 3.2 seconds comes between the first press, which only shows a toast, and
        // the second, which opens the exit dialog.
        Thread.sleep(3200);
        activity.onBackPressed();
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Pressing back with the dialog open leaves it open; the stay button closes it, and the
        // activity goes on running.
        activity.onBackPressed();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnStayApp).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        // Two quick presses open the dialog again, and the exit button finishes the activity.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        // With no fill the dialog stops waiting for its ad.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.progressBar).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExitApp).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theExitDialogShowsItsAd() throws Exception {
        // The ad placed in n.nativeAd before start fills the exit dialog's placeholder with its
        // headline, body and call-to-action texts.
        c_2.b_2 icon = new c_2.b_2(new ColorDrawable(Color.RED));
        n.nativeAd = new g("Headline", "Body", "Install", icon, Collections.singletonList(icon), null, 4.5, "Store");
        start();
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        FrameLayout placeholder = ShadowDialog.getLatestDialog().findViewById(R.id.fl_adplaceholder);
        assertEquals("Headline", ((TextView) placeholder.findViewById(R.id.appinstall_headline)).getText().toString());
        assertEquals("Body", ((TextView) placeholder.findViewById(R.id.appinstall_body)).getText().toString());
        assertEquals("Install", ((TextView) placeholder.findViewById(R.id.appinstall_call_to_action)).getText().toString());
    }

    @Test
    public void withoutARewardFullScreenIsOffered() throws Exception {
        start();
        click(R.id.btn_fullscreen);
        // With n.fill left false, confirming full screen gives the failure toast, keeps the
        // banner, and leaves the private rewardRetryCount at 3.
        ok();
        assertEquals(activity.getString(R.string.toast_rewarded_load_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(R.id.banner_ad));
        Field retries = MainActivity.class.getDeclaredField("rewardRetryCount");
        retries.setAccessible(true);
        assertEquals(3, retries.getInt(activity));
    }

    @Test
    public void theRewardUnlocksFullScreen() throws Exception {
        // With n.fill true the reward comes through: the expand button appears, and a second later
        // the banner and the bar are hidden. Expand brings the bar back, and full screen again
        // brings the banner back.
        n.fill = true;
        start();
        click(R.id.btn_fullscreen);
        ok();
        assertEquals(View.VISIBLE, visibility(R.id.btn_expand));
        wait(Duration.ofSeconds(1));
        assertEquals(View.GONE, visibility(R.id.banner_ad));
        assertEquals(View.GONE, visibility(R.id.vi_navigation_bar));
        click(R.id.btn_expand);
        wait(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, visibility(R.id.vi_navigation_bar));
        click(R.id.btn_fullscreen);
        wait(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, visibility(R.id.banner_ad));
    }

    @Test
    public void theToolBarHidesAndScrolls() throws Exception {
        start();
        // At the left end only the right arrow shows; after scrolling to 10000, only the left
        // arrow shows.
        assertEquals(View.GONE, visibility(R.id.iv_arrow_left));
        assertEquals(View.VISIBLE, visibility(R.id.iv_arrow_right));
        MyHorizontalScrollView row = activity.findViewById(R.id.navi_scrollview);
        row.scrollTo(10000, 0);
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.iv_arrow_left));
        assertEquals(View.GONE, visibility(R.id.iv_arrow_right));

        // Each tap of the expand button toggles the bar, checked after a second of looper time.
        click(R.id.btn_expand);
        wait(Duration.ofSeconds(1));
        assertEquals(View.GONE, visibility(R.id.vi_navigation_bar));
        click(R.id.btn_expand);
        wait(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, visibility(R.id.vi_navigation_bar));
    }
}
