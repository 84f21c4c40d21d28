/*
 * Base of the app's Robolectric tests. start launches whatever activity the manifest names as
 * launcher and keeps its controller, activity and canvas view in fields. The helpers drive that
 * state through clicks, popup-menu picks, dialog buttons, touches and picker results. Helpers that
 * send input finish by idling the main looper, so work they post has run before the caller
 * asserts. Subclasses call start before any helper that uses activity or canvas, and reset clears
 * static state after each test.
 */
package com.synovia.handdrawing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuAdapter;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.n;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

/** Starts the app as Android does (the manifest's launcher activity, through BaseApplication) and drives it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<? extends Activity> controller;
    protected MainActivity activity;
    protected CanvasView canvas;

    protected MainActivity start() throws ClassNotFoundException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded by name from the launch intent, and setup() takes it through create,
        // start and resume; the cast below requires that launcher to be a MainActivity.
        controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        activity = (MainActivity) controller.get();
        canvas = activity.findViewById(R.id.my_canvas);
        idle();
        return activity;
    }

    @After
    public void reset() throws ReflectiveOperationException {
        // Static fields of n go back to false and null so a value one test sets does not carry
        // into the next.
        n.fill = false;
        n.nativeAd = null;
        // FileProvider keeps its roots for the JVM's life, and each test has its own data folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    protected static void idle() {
        // Runs every task already due on the paused main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Chooses an item of the popup menu shown last. */
    protected static void pick(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    /** Chooses an item of the main (more) menu as a tap on its row does; false when it is not listed. */
    protected boolean mainMenu(int itemId) {
        click(R.id.btn_more);
        // The more button's menu shows as a popup window whose content is a ListView over a
        // MenuAdapter; rows are clicked by position, so the loop looks for the row that holds the
        // item id.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        MenuAdapter adapter = (MenuAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getItemId() == itemId) {
                list.performItemClick(null, i, 0);
                idle();
                return true;
            }
        }
        return false;
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected void touch(int action, float x, float y) {
        // Each event has one pointer, uses the current uptime as both its down time and its event
        // time, and goes straight to the canvas view.
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    /**
     * Sends a down, a move to the midpoint, a move to the end, and an up there; for (100,100) to
     * (200,100) the moves fall at (150,100) and (200,100). Equal end points give four events on
     * one spot, which the tests use to make dots.
     */
    protected void stroke(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    protected int pixel(int x, int y) {
        // Reads the canvas view's bitmap, so x and y are bitmap pixels.
        return canvas.getBitmap().getPixel(x, y);
    }

    /** Writes a picture to a file, as a gallery would hold it. */
    protected static File image(Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        File file = File.createTempFile("picture", ".img");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /** Returns the file as the picture picker's result. */
    protected void pickBackground(File file) {
        pickBackground(Uri.fromFile(file));
    }

    protected void pickBackground(Uri picture) {
        // The result is matched to the request the activity last started for a result, so
        // something, such as the gallery button, must have opened the picker first.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
    }
}
