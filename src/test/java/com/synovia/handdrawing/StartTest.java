/*
 * Starts the app through the inherited start() and checks, with Robolectric shadows, the drawing
 * screen's first state and the analytics screen view it reports. The first test also renders the
 * window into a bitmap and saves it as a PNG under target, so the screen can be looked at after a
 * run.
 */
package com.synovia.handdrawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The app's start and its screen view; it also writes target/screen.png of the drawing screen. */
public class StartTest extends AppTest {
    @Test
    public void opensTheDrawingScreen() throws Exception {
        start();
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out with a non-zero size, since createBitmap rejects
        // a zero width or height.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The target directory must already exist, because FileOutputStream does not create it;
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            // PNG is lossless, so the quality of 100 is ignored.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The pen button's background comes from the selected-pen drawable, so the pen is the
        // active tool at start.
        assertEquals(R.drawable.btn_pen_selected,
                shadowOf(activity.findViewById(R.id.btn_pen).getBackground()).getCreatedFromResId());
        GradientDrawable color = (GradientDrawable) activity.findViewById(R.id.btn_color).getBackground();
        // The colour swatch's fill starts black.
        assertEquals(Color.BLACK, color.getColor().getDefaultColor());
        // The loading dialog was shown, and the interstitial's "no fill" closed it.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.background_view).getVisibility());
    }

    @Test
    public void reportsTheScreenView() throws Exception {
        start();
        Tracker tracker = ((BaseApplication) activity.getApplication()).getTracker();
        // Both calls return the same Tracker, so the application caches a single instance.
        assertSame(tracker, ((BaseApplication) activity.getApplication()).getTracker());
        // In Analytics hit parameters, "&tid" is the tracking id and "&cd" is the screen name.
        assertEquals(activity.getString(R.string.ga_trackingId), tracker.get("&tid"));
        assertEquals("MainActivity", tracker.get("&cd"));
    }
}
