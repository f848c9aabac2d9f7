/*
 * Keeps the crop rectangle in bitmap pixels and maps it through baseMatrix, the fit-and-centre
 * transform from bitmap to view pixels, whenever it is drawn or hit-tested. Finger movement goes
 * the other way, divided by the matrix scale. CropImage shows the bitmap with
 * setImageBitmapResetBase, places the rectangle with setCropRect and reads it back with
 * getCropRect. The matrix can only be fitted once the view has a size, so both
 * setImageBitmapResetBase and onLayout fit it.
 */
package com.quateren.vyuan.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted to the view with a square crop rectangle over it. Touching inside the
 * rectangle moves it; touching near its edges or corners sizes it. The rectangle is kept in
 * bitmap pixels.
 */
public class CropImageView extends ImageView {

    /**
     * Smallest side of the square in bitmap pixels; on a bitmap whose shorter side is below this,
     * that side is the limit instead.
     */
    private static final int MIN_CROP_SIZE = 32;

    private Bitmap bitmap;
    private final Matrix baseMatrix = new Matrix();
    private RectF cropRect;
    private final Paint outsidePaint = new Paint();
    private final Paint borderPaint = new Paint();
    /**
     * Width in view pixels of the grip band on each side of the border, 24 dp, applied both
     * outward and inward when a touch-down is classified.
     */
    private float touchSlop;
    private float lastX;
    private float lastY;
    /** 0 none, 1 move, 2 resize */
    private int touchMode;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // MATRIX makes setImageMatrix take effect, so the drawn bitmap and the mapped crop
        // rectangle line up.
        setScaleType(ScaleType.MATRIX);
        outsidePaint.setColor(0x99000000);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        float density = context.getResources().getDisplayMetrics().density;
        borderPaint.setStrokeWidth(2 * density);
        touchSlop = 24 * density;
    }

    /**
     * Drops the image, the fitting matrix and the crop rectangle.
     */
    public void clear() {
        bitmap = null;
        cropRect = null;
        baseMatrix.reset();
        setImageMatrix(baseMatrix);
        super.setImageBitmap(null);
    }

    /**
     * Shows the bitmap fitted and centred in the view.
     */
    public void setImageBitmapResetBase(Bitmap bm, boolean resetMatrix) {
        bitmap = bm;
        super.setImageBitmap(bm);
        if (resetMatrix) {
            baseMatrix.reset();
        }
        fitBaseMatrix();
    }

    private void fitBaseMatrix() {
        // Before the first layout the size is zero; onLayout calls this again once the size is
        // known.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The smaller ratio fits the whole bitmap. Example: a 400 by 300 view and an 800 by 800
        // bitmap give scale 0.375, a 300 pixel square shifted 50 pixels right.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        baseMatrix.reset();
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                (getHeight() - bitmap.getHeight() * scale) / 2);
        setImageMatrix(baseMatrix);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitBaseMatrix();
    }

    void setCropRect(RectF rect) {
        cropRect = rect;
        invalidate();
    }

    RectF getCropRect() {
        return cropRect;
    }

    private float getScale() {
        float[] values = new float[9];
        baseMatrix.getValues(values);
        // The scale is uniform, so X alone suffices; a zero is replaced by 1 so the division in
        // onTouchEvent stays defined.
        return values[Matrix.MSCALE_X] == 0 ? 1 : values[Matrix.MSCALE_X];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || cropRect == null) {
            return;
        }
        RectF rect = new RectF();
        baseMatrix.mapRect(rect, cropRect);
        canvas.save();
        Path path = new Path();
        path.addRect(rect, Path.Direction.CW);
        // The clip excludes the crop area so only its surroundings are darkened; restore lifts the
        // clip before the border is drawn.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), outsidePaint);
        canvas.restore();
        canvas.drawRect(rect, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || cropRect == null) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            RectF rect = new RectF();
            baseMatrix.mapRect(rect, cropRect);
            RectF outer = new RectF(rect);
            // Example: touchSlop 48 px and a shown rectangle from 100 to 300 give outer 52 to 348
            // and inner 148 to 252, so x 200 moves, x 120 resizes and x 40 is ignored. If the
            // rectangle is narrower than twice touchSlop, inner is empty and every touch on it
            // resizes.
            outer.inset(-touchSlop, -touchSlop);
            RectF inner = new RectF(rect);
            inner.inset(touchSlop, touchSlop);
            float x = event.getX();
            float y = event.getY();
            if (!outer.contains(x, y)) {
                touchMode = 0;
            } else if (inner.contains(x, y)) {
                touchMode = 1;
            } else {
                touchMode = 2;
            }
            lastX = x;
            lastY = y;
            // Returning false for a miss means the rest of that gesture is not delivered here.
            return touchMode != 0;
        case MotionEvent.ACTION_MOVE:
            float scale = getScale();
            // Example: at scale 0.5 a 10 pixel finger move shifts the rectangle 20 bitmap pixels.
            float dx = (event.getX() - lastX) / scale;
            float dy = (event.getY() - lastY) / scale;
            if (touchMode == 1) {
                moveBy(dx, dy);
            } else if (touchMode == 2) {
                // Dragging away from the centre grows the square, towards it shrinks it.
                RectF shown = new RectF();
                baseMatrix.mapRect(shown, cropRect);
                boolean right = lastX > shown.centerX();
                boolean down = lastY > shown.centerY();
                // The larger axis of motion decides. Example: touched right of centre, dx 10 and
                // dy 3 give grow 10, so the side grows by 20.
                float grow = Math.abs(dx) > Math.abs(dy) ? (right ? dx : -dx) : (down ? dy : -dy);
                growBy(grow);
            }
            lastX = event.getX();
            lastY = event.getY();
            invalidate();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            touchMode = 0;
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveBy(float dx, float dy) {
        // Clamping keeps the rectangle inside the bitmap: with left 5 a dx of -20 becomes -5.
        dx = Math.max(-cropRect.left, Math.min(dx, bitmap.getWidth() - cropRect.right));
        dy = Math.max(-cropRect.top, Math.min(dy, bitmap.getHeight() - cropRect.bottom));
        cropRect.offset(dx, dy);
    }

    /**
     * Grows (or shrinks) the square by d on each side around its centre, staying inside the
     * bitmap.
     */
    private void growBy(float d) {
        float max = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Example: a 400 by 300 bitmap, width 200 and d 60 give 320, capped to 300; the centre is
        // then shifted so the square fits, giving top 0.
        float size = Math.max(Math.min(MIN_CROP_SIZE, max), Math.min(cropRect.width() + 2 * d, max));
        float cx = cropRect.centerX();
        float cy = cropRect.centerY();
        float left = Math.max(0, Math.min(cx - size / 2, bitmap.getWidth() - size));
        float top = Math.max(0, Math.min(cy - size / 2, bitmap.getHeight() - size));
        cropRect.set(left, top, left + size, top + size);
    }
}
