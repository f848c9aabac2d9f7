package com.quateren.vyuan.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;

/**
 * Image URLs and picked-file paths.
 * <p>
 * A photo or avatar field holds an http URL or a path relative to MyApp.serverUrl. transformUrl
 * adds the size token as the query parameter "size". Two markers are shown from local drawables
 * and never fetched: "default_avatar_m_N" / "default_avatar_f_N" (the drawable of that name) and
 * "locked_avatar" (a user whose photo is hidden).
 */
public class UrlUtils {

    private static final String DEFAULT_AVATAR = "default_avatar_";

    private static final String LOCKED_AVATAR = "locked_avatar";

    private static final int[] DEFAULT_AVATARS_M = {R.drawable.default_avatar_m_1,
            R.drawable.default_avatar_m_2, R.drawable.default_avatar_m_3,
            R.drawable.default_avatar_m_4, R.drawable.default_avatar_m_5,
            R.drawable.default_avatar_m_6, R.drawable.default_avatar_m_7};

    private static final int[] DEFAULT_AVATARS_F = {R.drawable.default_avatar_f_1,
            R.drawable.default_avatar_f_2, R.drawable.default_avatar_f_3,
            R.drawable.default_avatar_f_4, R.drawable.default_avatar_f_5,
            R.drawable.default_avatar_f_6, R.drawable.default_avatar_f_7,
            R.drawable.default_avatar_f_8, R.drawable.default_avatar_f_9,
            R.drawable.default_avatar_f_10, R.drawable.default_avatar_f_11,
            R.drawable.default_avatar_f_12, R.drawable.default_avatar_f_13};

    /**
     * Empty input and the two markers are returned unchanged. For example "photo/7.jpg" with
     * "wKmSpN" gives serverUrl + "photo/7.jpg?size=wKmSpN".
     */
    public static String transformUrl(String url, String sizeType) {
        if (TextUtils.isEmpty(url) || isDefaultAvatar(url) || isLockUserAvatar(url)) {
            return url;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = MyApp.serverUrl + (url.startsWith("/") ? url.substring(1) : url);
        }
        if (TextUtils.isEmpty(sizeType)) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "size=" + sizeType;
    }

    public static boolean isDefaultAvatar(String url) {
        return url != null && url.startsWith(DEFAULT_AVATAR);
    }

    public static boolean isStartWithDefaultAvatar(String url) {
        return isDefaultAvatar(url);
    }

    public static boolean isLockUserAvatar(String url) {
        return url != null && url.startsWith(LOCKED_AVATAR);
    }

    /**
     * "default_avatar_f_3" gives R.drawable.default_avatar_f_3. An unknown number gives the
     * first avatar of that sex, and an unknown sex the first male one.
     */
    public static int getDefaultAvatar1FormDefaultUrl(String url) {
        String name = url.substring(DEFAULT_AVATAR.length());
        int[] avatars = name.startsWith("f_") ? DEFAULT_AVATARS_F : DEFAULT_AVATARS_M;
        try {
            int index = Integer.parseInt(name.substring(2)) - 1;
            if (index >= 0 && index < avatars.length) {
                return avatars[index];
            }
        } catch (Exception e) {
        }
        return avatars[0];
    }

    /**
     * 2 (girl) gives the first female default avatar, anything else the first male one.
     */
    public static int getDefaultAvatar1FormGender(int gender) {
        return gender == ProfileUtils.SEX_GIRL ? DEFAULT_AVATARS_F[0] : DEFAULT_AVATARS_M[0];
    }

    /**
     * The file path of a "file:" or "content:" uri, or null.
     */
    public static String getIntentDataFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * Like getIntentDataFilePath, and also resolves the document uris of the KitKat picker.
     */
    public static String getDocumentPicPath(Context context, Uri uri) {
        if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())
                    && split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())
                    && split.length > 1) {
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
            return null;
        }
        return getIntentDataFilePath(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            AppLog.e("UrlUtils", "getDataColumn error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
