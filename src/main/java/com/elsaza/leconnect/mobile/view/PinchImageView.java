/*
 * Zooms and pans the picture through one Matrix. The scale detector's callback and onTouchEvent
 * both post their changes onto that matrix, and onTouchEvent hands it to the view after every
 * event. Scaling happens about the fingers' focus point, while panning follows the average
 * position of all fingers.
 */
package com.elsaza.leconnect.mobile.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers and pans by dragging. It keeps its layout scale type
 * until the first touch, then goes on from that picture position with its own matrix.
 */
public class PinchImageView extends ImageView {
    /**
     * Holds every scale and move since the first touch. It is never reset, so the zoom carries
     * over from one gesture to the next.
     */
    private Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    /**
     * Set by every event that is not a move. The first move after a finger goes down or up then
     * only records the new centre, instead of translating the picture by the jump.
     */
    private boolean pointersChanged = true;

    public PinchImageView(Context context) {
        super(context);
        init(context);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Post-multiplying scales the picture as it already stands about the focus. For
                // example, factor 1.1 at focus (100,100) takes a point at (200,100) to (210,100).
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getScaleType() != ScaleType.MATRIX) {
            // getImageMatrix holds what the layout scale type computed, so copying it before the
            // switch keeps the picture where it was.
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        scaleDetector.onTouchEvent(event);

        // Drags follow the middle of all fingers; it jumps when a finger goes down or up, so the
        // next move starts again from there.
        float x = 0;
        float y = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= event.getPointerCount();
        y /= event.getPointerCount();
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (!pointersChanged) {
                matrix.postTranslate(x - lastX, y - lastY);
            }
            pointersChanged = false;
            lastX = x;
            lastY = y;
        } else {
            pointersChanged = true;
        }
        setImageMatrix(matrix);
        // Returning true claims the whole gesture, so later moves and a second finger keep
        // arriving here.
        return true;
    }
}
