/*
 * Exercises the canvas view through MainActivity's buttons, popup menus and touch events. After
 * each action it checks both the strokes stored in canvas.paths, each read as a colour and width
 * pair, and the pixels of the canvas bitmap. Tool buttons are checked by the drawable resource
 * their background was made from, since selected, unselected and disabled states use different
 * drawables. Unless a test changes them, strokes are black and 5 wide on white.
 */
package com.synovia.handdrawing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The canvas and its tools. */
public class DrawingTest extends AppTest {
    @Before
    public void open() throws Exception {
        start();
    }

    /** Color and width of each stored stroke, oldest first. */
    private List<List<Integer>> strokes() {
        // A new list is made so that a result a test keeps, as in undoesAndRedoesNewestFirst, does
        // not change when later strokes are added.
        return new ArrayList<>(canvas.paths.values());
    }

    private List<Integer> last() {
        List<List<Integer>> all = strokes();
        return all.get(all.size() - 1);
    }

    private int background(int id) {
        // The shadow reports which drawable resource id the background was inflated from.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private int buttonColor() {
        return ((GradientDrawable) activity.findViewById(R.id.btn_color).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void drawsStrokesAndDots() {
        stroke(100, 100, 200, 100);
        // One black stroke of width 5: a point on the line is black, and one 50 pixels below it is
        // white.
        assertEquals(Arrays.asList(Arrays.asList(Color.BLACK, 5)), strokes());
        assertEquals(Color.BLACK, pixel(150, 100));
        assertEquals(Color.WHITE, pixel(150, 150));
        stroke(50, 300, 50, 300);
        assertEquals(2, strokes().size());
        // The point (50, 301) lies one pixel under the touch point, inside the 5-wide dot.
        assertEquals(Color.BLACK, pixel(50, 301));

        // A canvas that was never given a colour draws in black.
        canvas = new CanvasView(activity, null);
        // layout gives the detached view a 100 x 100 size, and reassigning canvas makes stroke and
        // pixel act on that view.
        canvas.layout(0, 0, 100, 100);
        stroke(10, 10, 50, 10);
        assertEquals(Arrays.asList(Color.BLACK, 5), last());
        assertEquals(Color.BLACK, pixel(30, 10));
    }

    @Test
    public void undoesAndRedoesNewestFirst() {
        stroke(50, 50, 100, 50);
        stroke(50, 150, 100, 150);
        List<List<Integer>> both = strokes();
        // Redo starts disabled; each undo removes the newest stroke first, so the line at y 50
        // stays and the one at y 150 goes.
        assertFalse(activity.findViewById(R.id.btn_redo).isEnabled());
        click(R.id.btn_undo);
        assertEquals(Color.BLACK, pixel(75, 50));
        assertEquals(Color.WHITE, pixel(75, 150));
        assertTrue(activity.findViewById(R.id.btn_redo).isEnabled());
        assertEquals(R.drawable.btn_redo, background(R.id.btn_redo));
        click(R.id.btn_undo);
        assertTrue(canvas.paths.isEmpty());
        assertFalse(activity.findViewById(R.id.btn_undo).isEnabled());
        // A disabled undo or redo button uses its *_pressed drawable: undo_pressed here and
        // redo_pressed below.
        assertEquals(R.drawable.undo_pressed, background(R.id.btn_undo));
        click(R.id.btn_redo);
        assertEquals(Color.BLACK, pixel(75, 50));
        assertEquals(Color.WHITE, pixel(75, 150));
        click(R.id.btn_redo);
        // Redoing both strokes restores the same colour and width list that was saved before the
        // undos.
        assertEquals(both, strokes());
        assertEquals(Color.BLACK, pixel(75, 150));
        click(R.id.btn_undo);
        stroke(50, 250, 100, 250);
        assertTrue(canvas.redoPaths.isEmpty());
        assertFalse(activity.findViewById(R.id.btn_redo).isEnabled());
        assertEquals(R.drawable.redo_pressed, background(R.id.btn_redo));
    }

    @Test
    public void penWidthAndReturnFromTheEraser() {
        click(R.id.btn_pen);
        pick(R.id.stroke_thickness_30);
        stroke(50, 50, 100, 50);
        // The pen keeps its width of 30 through a spell with the eraser, which draws white at its
        // own width of 50.
        assertEquals(Arrays.asList(Color.BLACK, 30), last());
        click(R.id.btn_eraser);
        pick(R.id.eraser_thickness_50);
        stroke(50, 150, 100, 150);
        assertEquals(Arrays.asList(Color.WHITE, 50), last());
        assertEquals(R.drawable.btn_eraser_selected, background(R.id.btn_eraser));
        assertEquals(R.drawable.btn_pen, background(R.id.btn_pen));
        click(R.id.btn_pen);
        assertEquals(R.drawable.btn_pen_selected, background(R.id.btn_pen));
        stroke(50, 250, 100, 250);
        assertEquals(Arrays.asList(Color.BLACK, 30), last());
    }

    @Test
    public void erasesInWhite() {
        stroke(20, 100, 300, 100);
        click(R.id.btn_eraser);
        pick(R.id.eraser_thickness_50);
        // The vertical eraser stroke crosses the line at x 160, leaving white there, while (100,
        // 100) on the line stays black.
        stroke(160, 40, 160, 160);
        assertEquals(Color.WHITE, pixel(160, 100));
        assertEquals(Color.BLACK, pixel(100, 100));
    }

    @Test
    public void customThickness() {
        click(R.id.btn_pen);
        pick(R.id.stroke_thickness_customer);
        TextView value = dialog().findViewById(R.id.textview_value);
        // The dialog opens at the pen's current width of 5, and its bar runs from 0 to 200.
        assertEquals("5 mm", value.getText().toString());
        SeekBar seekBar = dialog().findViewById(R.id.seekbar_width);
        assertEquals(200, seekBar.getMax());
        seekBar.setProgress(0);
        // Progress 0 shows and draws as 1, while progress 120 below gives 120, so zero is raised
        // to 1 rather than every value being offset.
        assertEquals("1 mm", value.getText().toString());
        ok();
        stroke(50, 50, 100, 50);
        assertEquals(Arrays.asList(Color.BLACK, 1), last());

        // The eraser's own item applies the width to the eraser, and selects it, here over the eyedropper.
        click(R.id.btn_spoid);
        click(R.id.btn_eraser);
        pick(R.id.eraser_thickness_customer);
        // The eraser's dialog opens at 30, the eraser's width at this point.
        assertEquals("30 mm", ((TextView) dialog().findViewById(R.id.textview_value)).getText().toString());
        ((SeekBar) dialog().findViewById(R.id.seekbar_width)).setProgress(120);
        ok();
        assertEquals(R.drawable.btn_eraser_selected, background(R.id.btn_eraser));
        assertEquals(R.drawable.btn_spoid, background(R.id.btn_spoid));
        stroke(50, 150, 100, 150);
        assertEquals(Arrays.asList(Color.WHITE, 120), last());
    }

    @Test
    public void colorPicker() {
        click(R.id.btn_eraser);
        pick(R.id.eraser_thickness_80);
        click(R.id.btn_color);
        // The colour button opens a ColorPickerDialog fragment; the test then calls
        // onColorSelected itself, as if a colour had been chosen.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof ColorPickerDialog);
        activity.onColorSelected(0, Color.RED);
        assertEquals(Color.RED, buttonColor());
        // Choosing a colour while the eraser is on brings back the pen at its width of 5.
        assertEquals(R.drawable.btn_pen_selected, background(R.id.btn_pen));
        stroke(50, 50, 100, 50);
        assertEquals(Arrays.asList(Color.RED, 5), last());
        // A call with dialog id 1 changes neither the next stroke nor the button, so only id 0
        // sets the pen colour.
        activity.onColorSelected(1, Color.GREEN);
        stroke(50, 150, 100, 150);
        assertEquals(Arrays.asList(Color.RED, 5), last());
        assertEquals(Color.RED, buttonColor());
    }

    @Test
    public void eyedropperTakesTheColorUnderTheFinger() {
        activity.onColorSelected(0, Color.BLUE);
        click(R.id.btn_pen);
        pick(R.id.stroke_thickness_30);
        stroke(50, 100, 250, 100);
        // The pen is set back to black so that the eyedropper's pick of blue can be seen.
        activity.onColorSelected(0, Color.BLACK);
        click(R.id.btn_spoid);
        assertEquals(R.drawable.btn_spoid_selected, background(R.id.btn_spoid));
        touch(MotionEvent.ACTION_DOWN, 150, 100);
        // Touching down on the blue line sets the colour at once; lifting returns to the pen and
        // adds no stroke, and the next stroke is blue at width 30.
        assertEquals(Color.BLUE, buttonColor());
        touch(MotionEvent.ACTION_UP, 150, 100);
        assertEquals(R.drawable.btn_pen_selected, background(R.id.btn_pen));
        assertEquals(1, strokes().size());
        stroke(50, 200, 250, 200);
        assertEquals(Arrays.asList(Color.BLUE, 30), last());
    }

    /** Two fingers at height y, through the x pairs given: down, moves, then the second lifts. */
    private void pinch(float y, float... xs) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        touch(MotionEvent.ACTION_DOWN, xs[0], y);
        // Each pair of xs becomes one event: the first pair is the second finger's POINTER_DOWN,
        // the last pair its POINTER_UP, and the rest are MOVEs. A lone DOWN at the first x comes
        // before them, and an UP at the first finger's last x comes after. Event times step by 20
        // ms, because i grows by 2.
        for (int i = 0; i < xs.length; i += 2) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = xs[i];
            at[1].x = xs[i + 1];
            at[0].y = at[1].y = y;
            // The pointer index 1 goes into the action's index bits; for example,
            // ACTION_POINTER_DOWN (5) | 1 << 8 is 0x105.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : i == xs.length - 2 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            long now = SystemClock.uptimeMillis() + i * 10;
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        touch(MotionEvent.ACTION_UP, xs[xs.length - 2], y);
    }

    @Test
    public void zoomsByMenuAndPinch() {
        int cx = canvas.getWidth() / 2, cy = canvas.getHeight() / 2;
        // The dot is 20 right of the centre; at 2x about the centre it lands 40 right, so (cx +
        // 41, cy + 2) falls in the enlarged dot and its old spot turns white.
        stroke(cx + 20, cy, cx + 20, cy);
        click(R.id.btn_zoom);
        pick(R.id.zoom_2_0);
        assertEquals(R.drawable.btn_zoom_selected, background(R.id.btn_zoom));
        assertEquals(Color.BLACK, pixel(cx + 41, cy + 2));
        assertEquals(Color.WHITE, pixel(cx + 20, cy));
        click(R.id.btn_zoom);
        assertEquals(R.drawable.btn_zoom, background(R.id.btn_zoom));
        assertEquals(Color.BLACK, pixel(cx + 20, cy));

        // Pinching out by 8 stops at 6; pinching in below 1 stops at 1.
        pinch(cy, 10, 210, 10, 400, 10, 800, 10, 1600, 10, 3200, 10, 3200);
        assertEquals(R.drawable.btn_zoom_selected, background(R.id.btn_zoom));
        // At 6x the dot, 20 right of the centre, sits 120 right of it and is 30 wide, so (cx +
        // 123, cy + 6) is inside it.
        assertEquals(Color.BLACK, pixel(cx + 123, cy + 6));
        click(R.id.btn_zoom);
        // Fingers going from 1000 apart down to 190 ask for less than 1x, which stops at 1 and
        // puts the dot back at cx + 20; neither pinch added a stroke.
        pinch(cy, 10, 1010, 10, 800, 10, 200, 10, 200);
        assertEquals(Color.BLACK, pixel(cx + 20, cy));
        assertEquals(1, strokes().size());
    }

    @Test
    public void touchesMapToTheCanvasUnderZoomAndOffset() {
        int cx = canvas.getWidth() / 2, cy = canvas.getHeight() / 2;
        click(R.id.btn_zoom);
        pick(R.id.zoom_2_0);
        // Two fingers moved together by 30 pan the canvas without scaling it.
        pinch(cy, 100, 300, 115, 315, 130, 330, 130, 330);
        // The spot is white before the new dot is drawn, so black found there afterwards comes
        // from that dot.
        assertEquals(Color.WHITE, pixel(cx + 70, cy));
        stroke(cx + 70, cy, cx + 70, cy);
        click(R.id.btn_zoom);
        // At 2x around the centre, offset 30: a touch 70 right of the centre is 20 right of it on the canvas.
        assertEquals(Color.BLACK, pixel(cx + 20, cy));
    }

    @Test
    public void newPageClearsEverything() throws Exception {
        stroke(50, 50, 100, 50);
        stroke(50, 150, 100, 150);
        // One of the two strokes is undone so that redoPaths is not empty before the new page.
        click(R.id.btn_undo);
        click(R.id.btn_gallery);
        pickBackground(image(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG));
        // The first pause after the picker's result writes nothing, as LifecycleTest shows, so a
        // second cycle is needed before both cache files exist.
        controller.pause().resume();
        controller.pause().resume();
        File cache = activity.getCacheDir();
        assertTrue(new File(cache, "temp_paths.txt").exists());
        assertTrue(new File(cache, "temp_bg.png").exists());
        click(R.id.btn_eraser);
        pick(R.id.eraser_thickness_50);
        click(R.id.btn_new);
        ok();
        assertFalse(new File(cache, "temp_paths.txt").exists());
        assertFalse(new File(cache, "temp_bg.png").exists());
        assertEquals(R.drawable.btn_pen_selected, background(R.id.btn_pen));
        // The clear waits for the next frame.
        assertEquals(1, strokes().size());
        assertEquals(Color.WHITE, pixel(75, 50));
        assertTrue(canvas.paths.isEmpty());
        assertTrue(canvas.redoPaths.isEmpty());
        assertNull(canvas.backgroundBitmap);
        stroke(50, 250, 100, 250);
        // A new stroke is black and 5 wide again; the eraser's width of 50 is not kept.
        assertEquals(Arrays.asList(Color.BLACK, 5), last());
    }
}
