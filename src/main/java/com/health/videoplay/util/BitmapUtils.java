/*
 * Stateless JPEG helpers for a Bitmap: encode it to a Base64 string, write it to a file, or
 * re-encode a large image at falling quality until it fits a size limit. Missing input gives back
 * null or the original file rather than an exception.
 */
package com.health.videoplay.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapUtils {

    /**
     * JPEG 编码后转 Base64（识别接口的 image 参数）
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 80; NO_WRAP keeps the Base64 text on one line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    public static File saveBitmap(String dir, String fileName, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return null;
        File file = new File(dir, fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 压缩图片到 targetKB 以内，返回压缩后的文件（原图已够小时返回原文件）
     */
    public static File compressImageToTargetSize(File file, int targetKB) {
        // Files already within targetKB * 1024 bytes, or that fail to decode below, come back
        // unchanged.
        if (file == null || file.length() <= targetKB * 1024L) return file;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) return file;
        int quality = 90;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        // Quality steps down by 10 from 90 and stops at 10, so the output can still exceed the
        // limit.
        while (bos.size() > targetKB * 1024 && quality > 10) {
            quality -= 10;
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        // The encoded bytes are already in bos, so the bitmap can be freed before the file write.
        bitmap.recycle();
        File out = new File(file.getParent(), "compress_" + file.getName());
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bos.writeTo(fos);
            return out;
        } catch (IOException e) {
            e.printStackTrace();
            return file;
        }
    }
}
