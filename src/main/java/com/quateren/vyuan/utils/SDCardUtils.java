/*
 * Defines the app's directory layout on external storage, with helpers around it. Every PATH_
 * constant hangs off PATH_ROOT, which is the external storage directory followed by the package
 * name and "/mobile/", and all are fixed once during class initialization. createFileDir creates
 * the subdirectories when storage is mounted. The other methods report mount state and free space,
 * or build the upgrade APK file name.
 */
package com.quateren.vyuan.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * SDCard 卡操作工具类
 *
 */
public class SDCardUtils {
    private static final String TAG = "SDCardUtils";

    /**
     * Declared before PATH_ROOT because static fields initialize in textual order; below it,
     * PATH_ROOT would be formatted with null.
     */
    public static final String FILE_BASE_APP_NAME = CommonUtils.getPackageName();

    /**
     * SD卡文件系统根目录
     */
    public static final String PATH_ROOT = String.format("%s%s%s%s",
            getESDString(), "/", FILE_BASE_APP_NAME, "/mobile/");

    /**
     * Each subpath is PATH_ROOT plus a folder name and a trailing slash, here PATH_ROOT + "temp/".
     */
    public static final String PATH_TEMP = String.format("%stemp/",
            PATH_ROOT);

    /**
     * SD卡image文件
     */
    public static final String PATH_IMAGE = String.format("%simages/",
            PATH_ROOT);

    /**
     * SD卡audio文件
     */
    public static final String PATH_AUDIO = String.format("%saudio/",
            PATH_ROOT);
    /**
     * SD卡file文件
     */
    public static final String PATH_FILE = String.format("%sfile/",
            PATH_ROOT);
    /**
     * 日志保存路径
     */
    public static final String PATH_LOGS = String.format("%slogs/",
            PATH_ROOT);

    /**
     * vcard头像文件
     */
    public static final String PATH_VCARD_AVANTAR = String.format("%savantars/", PATH_ROOT);

    /**
     * 表情放置路径
     */
    public static final String PATH_STICKER = PATH_ROOT + "sticker/";
    /**
     * 缓存的缩略图
     */
    public static final String PATH_THUMBNAIL = PATH_ROOT + "thumbnail/";

    /**
     * 文件名字（头像上传需要）
     */
    public static final String FILENAME_AVATAR_UPLOAD = "upload_photo.jpeg";

    /**
     * 照相后保存图片的地址
     */
    public static final String PATH_SAVE_IMAGE_NEW = String.format("%sCamera/", PATH_ROOT);
    /**
     * 涂鸦保存图片的地址
     */
    public static final String PATH_GRAFFITI_SAVE = String.format("%simages/", PATH_ROOT);


    /**
     * Builds "<package>_<apkVersion>", DES-encrypts it with DesUtils and appends ".apk"; when
     * encryption throws, the unencrypted name is kept.
     */
    public static String getDownloadUpgradeApkName(String apkVersion) {
        String fileName = null;

        fileName = CommonUtils.getPackageName() + "_"
                + apkVersion;
        try {
            fileName = new DesUtils().encrypt(fileName);
        } catch (Exception e) {
        }

        fileName += ".apk";
        return fileName;
    }


    /**
     * 判断SDCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
     *
     * @return
     */
    public static boolean getExternalStorageCard() {
        // Compares only with MEDIA_MOUNTED, so a read-only mount and every other state report
        // false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 调用此方法前请先调用getExternalStorageCard 方法
     *
     * @return
     */
    public static boolean diskSpaceAvailable() {
        boolean result = false;

        File mSDCardDirectory = getESD();

        if (mSDCardDirectory != null) {

            StatFs fs = new StatFs(mSDCardDirectory.getAbsolutePath());

            // Requires more than one free block, so a volume with exactly one block left counts as
            // full.
            if (fs.getAvailableBlocks() > 1) {

                result = true;

            } else {

                result = false;

            }

        }

        return result;

    }

    /**
     * 取得SDCARD 剩余容量
     *
     * @return
     */
    public static long getSdcardFreeSize() {
        // Returns free bytes as available blocks times block size, or 0 when storage is not
        // mounted.
        String sDcString = Environment.getExternalStorageState();
        long nSDFreeSize = 0;

        if (sDcString.equals(Environment.MEDIA_MOUNTED)) {
            // 取得sdcard文件路径
            File pathFile = getESD();
            StatFs statfs = new StatFs(pathFile.getPath());
            // 获取每个BLOCK的大小和可用BLOCK数
            long nBlocSize = statfs.getBlockSize();
            long nAvailaBlock = statfs.getAvailableBlocks();

            // Both factors are long, so the product does not overflow int: 1,000,000 blocks of
            // 4096 bytes gives 4,096,000,000.
            nSDFreeSize = nAvailaBlock * nBlocSize;
        }

        return nSDFreeSize;
    }

    /**
     * 获取SD卡的跟目录，有可能是内置的ROM存储器，也有可能是外置SD存储器
     *
     * @return
     */
    public static File getESD() {
        return Environment.getExternalStorageDirectory();
    }

    public static String getESDString() {
        return getESD().toString();
    }

    /**
     * 如果存在SD卡
     * 创建文件夹
     */
    public static void createFileDir() {
        // Creates nine directories with mkdirs, which also creates PATH_ROOT and its parents on
        // first use. PATH_GRAFFITI_SAVE and PATH_IMAGE are the same folder, so the later check
        // finds it already there. Nothing happens when storage is not mounted, and any exception
        // is swallowed.
        try {
            if (getExternalStorageCard()) {
                File imageFileDir = new File(PATH_IMAGE);
                File tempDir = new File(PATH_TEMP);
                File audioFileDir = new File(PATH_AUDIO);
                File fileFileDir = new File(PATH_FILE);
                File vcardAvatarDir = new File(PATH_VCARD_AVANTAR);
                File stickerDir = new File(PATH_STICKER);
                File saveImageDir = new File(PATH_SAVE_IMAGE_NEW);
                File graffitiSaveDir = new File(PATH_GRAFFITI_SAVE);
                File logsDir = new File(PATH_LOGS);
                // 新建img文件夹
                if (!imageFileDir.exists()) {
                    imageFileDir.mkdirs();
                }
                // 创建临时文件夹
                if (!tempDir.exists()) {
                    tempDir.mkdirs();
                }

                // 新建audio文件夹
                if (!audioFileDir.exists()) {
                    audioFileDir.mkdirs();
                }
                // 新建file文件夹
                if (!fileFileDir.exists()) {
                    fileFileDir.mkdirs();
                }
                // 新建vcardAvatarDir文件夹
                if (!vcardAvatarDir.exists()) {
                    vcardAvatarDir.mkdirs();
                }

                if (!stickerDir.exists()) {
                    stickerDir.mkdirs();
                }
                // 新建照相保存文件夹
                if (!saveImageDir.exists()) {
                    saveImageDir.mkdirs();
                }
                // 新建涂鸭保存文件夹
                if (!graffitiSaveDir.exists()) {
                    graffitiSaveDir.mkdirs();
                }
                // 新建日志文件夹
                if (!logsDir.exists()) {
                    logsDir.mkdirs();
                }
            }
        } catch (Exception ex) {
        }
    }


}
