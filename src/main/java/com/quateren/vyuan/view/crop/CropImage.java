package com.quateren.vyuan.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;

import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Crops a bitmap shown in a CropImageView: places the square crop rectangle, rotates the image
 * and cuts out the selected part. Rotation runs on a worker thread, framed by the handler's
 * SHOW_PROGRESS and DISMISS_PROGRESS messages.
 */
public class CropImage {

    private static final String TAG = "CropImage";

    private CropImageView mImageView;
    private Handler mHandler;
    private Bitmap mBitmap;

    public CropImage(Context context, CropImageView imageView, Handler handler) {
        mImageView = imageView;
        mHandler = handler;
    }

    /**
     * Places a centred square covering four fifths of the shorter side.
     */
    public void crop(Bitmap bm) {
        mBitmap = bm;
        if (bm == null) {
            return;
        }
        float size = Math.min(bm.getWidth(), bm.getHeight()) * 4 / 5f;
        float left = (bm.getWidth() - size) / 2;
        float top = (bm.getHeight() - size) / 2;
        mImageView.setCropRect(new RectF(left, top, left + size, top + size));
    }

    public void startRotate(final float degrees) {
        if (mBitmap == null) {
            return;
        }
        final Bitmap source = mBitmap;
        mHandler.sendEmptyMessage(ImageUtils.SHOW_PROGRESS);
        new Thread() {
            @Override
            public void run() {
                Bitmap rotated = null;
                try {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degrees);
                    rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                } catch (Throwable e) {
                    AppLog.e(TAG, "rotate error:", e);
                }
                final Bitmap result = rotated;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            mImageView.clear();
                            mImageView.setImageBitmapResetBase(result, true);
                            crop(result);
                        }
                        mHandler.sendEmptyMessage(ImageUtils.DISMISS_PROGRESS);
                    }
                });
            }
        }.start();
    }

    /**
     * Returns the part of the bitmap inside the crop rectangle, or the whole bitmap when there is
     * no rectangle.
     */
    public Bitmap cropAndSave() {
        RectF rect = mImageView.getCropRect();
        if (mBitmap == null || rect == null) {
            return mBitmap;
        }
        int left = Math.max(0, Math.round(rect.left));
        int top = Math.max(0, Math.round(rect.top));
        int width = Math.max(1, Math.min(Math.round(rect.width()), mBitmap.getWidth() - left));
        int height = Math.max(1, Math.min(Math.round(rect.height()), mBitmap.getHeight() - top));
        return Bitmap.createBitmap(mBitmap, left, top, width, height);
    }

    /**
     * Writes the bitmap as a JPEG to path, creating the file and its folders.
     */
    public static boolean saveToLocal(String path, Bitmap bm) {
        if (bm == null) {
            return false;
        }
        OutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            return bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            AppLog.e(TAG, "saveToLocal error:", e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
