/*
 * Encodes text as a QR code with ZXing, then copies the resulting bit matrix into an ARGB bitmap
 * pixel by pixel.
 */
package com.health.aisportcoach.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code bitmaps through ZXing.
 */
public class ZXUtils {
    private static final int DEFAULT_SIZE = 400;

    /**
     * A black-on-white QR image of the content, or null when it cannot be encoded.
     */
    public static Bitmap createDefaultQrImage(String content) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A margin of 1 module keeps only a thin quiet zone around the code.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, DEFAULT_SIZE, DEFAULT_SIZE, hints);
            // Width and height are read back from the matrix rather than assumed to be the
            // requested 400.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are packed row by row, so pixel (x, y) goes to index y × width + x.
                    // For example, with width 400, pixel (5, 2) lands at index 805.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
