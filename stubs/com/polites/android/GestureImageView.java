// Replacement for the GestureImageView library: an ImageView shown fit-center that zooms with two fingers and pans when zoomed.
package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class GestureImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private Matrix fit;
    private Matrix zoom;
    private float scale = 1f;
    private float lastX;
    private float lastY;
    private ScaleGestureDetector detector;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fit = new Matrix();
        zoom = new Matrix();
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float factor = Math.max(1f / scale, Math.min(d.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                zoom.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                apply();
                return true;
            }
        });
        setScaleType(ScaleType.MATRIX);
        reset();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        float x = event.getX(index);
        float y = event.getY(index);
        if (action == MotionEvent.ACTION_MOVE && scale > 1f && !detector.isInProgress()) {
            zoom.postTranslate(x - lastX, y - lastY);
            apply();
        }
        lastX = x;
        lastY = y;
        // While zoomed the drag pans the image instead of paging the parent.
        getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        return true;
    }

    /** Back to the whole image, fit and centred in the view. */
    private void reset() {
        if (fit == null) {
            return; // called from ImageView's constructor
        }
        Drawable d = getDrawable();
        fit.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && getWidth() > 0) {
            fit.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        zoom.reset();
        scale = 1f;
        apply();
    }

    /** Shows fit then zoom, keeping the image over the view (or centred where it is smaller). */
    private void apply() {
        Matrix m = new Matrix(fit);
        m.postConcat(zoom);
        Drawable d = getDrawable();
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            m.mapRect(r);
            float dx = shift(r.left, r.right, getWidth());
            float dy = shift(r.top, r.bottom, getHeight());
            zoom.postTranslate(dx, dy);
            m.postTranslate(dx, dy);
        }
        setImageMatrix(m);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - start - end) / 2f;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
