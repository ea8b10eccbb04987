/*
 * Shows an image scaled to fit the view and centered, then lets touch gestures pan and pinch-zoom
 * it by changing one shared Matrix that is handed back to the view after every change. fitImage
 * resets that matrix and the zoom level when a bitmap comes in through setImageBitmap or the
 * view's size changes. Each touch event goes to the scale detector first, and its listener scales
 * the matrix around the fingers within 1 to 5 times the fitted size. One-finger moves then shift
 * the matrix by the distance from the last stored touch point.
 */
package ch.dornevik.xmobile.activities.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that fits its image into the view and lets the user zoom it with two fingers (up
 * to five times) and move it with one.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 5f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fitted size, kept apart from the matrix so the 1 to 5 bound can be
     * checked; pans are not counted in it.
     */
    private float zoom = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        // Before layout the width and height are 0, so there is no target rect yet; onSizeChanged
        // runs this again once the view has a size.
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF imageRect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        RectF viewRect = new RectF(0, 0, getWidth(), getHeight());
        // CENTER keeps the aspect ratio: a 200x100 image in a 400x400 view is scaled by 2 to
        // 400x200 and moved down by 100.
        matrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector is fed every event, including those handled below, so it can follow a pinch
        // from start to end.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the anchor moves to the finger still down, so the
                // next move does not jump by the gap between them; if index 0 lifts, index 1
                // remains.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                // While a pinch runs, moves only update the anchor, so panning resumes from where
                // the fingers are.
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Clamps the new zoom and scales only by the part allowed: at zoom 4 a factor of 1.5
            // would give 6, so zoom becomes 5 and the matrix is scaled by 1.25.
            float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
            float factor = newZoom / zoom;
            zoom = newZoom;
            // Scaling around the focus point keeps the spot between the fingers in place on
            // screen.
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            setImageMatrix(matrix);
            return true;
        }
    }
}
