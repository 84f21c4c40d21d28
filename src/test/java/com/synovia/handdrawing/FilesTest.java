/*
 * Covers saving the drawing as a PNG in a handDraw folder on external storage, opening the saved
 * files, sharing through the FileProvider or to one messenger package, and opening the store page.
 * started polls for the next started intent, idling between tries, because a worker thread may be
 * the one that starts it. Storage permission results are given by calling
 * onRequestPermissionsResult directly with request code 1.
 */
package com.synovia.handdrawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

/** Saving, the saved files, sharing and rating. */
public class FilesTest extends AppTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void open() throws Exception {
        start();
    }

    private String toast(int id) {
        return activity.getString(id);
    }

    /** The activity that the app starts next, waiting for a worker thread to start it. */
    private Intent started() throws InterruptedException {
        // Makes up to 100 tries 50 ms apart, about 5 seconds, and returns null when nothing has
        // started by then.
        for (int i = 0; i < 100; i++) {
            idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null)
                return intent;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void savesAPngAndOpensTheSavedFiles() throws Exception {
        mainMenu(R.id.main_filelist);
        // Before any save, this item shows the toast_saved_image_count toast.
        assertEquals(toast(R.string.toast_saved_image_count), ShadowToast.getTextOfLatestToast());

        stroke(50, 100, 250, 100);
        click(R.id.btn_save);
        activity.onRequestPermissionsResult(1, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(toast(R.string.no_permissions_error), ShadowToast.getTextOfLatestToast());

        // The grant goes into the shadow application first, so a later permission check by the
        // activity agrees with the reported result.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(1, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        ok();
        // Confirming with an empty name gives the enter_file_name toast and keeps the dialog open;
        // " a " is then saved as a.png, so the name is trimmed.
        assertEquals(toast(R.string.enter_file_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        ((EditText) dialog().findViewById(R.id.et_file_name)).setText(" a ");
        ok();
        assertFalse(dialog().isShowing());
        assertEquals(toast(R.string.save_success), ShadowToast.getTextOfLatestToast());
        File folder = new File(Environment.getExternalStorageDirectory(), "handDraw");
        Bitmap saved = BitmapFactory.decodeFile(new File(folder, "a.png").getPath());
        // The saved PNG has the canvas's size and holds the black stroke at (150, 100).
        assertEquals(canvas.getWidth(), saved.getWidth());
        assertEquals(canvas.getHeight(), saved.getHeight());
        assertEquals(Color.BLACK, saved.getPixel(150, 100));

        mainMenu(R.id.main_filelist);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // bucketId is the decimal hash code of the folder's lower-cased path.
        assertEquals(String.valueOf(folder.getPath().toLowerCase().hashCode()), view.getData().getQueryParameter("bucketId"));
    }

    @Test
    public void sharesThroughTheFileProvider() throws Exception {
        stroke(50, 100, 250, 100);
        mainMenu(R.id.main_share);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT; that intent's EXTRA_STREAM is a
        // content URI from the app's provider, backed by images/handDrawImage.png in the cache
        // folder.
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.synovia.handdrawing.fileprovider", uri.getAuthority());
        File shared = new File(activity.getCacheDir(), "images/handDrawImage.png");
        assertEquals(Color.BLACK, BitmapFactory.decodeFile(shared.getPath()).getPixel(150, 100));
    }

    @Test
    public void sharesToKakaoTalkInKorea() throws Exception {
        // The item is not listed under the default locale, and it is listed once the default is
        // Locale.KOREA.
        assertFalse(mainMenu(R.id.main_kakao));
        Locale.setDefault(Locale.KOREA);
        assertTrue(mainMenu(R.id.main_kakao));
        assertEquals(toast(R.string.toast_kakaotalk_install_required), ShadowToast.getTextOfLatestToast());
        // Without the target package installed the item only toasts; once the shadow package
        // manager lists that package, a SEND intent aimed at it is started.
        assertNull(started());

        PackageInfo kakao = new PackageInfo();
        kakao.packageName = "com.kakao.talk";
        shadowOf(activity.getPackageManager()).installPackage(kakao);
        mainMenu(R.id.main_kakao);
        Intent send = started();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.kakao.talk", send.getPackage());
    }

    @Test
    public void opensTheStorePage() throws Exception {
        mainMenu(R.id.main_rate);
        Intent rate = started();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store link names the app's own package.
        assertEquals("market://details?id=com.synovia.handdrawing", rate.getDataString());
    }
}
