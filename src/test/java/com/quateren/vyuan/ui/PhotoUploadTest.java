/*
 * Robolectric tests of photo uploads with real bitmap drawing. Each test gets mounted external
 * storage and a generated two-colour JPEG. The first test picks a gallery file and answers the
 * system crop. The second drives the app's own crop screen. Results are checked against the
 * server's photo list, the fetched image pixels, the Me tab and the profile edit grid.
 * Long-pressing a grid item and clicking a dialog entry sets the avatar or deletes a photo. Twelve
 * photos stop further uploads.
 */
package com.quateren.vyuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.net.Request;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI031;
import com.quateren.vyuan.net.api.cgi.CGI044;
import com.quateren.vyuan.utils.FileUploadUtils;
import com.quateren.vyuan.utils.SDCardUtils;

/**
 * Native graphics make drawing, JPEG encoding and decoding real, so sizes and pixel colours can be
 * checked.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUploadTest extends AppTestBase {

    @Before
    public void storage() {
        // Before each test, block counts are registered for external storage and the app's folders
        // are created, so storage checks find a usable card.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        SDCardUtils.createFileDir();
    }

    /** A JPEG whose left half is red and right half blue. */
    static File picture(File file, int width, int height) throws Exception {
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(Color.RED);
        // Only the right half stays drawable, so the blue fill covers x from width/2 to width. For
        // 800×600 that is x = 400 to 800.
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(Color.BLUE);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the colours close enough for the thresholds in blue().
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Clicks the list item showing text in the latest dialog. */
    static void clickItem(String text) {
        // Running pending main-thread work first makes sure the dialog is shown before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        clickItem(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    static void clickItem(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            // The matching text is often not the clickable view, so the search walks up to the
            // first ancestor with a click listener and clicks that.
            for (View v = root; ; v = (View) v.getParent()) {
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    return;
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickItem(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    static ArrayList<CGI044.PhotoInfo> photos() {
        // The list is requested as the currently logged-in user.
        CGI031 list = (CGI031) new Request(RequestApi.queryPhotoList, "POST", CGI031.class).request();
        return list.getExtras().getPhotoList();
    }

    static Bitmap fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static boolean blue(int color) {
        // The loose thresholds allow for JPEG colour drift: blue above 200 and red below 60.
        return Color.blue(color) > 200 && Color.red(color) < 60;
    }

    @Test
    public void galleryAndSystemCropUploadTheAvatarShownOnTheMeTab() throws Exception {
        registerAndLogin("小明", 1);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        FragmentSettings me = FragmentSettingsTest.openMeTab(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.uploadPhotoText).getVisibility());
        home.findViewById(R.id.photoCoverImage).performClick();
        Activity choice = Robolectric.buildActivity(ActivityCommonDialog.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The regex drops the first line, the dialog title, leaving the two option lines.
        assertEquals("拍照\n从相册选择\n", texts(dialog.getWindow().getDecorView()).replaceAll("^[^\n]*\n", ""));
        clickItem("从相册选择");
        IntentForResult gallery = shadowOf(choice).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

        File picked = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg"), 800, 600);
        // The gallery result goes to the chooser screen, which starts a crop of the same file
        // path.
        shadowOf(choice).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        IntentForResult crop = shadowOf(choice).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked.getPath(), crop.intent.getData().getPath());
        // the system crop writes its square into EXTRA_OUTPUT
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // a crop that wrote no picture uploads nothing and says so
        new File(output.getPath()).getParentFile().mkdirs();
        new FileOutputStream(output.getPath()).close();
        shadowOf(choice).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertEquals("保存图片到本地失败", FragmentSettingsTest.toast());
        // A real 640×640 picture is written to the crop output, and the same result is sent again.
        // This time the upload runs.
        picture(new File(output.getPath()), 640, 640);
        CGI044 before = me.mUserInfo;
        shadowOf(choice).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // The Me tab swaps in a new user info object when it reloads, so the reference comparison
        // shows the reload happened.
        waitFor(() -> choice.isFinishing() && me.mUserInfo != before);

        assertEquals("上传成功", FragmentSettingsTest.toast());
        assertEquals(1, photos().size());
        assertEquals(1, photos().get(0).getAvatar());
        // The server copy keeps the 640-pixel width of the square crop.
        assertEquals(640, fetch(photos().get(0).getPhoto()).getWidth());
        assertEquals(photos().get(0).getPhoto(), me.mUserInfo.getExtras().getUserDetail().getAvatar());
        // Once there is an avatar, the upload prompt is hidden.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.uploadPhotoText).getVisibility());
    }

    @Test
    public void cropScreenRotatesMovesTheFrameAndUploads() throws Exception {
        registerAndLogin("小明", 1);
        // A 400×200 picture, so after one rotation the bitmap is 200 wide and 400 high.
        File picked = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/b.jpg"), 400, 200);
        Intent intent = new Intent().putExtra("extra_file_path", picked.getPath()).putExtra("extra_is_avatar", false);
        ActivityPhotoCrop crop = Robolectric.buildActivity(ActivityPhotoCrop.class, intent).setup().get();
        ImageView image = (ImageView) crop.findViewById(R.id.cropImage);
        crop.findViewById(R.id.actionButton1).performClick();
        // turned clockwise, the red left half is now on top
        waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == 400);

        // Dragging the crop frame 1000 pixels down takes it as far down as it goes. The checks
        // below show the square was cut wholly from the blue half, top-left and bottom-right
        // corners both blue.
        long t = SystemClock.uptimeMillis();
        float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + 1000, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + 1000, 0));
        crop.findViewById(R.id.uploadButton).performClick();
        waitFor(crop::isFinishing);

        assertEquals("上传成功", FragmentSettingsTest.toast());
        Bitmap sent = fetch(photos().get(0).getPhoto());
        assertEquals(sent.getWidth(), sent.getHeight());
        assertTrue(blue(sent.getPixel(4, 4)) && blue(sent.getPixel(sent.getWidth() - 4, sent.getHeight() - 4)));
    }

    /** The photo items of the edit screen's grid. */
    static ArrayList<View> grid(ActivityProfileMyEdit edit) {
        // The grid is a column of row layouts, flattened here row by row into one list.
        ArrayList<View> items = new ArrayList<>();
        LinearLayout rows = (LinearLayout) edit.findViewById(R.id.photoListView);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                items.add(row.getChildAt(i));
            }
        }
        return items;
    }

    static int mark(View item) {
        ImageView status = (ImageView) item.findViewById(R.id.imgStatus);
        // Returns 0 when the status mark is hidden. Otherwise it returns the resource id the
        // mark's drawable was created from.
        return status.getVisibility() != View.VISIBLE ? 0 : shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void gridSetsTheAvatarDeletesAndMarksPendingPhotos() throws Exception {
        registerAndLogin("小明", 1);
        File file = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/c.jpg"), 100, 100);
        // Three uploads are made directly, without the screens.
        for (int i = 0; i < 3; i++) {
            new FileUploadUtils(null, RequestApi.editPhotoUpload.api(), file.getPath(), "avatar", "0").run();
        }
        // Verification value 2 on the third photo gives it the n_ic_avatar_dsh mark checked below.
        backend.setVerified(photos().get(2).getPhotoId(), 2);
        ActivityProfileMyEdit edit = ProfileMyEditTest.open().get();
        ArrayList<View> items = grid(edit);
        // Three photos give four grid items, while twelve photos, in the last test, give exactly
        // twelve.
        assertEquals(4, items.size());
        assertEquals(R.drawable.n_ic_avatar_tx, mark(items.get(0)));
        assertEquals(0, mark(items.get(1)));
        assertEquals(R.drawable.n_ic_avatar_dsh, mark(items.get(2)));

        items.get(1).performLongClick();
        clickItem("设为头像");
        // The avatar mark moves from the first item to the second, and the first item's mark is
        // hidden.
        waitFor(() -> mark(grid(edit).get(1)) == R.drawable.n_ic_avatar_tx);
        assertEquals("设置成功", FragmentSettingsTest.toast());
        assertEquals(0, mark(grid(edit).get(0)));

        grid(edit).get(0).performLongClick();
        clickItem("删除");
        // Deleting the first photo shrinks the grid to three items and leaves two photos on the
        // server.
        waitFor(() -> grid(edit).size() == 3);
        assertEquals("删除成功", FragmentSettingsTest.toast());
        assertEquals(2, photos().size());
    }

    @Test
    public void twelvePhotosFillTheGridAndStopUploads() throws Exception {
        registerAndLogin("小明", 1);
        File file = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/d.jpg"), 50, 50);
        // Thirteen uploads are tried, but the grid shows twelve. Clicking the cover photo then
        // gives the limit toast instead of the photo chooser.
        for (int i = 0; i < 13; i++) {
            new FileUploadUtils(null, RequestApi.editPhotoUpload.api(), file.getPath(), "avatar", "0").run();
        }
        assertEquals(12, grid(ProfileMyEditTest.open().get()).size());
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        FragmentSettingsTest.openMeTab(home);
        home.findViewById(R.id.photoCoverImage).performClick();
        assertEquals("最多只能上传12张照片", FragmentSettingsTest.toast());
    }
}
