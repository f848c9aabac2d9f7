/*
 * Robolectric test of ActivityPhotoCrop using native graphics, so that drawing, decoding and pixel
 * reads give real colours. A two-colour 400x200 PNG with a green stripe is written to the cache
 * directory and opened in the crop screen. The crop square is dragged by dispatched touch events,
 * the upload button is pressed, and the saved 160x160 file is checked for the colours of the
 * bottom-right corner.
 */
package com.quateren.vyuan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.ui.ActivityPhotoCrop;
import com.quateren.vyuan.utils.ImageUtils;

/** The custom crop screen: the square is dragged by touch and the upload writes the part inside it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest extends AppTestBase {

    @Test
    public void cropAndSaveReturnsTheSelectedRectangle() throws Exception {
        registerAndLogin("小明", 1);
        // 400x200: red left half, blue right half, a green stripe along the bottom 20 rows.
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 200, 200, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(200, 0, 400, 200, paint);
        paint.setColor(Color.GREEN);
        // The green stripe is drawn last, so it covers the bottom 20 rows of both halves.
        canvas.drawRect(0, 180, 400, 200, paint);
        File file = new File(MyApp.appContext.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(MyApp.appContext, ActivityPhotoCrop.class)
                .putExtra("extra_file_path", file.getAbsolutePath()).putExtra("extra_is_avatar", false);
        ActivityPhotoCrop screen = Robolectric.buildActivity(ActivityPhotoCrop.class, intent).setup().get();
        // Idling lets the screen finish loading and laying out the photo before any size is read
        // from the view.
        shadowOf(Looper.getMainLooper()).idle();

        // The 160px square starts centred; drag it from the middle of the view to the bottom right.
        View cropImage = screen.findViewById(R.id.cropImage);
        float x = cropImage.getWidth() / 2f;
        float y = cropImage.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        cropImage.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves of 80 px each carry the finger 400 px right and down, further than the
            // square can travel, and the asserts below expect it to stop at the photo's
            // bottom-right corner.
            cropImage.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE, x + i * 80,
                    y + i * 80, 0));
        }
        cropImage.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x + 400, y + 400, 0));

        screen.findViewById(R.id.uploadButton).performClick();
        // The upload is read back from the file ImageUtils.createUploadAvatarFile(false) returns.
        Bitmap saved = BitmapFactory.decodeFile(ImageUtils.createUploadAvatarFile(false).getAbsolutePath());
        assertEquals(160, saved.getWidth());
        assertEquals(160, saved.getHeight());
        // The square now covers x 240..400, y 40..200: blue with the green stripe at its foot.
        assertColor(Color.BLUE, saved.getPixel(2, 2));
        // Saved (157,130) lies at photo (397,170), still ten rows above the stripe that starts at
        // y 180.
        assertColor(Color.BLUE, saved.getPixel(157, 130));
        // Saved (2,157) lies at photo (242,197), inside the stripe.
        assertColor(Color.GREEN, saved.getPixel(2, 157));
        waitFor(() -> screen.isFinishing());
    }

    /**
     * Sums the absolute differences of the red, green and blue channels and accepts anything under
     * 60, which allows for the colour blending that scaling can cause at the edges; alpha is not
     * compared.
     */
    private static void assertColor(int expected, int actual) {
        int distance = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual), distance < 60);
    }
}
