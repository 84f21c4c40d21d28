/*
 * Freehand drawing view with undo and redo, pan and pinch zoom, an optional fitted background
 * image and a color picker (spoid). onTouchEvent routes each event: in a zoom mode it goes to
 * onZoomTouchEvent, while spoidMode is set it goes to onSpoidTouchEvent, and otherwise it is
 * mapped to drawing coordinates and builds currentPath. finishPath stores that path in paths with
 * its color and width, and undo and redo move the newest entry between paths and redoPaths. onDraw
 * applies the zoom and offset transform that onTouchEvent inverts, so the two must change
 * together.
 */
package com.synovia.handdrawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class CanvasView extends View
{
    private static final String TAG = CanvasView.class.getSimpleName();
    private ScaleGestureDetector scaleDetector;
    /**
     * Pinch zoom is clamped to this range; setZoom does not apply it.
     */
    private static float MIN_ZOOM = 1f;
    private static float MAX_ZOOM = 6f;
    private static int MODE_IDLE = 0;
    private static int MODE_ZOOM_DRAG = 1;
    private static int MODE_ZOOM_PINCH = 2;
    private static int MODE_DRAW = 3;
    private static int MODE_SPOID = 3;  // spoid shares same value with draw mode

    /**
     * Current zoom factor; 1 shows the drawing at view size.
     */
    private float zoomScale = 1.0f;
    /**
     * Holds the touch point minus the saved offset at gesture start, so that during a move offset
     * = event - zoomStart equals the saved offset plus the finger's travel.
     */
    private float zoomStartX;
    private float zoomStartY;
    private int mode;
    /**
     * Live pan offset in screen pixels, updated on each zoom move; savedOffsetX/Y hold the value
     * committed when the gesture ended.
     */
    private float offsetX;
    private float offsetY;
    private float savedOffsetX;
    private float savedOffsetY;
    /**
     * Set in onDraw from fixedWidth/fixedHeight when positive, otherwise from the view's own size.
     */
    private float viewWidth;
    private float viewHeight;
    /**
     * Computed in onDraw and read by onTouchEvent, so touches are mapped with the values of the
     * last drawn frame.
     */
    private float centerOffsetX;
    private float centerOffsetY;
    private boolean zoomMoved;

    private boolean spoidMode;  // true when spoid function enabled
    private int paintColor;
    private Paint paint;
    /**
     * Finished strokes in drawing order (LinkedHashMap keeps insertion order), each keyed by its
     * path object and mapped to [color, stroke width]. undo and redo take the last entry.
     */
    public Map<CustomPath, ArrayList<Integer>> paths;
    /**
     * Undone strokes, newest last. Emptied when a new stroke ends with ACTION_UP or when a pending
     * clear is drawn.
     */
    public Map<CustomPath, ArrayList<Integer>> redoPaths;

    /**
     * Where the current stroke began; finishPath compares it with the last point to detect a tap.
     */
    private float startX;
    private float startY;
    private CustomPath currentPath;
    private float lastX;
    private float lastY;
    private float strokeWidth;

    /**
     * Set by clear and consumed by the next onDraw.
     */
    private boolean clearRequested;
    private boolean resetBackground;
    public Bitmap backgroundBitmap;
    private Matrix bitmapMatrix;
    private RectF bitmapRect;
    private RectF viewRect;

    /**
     * When positive, used instead of the view's own size for centering the zoom and fitting the
     * background.
     */
    public int fixedWidth = 0;
    public int fixedHeight = 0;

    //----------------------------------------------------------------------
    // interface to allow listener notification
    public interface CanvasListener
    {
        void onColorPicked(int pickedColor);
        void onSpoidEnded();
        /**
         * Sent from notifyPathCountChanged, which always follows it with onRedoCountChanged.
         */
        void onPathCountChanged(int pathCount);
        void onRedoCountChanged(int redoCount);
        void onZoomStarted();
    };
    //----------------------------------------------------------------------
    private CanvasListener listener;
    //----------------------------------------------------------------------
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is relative to the previous scale event, so multiplying accumulates. For
            // example, 4 × 2 = 8, which the next line clamps to 6.
            zoomScale *= detector.getScaleFactor();

            zoomScale = Math.max(MIN_ZOOM, Math.min(zoomScale, MAX_ZOOM));
            return true;
        }
    }
    //----------------------------------------------------------------------
    public CanvasView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // initial data
        this.spoidMode = false;
        this.zoomScale = 1f;
        this.zoomStartX = 0f;
        this.zoomStartY = 0f;
        this.offsetX = 0f;
        this.offsetY = 0f;
        this.savedOffsetX = 0f;
        this.savedOffsetY = 0f;
        this.viewWidth = 0;
        this.viewHeight = 0;
        this.centerOffsetX = 0f;
        this.centerOffsetY = 0f;
        this.zoomMoved = false;

        strokeWidth = 5f;

        this.clearRequested = false;
        this.resetBackground = false;
        this.backgroundBitmap = null;
        this.bitmapMatrix = new Matrix();
        this.bitmapRect = new RectF();
        this.viewRect = new RectF();

        // Fresh path object; finishPath replaces it after storing it.
        this.currentPath = new CustomPath();
        // init paint stroke
        this.paint = new Paint();
        this.paintColor = Color.BLACK;
        this.paint.setColor(Color.BLACK);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(5f);
        this.paint.setAntiAlias(true);

        this.paths = new LinkedHashMap<>();
        this.redoPaths = new LinkedHashMap<>();

        // listener is still null here, so this sends nothing; counts reach a listener only on
        // later changes.
        this.notifyPathCountChanged();

        // Fed every event by onZoomTouchEvent.
        this.scaleDetector = new ScaleGestureDetector(this.getContext(), new ScaleListener());
    }
    //----------------------------------------------------------------------
    private void notifyColorPicked(int pickedColor)
    {
        if (this.listener != null)
        {
            this.listener.onColorPicked(pickedColor);
        }
    }
    //----------------------------------------------------------------------
    private void notifySpoidEnded()
    {
        if (this.listener != null)
        {
            this.listener.onSpoidEnded();
        }
    }
    //----------------------------------------------------------------------
    private void notifyPathCountChanged()
    {
        if (this.listener != null)
        {
            if ( this.paths != null )
            {
                this.listener.onPathCountChanged(paths.size());
            }
        }

        // The redo count is reported with every path count change, since undo, redo, new strokes
        // and clear change both maps.
        this.notifyRedoCountChanged();
    }

    private void notifyRedoCountChanged()
    {
        if (this.listener != null)
        {
            if ( this.redoPaths != null )
            {
                this.listener.onRedoCountChanged(redoPaths.size());
            }
        }
    }

    private void notifyZoomStarted()
    {
        if (this.listener != null)
        {
            this.listener.onZoomStarted();
        }
    }
    //----------------------------------------------------------------------
    public void clear()
    {

        // Only sets a flag. Paths, redo history and background stay until the next onDraw wipes
        // them and reports the counts, and a getBitmap or renderBitmap call also runs that onDraw.
        this.clearRequested = true;


        this.invalidate();
    }

    //----------------------------------------------------------------------
    public void redo()
    {
        Map.Entry<CustomPath, ArrayList<Integer>> lastEntry = null;
        ArrayList<Integer> lastEntryValue;
        CustomPath lastEntryKey;

        // Nothing has been undone, so there is nothing to restore.
        if ( this.redoPaths.size() <= 0 )
        {
            return;
        }

        // Walks the whole map to reach its newest entry, since Map offers no direct access to the
        // last one.
        for (Map.Entry<CustomPath, ArrayList<Integer>> entry : this.redoPaths.entrySet())
        {
            lastEntry = entry;
        }

        lastEntryValue = lastEntry.getValue();
        lastEntryKey = lastEntry.getKey();

        // put appends the stroke at the end of paths, so it draws on top and is the next one undo
        // takes.
        this.redoPaths.remove(lastEntryKey);
        this.paths.put( lastEntryKey, lastEntryValue);

        this.notifyPathCountChanged();

        this.invalidate();
    }

    //----------------------------------------------------------------------
    public void undo()
    {
        Map.Entry<CustomPath, ArrayList<Integer>> lastEntry = null;
        ArrayList<Integer> lastEntryValue;
        CustomPath lastEntryKey;

        if ( this.paths.size() <= 0 )
        {
            return;
        }

        for (Map.Entry<CustomPath, ArrayList<Integer>> entry : this.paths.entrySet())
        {
            lastEntry = entry;
        }

        lastEntryValue = lastEntry.getValue();
        lastEntryKey = lastEntry.getKey();

        // The newest stroke goes to the end of redoPaths, so redo restores strokes in the reverse
        // order of undo.
        this.paths.remove(lastEntryKey);
        this.redoPaths.put( lastEntryKey, lastEntryValue);

        this.notifyPathCountChanged();

        this.invalidate();
    }

    //----------------------------------------------------------------------
    // getBitmap - render the view into a new bitmap of
    // screen size
    public Bitmap getBitmap()
    {
        // draw runs onDraw with the current zoom and pan, so pixels match the screen. The size is
        // zero before layout, and createBitmap rejects a zero size.
        Bitmap canvasBitmap = Bitmap.createBitmap( this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas bitmapCanvas = new Canvas(canvasBitmap);

        // White base, so undrawn areas read as white instead of transparent pixels.
        bitmapCanvas.drawColor(Color.WHITE);

        this.draw(bitmapCanvas);

        return canvasBitmap;
    }

    //----------------------------------------------------------------------
    public Bitmap renderBitmap(int width, int height)
    {
        // onDraw still centers and fits to fixedWidth/fixedHeight or the view size, not to width
        // and height. Anything outside the bitmap is cut off.
        Bitmap canvasBitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888);

        Canvas bitmapCanvas = new Canvas(canvasBitmap);

        bitmapCanvas.drawColor(Color.WHITE);
        this.draw(bitmapCanvas);

        return canvasBitmap;
    }

    //----------------------------------------------------------------------
    public int getColorAt(int x, int y)
    {
        // use screen pixel to get bitmap color

        Bitmap bitmap = getBitmap();
        // Renders a full bitmap on each call. getPixel throws for points outside it, which callers
        // catch. Coordinates are screen-space, since the bitmap already includes zoom and pan.
        return bitmap.getPixel(x, y);
    }

    //----------------------------------------------------------------------
    public boolean onSpoidTouchEvent(MotionEvent event)
    {
        // Raw view coordinates, not mapped to drawing space, because getColorAt samples the
        // rendered view.
        float eventX = event.getX();
        float eventY = event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                this.mode = MODE_SPOID;
                try
                {
                    this.notifyColorPicked(this.getColorAt((int) eventX, (int) eventY));
                }
                catch (Exception e)
                {
                    Log.e(TAG, "onSpoidTouchEvent(), MotionEvent.ACTION_DOWN, getColorAt exception = " + e);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (this.mode == MODE_SPOID)    // still picking a color ?
                {
                    try
                    {
                        this.notifyColorPicked(this.getColorAt((int) eventX, (int) eventY));
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "onSpoidTouchEvent(), getColorAt exception = " + e);
                    }
                }
                break;
            // A second finger switches to pinch zoom. mode becomes MODE_ZOOM_PINCH, so
            // onTouchEvent sends the following events to onZoomTouchEvent.
            case MotionEvent.ACTION_POINTER_DOWN:
                return this.onZoomTouchEvent(event);

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a pinch, mode is no longer MODE_SPOID, so spoidMode stays on and the next
                // touch picks again.
                if (this.mode == MODE_SPOID)
                {
                    this.spoidMode = false;
                    this.notifySpoidEnded();
                }

                this.mode = MODE_IDLE;
                break;
        }

        return true;
    }

    //----------------------------------------------------------------------
    public boolean onZoomTouchEvent(MotionEvent event)
    {
        // These are the first pointer's coordinates, so panning follows that finger even during a
        // pinch.
        float eventX = event.getX();
        float eventY = event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_POINTER_DOWN:
                this.mode = MODE_ZOOM_PINCH;
                // Example: with a saved offset of 10 and a touch at 100, zoomStartX is 90. A move
                // to 130 then gives offsetX 40, which is 10 plus the 30 travelled.
                this.zoomStartX = eventX - this.savedOffsetX;
                this.zoomStartY = eventY - this.savedOffsetY;

                // notify listener if not null
                this.notifyZoomStarted();
                break;

            case MotionEvent.ACTION_DOWN:
                this.mode = MODE_ZOOM_DRAG;
                this.zoomStartX = eventX - this.savedOffsetX;
                this.zoomStartY = eventY - this.savedOffsetY;
                break;

            case MotionEvent.ACTION_MOVE:
                this.offsetX = eventX - this.zoomStartX;
                this.offsetY = eventY - this.zoomStartY;

                // check if actual moving
                double distance = Math.sqrt(Math.pow(eventX - (this.zoomStartX + this.savedOffsetX), 2) + Math.pow(eventY - (this.zoomStartY + this.savedOffsetY), 2));
                if (distance > 0)
                {
                    this.zoomMoved = true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // Lifting any finger ends the gesture and commits the pan. If one finger is still
            // down, its later moves reach onTouchEvent in idle mode and draw nothing until a new
            // touch.
            case MotionEvent.ACTION_POINTER_UP:
                this.mode = MODE_IDLE;
                this.zoomMoved = false;

                this.savedOffsetX = this.offsetX;
                this.savedOffsetY = this.offsetY;
                break;

            case MotionEvent.ACTION_OUTSIDE:
            default:
                Log.i(TAG, "onZoomTouchEvent(), default actionCase = " + (event.getAction() & MotionEvent.ACTION_MASK));
                break;
        }

        // Every event goes to the detector, which calls ScaleListener.onScale while two fingers
        // pinch.
        this.scaleDetector.onTouchEvent(event);

        // if actual zoom moving or zoom scaling, invalidate screen
        if ((this.mode == MODE_ZOOM_DRAG && this.zoomScale != 1f && this.zoomMoved) || this.mode == MODE_ZOOM_PINCH)
        {
            invalidate();
        }

        return true;
    }
    //----------------------------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Paired with restore on both exits, so the zoom transform does not leak into later
        // drawing on this canvas.
        canvas.save();

        this.viewWidth = (this.fixedWidth <= 0) ? this.getWidth() : this.fixedWidth;
        this.viewHeight = (this.fixedHeight <= 0) ? this.getHeight() : this.fixedHeight;

        // Shifts the scaled drawing so zoom stays centered. For example, a width of 1000 at scale
        // 2 gives (1000 - 2000) / 2 = -500.
        this.centerOffsetX = (viewWidth - viewWidth * this.zoomScale) / 2;
        this.centerOffsetY = (viewHeight - viewHeight * this.zoomScale) / 2;

        canvas.scale(this.zoomScale, this.zoomScale);
        // A translate after scale is in scaled units, hence the division. A drawing point x lands
        // on screen at x × scale + offsetX + centerOffsetX, which onTouchEvent inverts.
        canvas.translate((offsetX + centerOffsetX) / this.zoomScale, (offsetY + centerOffsetY) / this.zoomScale);

        // clear canvas if requested, just clear
        if ( clearRequested)
        {
            canvas.drawColor(Color.WHITE);
            clearRequested = false;

            this.paths.clear();
            this.redoPaths.clear();

            this.backgroundBitmap = null;

            // notify path count change, just clear path
            this.notifyPathCountChanged();

            // Must run before the early return to balance the save above.
            canvas.restore();
            return;
        }

        if ( this.resetBackground)
        {
            canvas.drawColor(Color.WHITE);
            this.resetBackground = false;
        }

        if ( backgroundBitmap != null )
        {
            float bitmapWidth = this.backgroundBitmap.getWidth();
            float bitmapHeight = this.backgroundBitmap.getHeight();

            this.bitmapRect.set(0, 0, bitmapWidth, bitmapHeight);
            this.viewRect.set( 0, 0, this.viewWidth, this.viewHeight);

            // CENTER keeps the aspect ratio and centers the image. For example, a 2000×1000 bitmap
            // in a 1000×1000 view is scaled by 0.5 to 1000×500 and placed at y = 250.
            this.bitmapMatrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.CENTER);

            // scale bitmap to fit the view then draw on canvas

            canvas.drawBitmap(this.backgroundBitmap, this.bitmapMatrix, null);
        }

        // Each stored stroke is redrawn with its own color and width, oldest first, so newer
        // strokes cover older ones.
        for (Map.Entry<CustomPath, ArrayList<Integer>> entry : paths.entrySet())
        {
            ArrayList<Integer> info = entry.getValue();
            this.paint.setColor(info.get(0));
            this.paint.setStrokeWidth(info.get(1));
            canvas.drawPath(entry.getKey(), paint);
        }

        // paint is shared, so it is set back to the current settings before drawing the
        // in-progress stroke.
        this.paint.setColor(this.paintColor);
        this.paint.setStrokeWidth(this.strokeWidth);

        canvas.drawPath(this.currentPath, this.paint);

        canvas.restore();
    }
    //----------------------------------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Routing order matters: an active zoom gesture wins over spoid mode, and drawing runs
        // only when neither applies.
        if ( this.mode == MODE_ZOOM_DRAG || this.mode == MODE_ZOOM_PINCH )
        {
            return this.onZoomTouchEvent(event);
        }
        else if ( this.spoidMode )
        {
            return this.onSpoidTouchEvent( event );
        }

        // Inverse of onDraw's transform. For example, with scale 2, offset 0 and centerOffsetX
        // -500, a touch at x = 600 maps to (600 + 500) / 2 = 550.
        float eventX = (event.getX() - (offsetX + centerOffsetX)) / zoomScale;
        float eventY = (event.getY() - (offsetY + centerOffsetY)) / zoomScale;

        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                this.mode = MODE_DRAW;

                this.startX = eventX;
                this.startY = eventY;

                this.startPath( eventX, eventY);
                break;

            case MotionEvent.ACTION_MOVE:
                if (this.mode == MODE_DRAW) // still drawing ?
                {
                    this.extendPath( eventX, eventY );
                }
                break;

            case MotionEvent.ACTION_UP:
                if (this.mode == MODE_DRAW)
                {
                    // clear redo path
                    this.redoPaths.clear();

                    this.finishPath();
                }

                this.mode = MODE_IDLE;
                break;

            case MotionEvent.ACTION_CANCEL:
                if (this.mode == MODE_DRAW)
                {
                    // A cancelled stroke is still saved, and redo history is kept.
                    this.finishPath();
                }

                this.mode = MODE_IDLE;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // The unfinished stroke is dropped, not saved, when a second finger starts a
                // pinch.
                this.currentPath.reset();
                return this.onZoomTouchEvent(event);

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_OUTSIDE:
            default:
                Log.i(TAG, "onTouchEvent(), default actionCase = " + (event.getAction() & MotionEvent.ACTION_MASK));
                break;
        }

        this.invalidate();
        return true;
    }
    //----------------------------------------------------------------------
    private void startPath(float x, float y)
    {
        this.currentPath.reset();

        this.currentPath.moveTo(x, y);

        this.lastX = x;
        this.lastY = y;
    }
    //----------------------------------------------------------------------
    private void extendPath (float x, float y)
    {
        // The previous point is the control point and the midpoint is the end, which smooths
        // corners. For example, last (0,0) and new (10,4) curve to (5,2).
        this.currentPath.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2, (y + this.lastY) / 2);

        this.lastX = x;
        this.lastY = y;
    }
    //----------------------------------------------------------------------
    private void finishPath()
    {
        // make sure at least 1 pixel if touch on single spot
        this.currentPath.lineTo(this.lastX, this.lastY);

        // Exact float equality holds for a tap, or for a stroke ending exactly where it began. In
        // that case a tiny 1×2 outline is added so a visible dot remains.
        if ( this.startX == this.lastX )
        {
            if ( this.startY == this.lastY )
            {
                this.currentPath.lineTo( this.lastX, this.lastY + 2 );
                this.currentPath.lineTo( this.lastX + 1, this.lastY + 2 );
                this.currentPath.lineTo( this.lastX + 1, this.lastY );
            }
        }

        ArrayList<Integer> pathPaintInfo = new ArrayList<>();
        // The current settings, which onDraw sets on paint only when a frame is drawn.
        pathPaintInfo.add( this.paintColor );
        // Width is stored as an int, so fractions are dropped: 5.5 is stored and later drawn as 5.
        pathPaintInfo.add( (int) this.strokeWidth );

        // add path and it's paint info
        this.paths.put(this.currentPath, pathPaintInfo );

        // The stored path stays a key in paths, so it must not be reset again; the object is
        // replaced before the next startPath.
        this.notifyPathCountChanged();

        // remember to create new instance of Path
        this.currentPath = new CustomPath();
    }

    //----------------------------------------------------------------------
    public void setColor(int newColor)
    {
        // Applies to the in-progress stroke and later strokes; stored strokes keep their own
        // color. No redraw is requested here.
        this.paintColor = newColor;
    }
    //----------------------------------------------------------------------
    public void setListener(CanvasListener listener)
    {
        this.listener = listener;
    }
    //----------------------------------------------------------------------
    public void setPaintStrokeWidth(float width)
    {
        // Like setColor: later strokes only, and no redraw is requested.
        this.strokeWidth = width;
    }
    //----------------------------------------------------------------------
    public void setSpoidMode(boolean on)
    {
        // Read on the next touch event; onSpoidTouchEvent turns it off when a pick gesture ends.
        this.spoidMode = on;
    }
    //----------------------------------------------------------------------
    public void setZoom(float scale)
    {
        // reset offset
        this.offsetX = this.offsetY = 0f;
        // Both offsets are reset so the view recenters. The scale is used as given, without the
        // pinch clamp.
        this.savedOffsetX = this.savedOffsetY = 0f;

        this.zoomScale = scale;

        // redraw
        this.invalidate();
    }
    //----------------------------------------------------------------------
}
