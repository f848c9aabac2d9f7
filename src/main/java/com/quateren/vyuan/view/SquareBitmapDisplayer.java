package com.quateren.vyuan.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * Shows the centre square of the bitmap with rounded corners. The radius is in view pixels and
 * is scaled to the bitmap when the view has a size; 0 leaves square corners, and half the side or
 * more gives a circle.
 */
public class SquareBitmapDisplayer implements BitmapDisplayer {

    private final int radius;

    public SquareBitmapDisplayer(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        RectF dst = new RectF(0, 0, size, size);
        if (radius > 0) {
            float r = radius;
            int viewSize = Math.min(imageView.getWidth(), imageView.getHeight());
            if (viewSize > 0) {
                r = radius * size / (float) viewSize;
            }
            canvas.drawRoundRect(dst, r, r, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), dst, paint);
        // setImageBitmap leaves a BitmapDrawable, which the photo viewer reads back.
        imageView.setImageBitmap(square);
        return square;
    }
}
