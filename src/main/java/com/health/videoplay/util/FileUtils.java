/*
 * Resolves the SDK's storage folders, creating them on demand, and does file work inside them:
 * name parsing, asset copying, in-place decryption, zip extraction with optional per-file
 * decryption, and recursive deletion. Folders come from the Context passed in or from
 * GlobalUtils.getContext(). Decryption and extraction hold each whole file in memory before
 * writing it.
 */
package com.health.videoplay.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.renlario.opengl.utils.FileProcess;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * SDK文件目录与文件操作。课程素材下载、解压到 getVideoFileCache()，截图等临时文件在 getStorageCacheDir()。
 * 加密素材：FileEncryptUtils 格式，文件末尾附加了其扩展名（不含"."）。
 */
public class FileUtils {

    private static File dir(File parent, String name) {
        File f = new File(parent, name);
        if (!f.exists()) f.mkdirs();
        return f;
    }

    /**
     * Prefers app-specific external storage and falls back to internal storage when
     * getExternalFilesDir returns null, as it does when external storage is unavailable.
     */
    private static File baseDir(Context context) {
        File ext = context.getExternalFilesDir(null);
        return ext != null ? ext : context.getFilesDir();
    }

    /**
     * 课程素材（视频、音频）目录
     */
    public static String getVideoFileCache() {
        return dir(baseDir(GlobalUtils.getContext()), "videoCache").getAbsolutePath();
    }

    /**
     * 临时文件目录，以分隔符结尾
     */
    public static String getStorageCacheDir(Context context) {
        return dir(baseDir(context), "cache").getAbsolutePath() + File.separator;
    }

    /**
     * 模型等文件目录
     */
    public static String getStorageFilesDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * 下载文件的存放位置：素材目录，解码或解压后即可按文件名查找
     */
    public static File getStorageCacheFile(Context context, String name) {
        return new File(getVideoFileCache(), name);
    }

    /**
     * Drops any query string, then keeps the text after the last slash: "a/b/c.zip?v=2" gives
     * "c.zip", a string with no slash is returned whole, and null gives an empty string.
     */
    public static String getFileName(String url) {
        if (url == null) return "";
        int q = url.indexOf('?');
        String path = q >= 0 ? url.substring(0, q) : url;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static void copyAssets(AssetManager assets, String assetPath, String dstDir) throws IOException {
        FileProcess.copy_assets(assets, assetPath, dstDir);
    }

    /**
     * 原地解码下载的加密文件
     */
    public static void decode(String path) throws Exception {
        File file = new File(path);
        byte[] data = FileEncryptUtils.decrypt(file, getSuffix(file.getName()));
        // The whole file is decrypted into memory first, so it is overwritten only after
        // decryption succeeds.
        write(new FileOutputStream(file), data);
    }

    /**
     * 解压到 destDir，needDecode 时逐个文件解码
     */
    public static boolean unzipFile(String zipPath, File destDir, boolean needDecode) {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            destDir.mkdirs();
            // Canonical path plus separator, so a sibling such as dest2 cannot pass the prefix
            // test for dest.
            String destPath = destDir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                // An entry whose resolved path leaves destDir, such as ../x, aborts the extraction
                // and the method returns false; entries written before it stay on disk.
                if (!(out.getCanonicalPath() + File.separator).startsWith(destPath)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                // Each entry is buffered completely because decryption works on a whole byte
                // array.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int n;
                while ((n = zis.read(buf)) > 0) bos.write(buf, 0, n);
                byte[] data = bos.toByteArray();
                // The suffix comes from the entry's own file name, so clip.mp4 passes mp4.
                if (needDecode) data = FileEncryptUtils.decrypt(data, getSuffix(out.getName()));
                write(new FileOutputStream(out), data);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String getSuffix(String name) {
        int dot = name.lastIndexOf('.');
        // "a.mp4" gives "mp4"; a name without a dot gives an empty string.
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    private static void write(OutputStream os, byte[] data) throws IOException {
        // Closing the buffered wrapper also closes the stream passed in, so callers need not close
        // it.
        try (OutputStream out = new BufferedOutputStream(os)) {
            out.write(data);
        }
    }

    public static void delete(String path) {
        deleteSDCardFolder(new File(path));
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteSDCardFolder(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) {
            // Children go first because a directory can only be deleted once empty; failed deletes
            // are ignored.
            for (File child : children) deleteSDCardFolder(child);
        }
        file.delete();
    }

    /**
     * 清除临时文件（截图等），不删课程素材
     */
    public static void clearCache() {
        // Only the children are deleted, so the cache folder itself remains for later writes.
        File[] children = new File(getStorageCacheDir(GlobalUtils.getContext())).listFiles();
        if (children != null) {
            for (File child : children) deleteSDCardFolder(child);
        }
    }
}
