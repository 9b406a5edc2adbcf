/*
 * Glide bitmap transformation that first centre-crops the decoded image to the requested output
 * size, then rounds its corners, with an opt-out for each corner. Glide calls transform while
 * decoding. equals, hashCode and updateDiskCacheKey all derive from radius and the packed corner
 * flags, so two instances with the same settings share memory- and disk-cache entries.
 */
package com.health.aisportcoach.widgets;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide transformation: centre-crop to the target size, then round the corners with the given
 * radius. A corner flagged true in the five-argument form is left square, so (false, true, false,
 * true) rounds only the left side.
 */
public class CenterCropRoundCornerTransform extends BitmapTransformation {
    /**
     * Class-unique key prefix, mixed into hashCode and written first into the disk cache key.
     */
    private static final String ID = "com.health.aisportcoach.widgets.CenterCropRoundCornerTransform";

    private final int radius;
    private final boolean exceptLeftTop, exceptRightTop, exceptLeftBottom, exceptRightBottom;

    public CenterCropRoundCornerTransform(int radius) {
        this(radius, false, false, false, false);
    }

    public CenterCropRoundCornerTransform(int radius, boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        this.radius = radius;
        this.exceptLeftTop = leftTop;
        this.exceptRightTop = rightTop;
        this.exceptLeftBottom = leftBottom;
        this.exceptRightBottom = rightBottom;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // Glide's roundedCorners takes its radii clockwise from top-left (top-left, top-right,
        // bottom-right, bottom-left), which is why the right-bottom flag is passed third. An
        // excluded corner gets radius 0.
        Bitmap result = TransformationUtils.roundedCorners(pool, source, exceptLeftTop ? 0 : radius, exceptRightTop ? 0 : radius,
                exceptRightBottom ? 0 : radius, exceptLeftBottom ? 0 : radius);
        // The cropped intermediate is not returned, so when centerCrop made a new bitmap it goes
        // back to the pool for reuse. When the sizes already matched, centerCrop returns the input
        // itself, which Glide still owns and must not be pooled here.
        if (source != toTransform) {
            pool.put(source);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CenterCropRoundCornerTransform)) {
            return false;
        }
        CenterCropRoundCornerTransform other = (CenterCropRoundCornerTransform) o;
        // flags() packs the four corner booleans into one int, so a single compare checks all four
        // corners.
        return radius == other.radius && flags() == other.flags();
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 31 + flags();
    }

    /**
     * Bits 1, 2, 4 and 8 stand for left-top, right-top, left-bottom and right-bottom. For example,
     * (false, true, false, true) gives 2 | 8 = 10.
     */
    private int flags() {
        return (exceptLeftTop ? 1 : 0) | (exceptRightTop ? 2 : 0) | (exceptLeftBottom ? 4 : 0) | (exceptRightBottom ? 8 : 0);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // Eight bytes, radius then flags, each a big-endian int. Instances that differ in radius
        // or in any corner therefore never share a disk-cache entry.
        messageDigest.update(ByteBuffer.allocate(8).putInt(radius).putInt(flags()).array());
    }
}
