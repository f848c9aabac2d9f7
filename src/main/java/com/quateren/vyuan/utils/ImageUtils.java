/*
 * Drives taking or picking a photo, cropping it and uploading the result. requestCameraCorp and
 * requestGalleryCorp start the camera or a content picker with a request code that records the
 * source and crop kind. The caller's onActivityResult must pass each result to
 * onActivityResultForImageRequest. That method chains to the system crop activity or
 * ActivityPhotoCrop and, once it holds a bitmap, to uploadBitmap. All steps share one temp file
 * under SDCardUtils.PATH_TEMP as camera output, crop output and upload source. They also share a
 * static isAvatar flag that is set on request and read on result, so only one request should run
 * at a time.
 */
package com.quateren.vyuan.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.RequestParams;
import com.quateren.vyuan.ui.ActivityCommon;
import com.quateren.vyuan.ui.ActivityCommonDialog;
import com.quateren.vyuan.ui.ActivityPhotoCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * Passed as outputX and outputY. With a 1:1 aspect ratio, the system crop yields a 640 by 640
     * square.
     */
    public static final int SYSTEM_CORP_OUTPUT_IMAGE_SIZE = 640;// 系统裁剪输出大小

    /**
     * 拍照
     */
    public static final int REQUEST_SYSTEM_CAMERA_SYSTEM_CROP = 225;
    /**
     * The Nexus variant is chosen when DeviceUtils.isNexus is true. Its crop takes its input from
     * the returned intent data when there is any.
     */
    public static final int REQUEST_NEXUS_CAMERA_SYSTEM_CROP = 226;
    /**
     * Crops started with this code write into the temp file through EXTRA_OUTPUT, so their result
     * is read back from that file.
     */
    public static final int REQUEST_SYSTEM_CROP = 227;
    /**
     * Nexus crops get no EXTRA_OUTPUT, so their result is looked for in the returned intent data
     * first.
     */
    public static final int REQUEST_NEXUS_CROP = 228;
    public static final int REQUEST_SYSTEM_CAMEAR_CUSTOM_CROP = 230;

    /**
     * 相册
     */
    public static final int REQUEST_SYSTEM_GALLERY_SYSTEM_CROP = 229;
    /**
     * Below KitKat the picked URI is resolved with getIntentDataFilePath. The KitKat code resolves
     * it with getDocumentPicPath.
     */
    public static final int REQUEST_SYSTEM_GALLERY_CUSTOM_CROP = 231;
    public static final int REQUEST_KITKA_GALLERY_CUSTOM_CROP = 232;

    /**
     * Returned by ActivityPhotoCrop. When isFinish is set, this closes the calling activity.
     */
    public static final int REQUEST_UPLOAD_COMPLATE = 233;
    public static final int SHOW_PROGRESS = 233;
    public static final String ACTION_BROADCAST_PHOTO_UPLOAD = "action.broadcast.photo.upload";
    public static final int DISMISS_PROGRESS = 240;


    /**
     * 拍照
     *
     * @param activity
     */
    public static void requestCameraCorp(Activity activity, final boolean isSystemCrop, final boolean isavatar) {
        // Kept in a static field because the result handler needs it after this call has returned.
        isAvatar = isavatar;
        Intent pathIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full picture into the temp file, which is created here if it is
        // absent. The result handler rebuilds the same URI to read it.
        pathIntent.putExtra(MediaStore.EXTRA_OUTPUT, createUploadAvatarFileUri());

        if (isSystemCrop) {
            if (DeviceUtils.isNexus(activity)) {
                activity.startActivityForResult(pathIntent, REQUEST_NEXUS_CAMERA_SYSTEM_CROP);
            } else {
                activity.startActivityForResult(pathIntent, REQUEST_SYSTEM_CAMERA_SYSTEM_CROP);
            }
        } else {
            activity.startActivityForResult(pathIntent, REQUEST_SYSTEM_CAMEAR_CUSTOM_CROP);
        }

    }

    /**
     * 从图库拉取
     *
     * @param activity
     */
    public static void requestGalleryCorp(Activity activity, final boolean isSystemCrop, final boolean isavatar) {
        isAvatar = isavatar;
        Intent galleryIntent = new Intent("android.intent.action.GET_CONTENT", null);
        galleryIntent.setType("image/*");
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        if (isSystemCrop) {
            activity.startActivityForResult(galleryIntent, REQUEST_SYSTEM_GALLERY_SYSTEM_CROP);
        } else {
            // The request code records the API level, so the result handler knows which path
            // resolver to use.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                activity.startActivityForResult(Intent.createChooser(galleryIntent, "选择图片"),
                        REQUEST_SYSTEM_GALLERY_CUSTOM_CROP);
            } else {
                activity.startActivityForResult(Intent.createChooser(galleryIntent, "选择图片"),
                        REQUEST_KITKA_GALLERY_CUSTOM_CROP);
            }
        }
    }

    /**
     * Defaults to false. It is passed both to ActivityPhotoCrop and to the upload parameters.
     */
    private static boolean isAvatar = false;

    /**
     * 处理拍照、图库和裁剪的返回结果
     *
     * @param isFinish 取消或上传完成时是否关闭当前Activity
     */
    public static boolean onActivityResultForImageRequest(boolean isFinish,
                                                          ActivityCommon activity, int requestCode,
                                                          int resultCode, Intent data) {

        Bitmap bit = null;

        // With isFinish set, a cancel from any step closes the activity before the request code is
        // looked at. Without it, cancelled results reach the switch, where every case except the
        // gallery system crop and upload complete checks for RESULT_OK.
        if (isFinish && resultCode == Activity.RESULT_CANCELED) {
            activity.finish();
            return false;
        }

        // Also creates the temp file if it is missing, so it exists for every case below.
        Uri fileUri = createUploadAvatarFileUri();

        // Each path through this method returns false.
        switch (requestCode) {

            // The camera has already written into the temp file, so the crop uses that file as
            // both source and output, replacing it in place.
            case REQUEST_SYSTEM_CAMERA_SYSTEM_CROP: {// 系统拍照：系统裁剪
                if (resultCode == Activity.RESULT_OK) {
                    systemCropImage(activity, REQUEST_SYSTEM_CROP, fileUri, fileUri, false);
                }
            }
            break;

            case REQUEST_NEXUS_CAMERA_SYSTEM_CROP: {// 系统拍照：nexus系统裁剪
                if (resultCode == Activity.RESULT_OK) {
                    // data为空时使用拍照输出文件
                    Uri thumb = (data == null || data.getData() == null) ? fileUri : data.getData();
                    systemCropImage(activity, REQUEST_NEXUS_CROP, thumb, thumb, true);
                }
            }
            break;

            // Example: if data is null, headUri stays null and decodeFile is skipped. bit stays
            // null, so headUri becomes the temp file and is decoded through the ContentResolver.
            case REQUEST_NEXUS_CROP: {// 系统拍照：nexus系统裁剪
                if (resultCode == Activity.RESULT_OK) {
                    Uri headUri = null;
                    // 裁剪结果优先取data中的路径
                    if (data != null) {
                        headUri = data.getData();
                    }

                    if (headUri != null) {
                        // getPath only names a real file for a file URI. For other URIs, decoding
                        // fails and the stream fallback below runs.
                        bit = BitmapFactory.decodeFile(headUri.getPath());
                    }
                    if (bit == null) {
                        headUri = (headUri == null) ? fileUri : headUri;

                        try {
                            InputStream in = activity.getContentResolver().openInputStream(headUri);
                            bit = BitmapFactory.decodeStream(in);
                            in.close();
                            // An undecodable result leaves bit null; uploadBitmap then says so.
                            if (bit != null) {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bit.compress(CompressFormat.JPEG, 100, baos);
                            }

                        } catch (IOException e) {
                            AppLog.e(TAG, "Nexus手机裁剪", e);
                        }
                    }
                    // The cast throws ClassCastException unless the activity is an
                    // ActivityCommonDialog. A null bit saves nothing, and the user sees the
                    // save-failure toast.
                    uploadBitmap((ActivityCommonDialog) activity, bit, isAvatar);
                }
            }
            break;

            case REQUEST_SYSTEM_CROP: {// 系统裁剪结果
                if (resultCode == Activity.RESULT_OK) {

                    try {
                        // The crop wrote its output into the temp file, so the picture is read
                        // back from there. Any failure is logged, and nothing is uploaded.
                        InputStream in = activity.getContentResolver().openInputStream(fileUri);
                        Bitmap headBitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        // The upload saves the bitmap again into the same temp file it was just
                        // read from. The stream is closed before this call.
                        uploadBitmap((ActivityCommonDialog) activity, headBitmap, isAvatar);

                    } catch (Exception e) {
                        AppLog.e(TAG, "系统裁剪", e);
                    }
                }
            }
            break;

            // This case checks only for data and not for RESULT_OK. Its crop is started with
            // REQUEST_SYSTEM_CROP, so the temp file read-back above handles the result.
            case REQUEST_SYSTEM_GALLERY_SYSTEM_CROP: {// 系统图库：系统裁剪
                if (data != null) {
                    String pathName = null;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        pathName = UrlUtils.getIntentDataFilePath(activity, data.getData());
                    } else {
                        pathName = UrlUtils.getDocumentPicPath(activity, data.getData());
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;

                    BitmapFactory.decodeFile(pathName, options);
                    int height = options.outHeight;
                    int width = options.outWidth;

                    // The gallery file is cropped into the temp file, so the original picture is
                    // left unchanged.
                    // A pick with no local path is cropped from the URI the gallery gave.
                    systemCropImage(activity, REQUEST_SYSTEM_CROP,
                            pathName == null ? data.getData() : Uri.fromFile(new File(pathName)), fileUri, false);
                }
            }
            break;

            // Three codes share this block. Pre-KitKat gallery uses the data URI, the camera uses
            // the temp file, and KitKat resolves its path from data through getDocumentPicPath.
            case REQUEST_SYSTEM_GALLERY_CUSTOM_CROP:// 系统图库，自定义裁剪
            case REQUEST_SYSTEM_CAMEAR_CUSTOM_CROP:
            case REQUEST_KITKA_GALLERY_CUSTOM_CROP: {
                if (resultCode == Activity.RESULT_OK) {
                    Uri obtainablePhotoUri = null;
                    if (data != null && REQUEST_SYSTEM_GALLERY_CUSTOM_CROP == requestCode) {
                        obtainablePhotoUri = data.getData();
                    } else if (REQUEST_SYSTEM_CAMEAR_CUSTOM_CROP == requestCode) {
                        obtainablePhotoUri = fileUri;
                    }

                    String filePath = null;
                    if (REQUEST_KITKA_GALLERY_CUSTOM_CROP == requestCode) {
                        filePath = UrlUtils.getDocumentPicPath(activity, data.getData());
                    } else {
                        filePath = UrlUtils.getIntentDataFilePath(activity, obtainablePhotoUri);
                    }

                    // An empty path shows a toast. The break leaves the switch, and the method
                    // returns false without starting the cropper.
                    if (TextUtils.isEmpty(filePath)) {
                        activity.showToast("图片不存在");
                        break;
                    }
                    // ActivityPhotoCrop gets the file path and the avatar flag. Its result comes
                    // back here as REQUEST_UPLOAD_COMPLATE.
                    Intent intent = new Intent(activity, ActivityPhotoCrop.class);
                    intent.putExtra("extra_file_path", filePath);
                    intent.putExtra("extra_is_avatar", isAvatar);
                    activity.startActivityForResult(intent, REQUEST_UPLOAD_COMPLATE);
                    break;
                }
            }
            break;

            case REQUEST_UPLOAD_COMPLATE: {
                // Without isFinish, a finished upload leaves the activity open and does nothing
                // else here.
                if (isFinish) {
                    activity.finish();
                    return false;
                }
            }
            break;
        }

        return false;
    }

    /*
     * 系统裁剪
     */
    private static void systemCropImage(Activity activity, int requestCode, Uri picUrl, Uri fileUri,
                                        boolean isNexus) {

        // The extras ask for a square crop scaled to 640 pixels and saved as JPEG. Because
        // return-data is false, the bitmap is not sent inside the intent, so the result handler
        // must read it from a file or a URI.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(picUrl, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", SYSTEM_CORP_OUTPUT_IMAGE_SIZE);
        intent.putExtra("outputY", SYSTEM_CORP_OUTPUT_IMAGE_SIZE);
        intent.putExtra("scale", true);
        // Only non-Nexus crops are told where to write. A Nexus crop's output location is taken
        // from the returned data.
        if (!isNexus) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        }
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        activity.startActivityForResult(intent, requestCode);
    }

    /*
     * 上传用的临时图片文件
     */
    public static File createUploadAvatarFile(boolean create) {
        // The fixed name means every caller shares one file. With create false, the File is
        // returned without touching the disk. If createNewFile fails, the failure is logged and
        // the File is still returned.
        File file = new File(SDCardUtils.PATH_TEMP, "upload_photo.jpeg");
        if (!file.exists() && create) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                AppLog.e(TAG, "createUploadAvatarFile method error:", e);
            }
        }

        return file;
    }

    /*
     * 保存图片到本地并上传
     */
    public static void uploadBitmap(ActivityCommonDialog activity, Bitmap bit, boolean isAvatar) {
        // The upload starts only when the bitmap was saved. The progress dialog is shown first, so
        // the handler can close it when FileUploadUtils reports back.
        final String photoPath = savePhotoToSDCard(bit);
        if (!TextUtils.isEmpty(photoPath)) {

            activity.showProgressDialog();
            // The avatar flag is sent as "1" or "0" under the avatar request parameter.
            FileUploadUtils uploadUtils = new FileUploadUtils(activity.getDialogHandler(),
                    RequestApi.editPhotoUpload.api(),
                    photoPath,
                    RequestParams.avatar.get(), String.valueOf(isAvatar ? 1 : 0));
            uploadUtils.start();
        } else {
            activity.showToast("保存图片到本地失败");
        }
    }

    public static Uri createUploadAvatarFileUri() {

        // Unlike getPhotoPath, this creates the temp file when it is missing.
        return Uri.fromFile(createUploadAvatarFile(true));
    }

    private static String getPhotoPath() {
        // Uses the same shared file as the URI helpers, but does not create it. The
        // FileOutputStream opened later creates it.
        return createUploadAvatarFile(false).getAbsolutePath();
    }

    /**
     * Returns the file path only when disk space is available and the compress call succeeds;
     * otherwise it returns null. Opening the stream truncates the file even when the bitmap is
     * null.
     */
    private static String savePhotoToSDCard(Bitmap photoBitmap) {
        String path = null;
        if (SDCardUtils.diskSpaceAvailable()) {
            String filePath = getPhotoPath();
            File photoFile = new File(filePath);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(photoFile);
                if (photoBitmap != null) {
                    if (photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                        fileOutputStream.flush();
                        // Only a written picture is handed on for upload.
                        path = filePath;
                    }
                }
            } catch (FileNotFoundException e) {
                // A failed open or write deletes the file, so no partial picture remains at the
                // shared path.
                photoFile.delete();
                e.printStackTrace();
            } catch (IOException e) {
                photoFile.delete();
                e.printStackTrace();
            } finally {
                // Closed in finally so that the stream is released on success, on failure and on a
                // null bitmap.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return path;
    }
}
