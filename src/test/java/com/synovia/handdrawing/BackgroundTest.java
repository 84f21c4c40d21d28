/*
 * Drives the background picture through the gallery button and its popup menu, feeding picker
 * results as files or content URIs and checking canvas.backgroundBitmap and the canvas pixels.
 * Test pictures come from halves, red on the left and blue on the right, so each turn or mirror
 * shows in the colour found at one edge. JPEG pixels go through pure because lossy coding shifts
 * their values.
 */
package com.synovia.handdrawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The background picture, with its sampling, EXIF rotation and display fit. */
public class BackgroundTest extends AppTest {
    @Before
    public void open() throws Exception {
        start();
    }

    /** A picture whose left half is red and right half blue. */
    private static Bitmap halves(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        // Only columns from width / 2 onward are painted blue; for a width of 200 that means
        // columns 100 to 199.
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(Color.BLUE);
        return bitmap;
    }

    /** The colour a JPEG pixel stands for. */
    private static int pure(int color) {
        // Each channel snaps to 0 or 255 at the 127 mark, so a decoded pixel such as (250, 3, 6)
        // reads as pure red.
        return Color.rgb(Color.red(color) > 127 ? 255 : 0, Color.green(color) > 127 ? 255 : 0,
                Color.blue(color) > 127 ? 255 : 0);
    }

    private Bitmap background() {
        return canvas.backgroundBitmap;
    }

    private void edit(int itemId) {
        click(R.id.btn_gallery);
        pick(itemId);
    }

    @Test
    public void picksAndEditsTheBackground() throws Exception {
        // 2400 x 1800 on a 320 x 420 canvas is sampled by 4 (not 8), then scaled to the 320 x 470 display.
        click(R.id.btn_gallery);
        pickBackground(image(halves(2400, 1800), Bitmap.CompressFormat.PNG));
        // Sampling gives 600 x 450; fitting that to width 320 keeps the 4:3 shape, so 450 becomes
        // 240.
        assertEquals(320, background().getWidth());
        assertEquals(240, background().getHeight());
        assertEquals(Color.RED, pixel(10, 210));
        assertEquals(Color.BLUE, pixel(310, 210));

        // Outcomes of the menu items, checked in order: pic_six puts blue on the left edge,
        // pic_four gives a 240-wide picture with blue on top, pic_five makes the top red, and
        // pic_three gives width 320 again with red on the left.
        edit(R.id.pic_six);
        assertEquals(Color.BLUE, background().getPixel(10, 120));
        edit(R.id.pic_four);
        assertEquals(240, background().getWidth());
        assertEquals(Color.BLUE, background().getPixel(120, 10));
        edit(R.id.pic_five);
        assertEquals(Color.RED, background().getPixel(120, 10));
        edit(R.id.pic_three);
        assertEquals(320, background().getWidth());
        assertEquals(Color.RED, background().getPixel(10, 120));

        Bitmap kept = background();
        // pic_one opens the picker again, which pickBackground needs; a file that cannot be
        // decoded then shows the load-failure toast and leaves the same bitmap object in place.
        edit(R.id.pic_one);
        File broken = File.createTempFile("broken", ".png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        pickBackground(broken);
        assertEquals(activity.getString(R.string.toast_image_load_fail), ShadowToast.getTextOfLatestToast());
        assertSame(kept, background());

        edit(R.id.pic_two);
        // After pic_two there is no background bitmap, and the canvas shows white.
        assertNull(background());
        assertEquals(Color.WHITE, pixel(10, 210));

        // A provider whose rows have no file path column, as a document provider's.
        File picture = new File(activity.getCacheDir(), "images/picture.png");
        // The images folder under the cache must exist before the copy, since Files.copy does not
        // create parent folders.
        picture.getParentFile().mkdir();
        Files.copy(image(halves(200, 100), Bitmap.CompressFormat.PNG).toPath(), picture.toPath());
        click(R.id.btn_gallery);
        pickBackground(FileProvider.getUriForFile(activity, "com.synovia.handdrawing.fileprovider", picture));
        assertEquals(200, background().getWidth());
    }

    @Test
    public void followsTheExifOrientation() throws Exception {
        // The EXIF tag is set after the JPEG is written, so the stored pixels stay unturned and
        // only the tag asks for a quarter turn; the 200 x 100 picture must come back 100 x 200.
        File photo = image(halves(200, 100), Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        click(R.id.btn_gallery);
        pickBackground(photo);
        assertEquals(100, background().getWidth());
        assertEquals(200, background().getHeight());
        // Turned clockwise: the left, red half is now on top.
        assertEquals(Color.RED, pure(background().getPixel(50, 10)));
        assertEquals(Color.BLUE, pure(background().getPixel(50, 190)));
    }
}
