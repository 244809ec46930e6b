package nornedex.portablespeckle.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that the user pinch-zooms (1x to 5x) and, while zoomed, drags to pan. The zoom and pan
 * are drawn over the image as ImageView fits it, so each new image keeps its fit.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_ZOOM = 1f, MAX_ZOOM = 5f;

    private Matrix zoomMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float zoom = MIN_ZOOM;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is cut so that the zoom stays within MIN_ZOOM..MAX_ZOOM.
                float factor = Math.max(MIN_ZOOM / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Back at 1x the pan is dropped too, so the image sits where ImageView fits it.
                if (zoom <= MIN_ZOOM)
                    zoomMatrix.reset();
                invalidate();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Only a one-finger move pans, and only while zoomed.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && zoom > MIN_ZOOM
                && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            invalidate();
        }
        // When the first finger of a pinch lifts, the one that stays is followed from here on.
        int stays = (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0) ? 1 : 0;
        lastX = event.getX(stays);
        lastY = event.getY(stays);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restore();
    }
}
