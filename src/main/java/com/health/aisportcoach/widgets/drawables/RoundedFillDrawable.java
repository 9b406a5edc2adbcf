/*
 * Builds a rectangle GradientDrawable with a solid color and the chosen corner radii, to use as a
 * view background.
 */
package com.health.aisportcoach.widgets.drawables;

import android.graphics.drawable.GradientDrawable;

/**
 * Solid fill with rounded corners: one radius for all corners, or one per corner given as left
 * top, left bottom, right top, right bottom (so (r, r, 0, 0) rounds the left side).
 */
public class RoundedFillDrawable extends GradientDrawable {

    public RoundedFillDrawable(int radius, int color) {
        this(radius, radius, radius, radius, color);
    }

    public RoundedFillDrawable(int leftTop, int leftBottom, int rightTop, int rightBottom, int color) {
        setShape(RECTANGLE);
        setColor(color);
        // setCornerRadii takes x,y pairs clockwise from top left, so (10, 10, 0, 0) becomes
        // {10,10, 0,0, 0,0, 10,10}.
        setCornerRadii(new float[]{leftTop, leftTop, rightTop, rightTop, rightBottom, rightBottom, leftBottom, leftBottom});
    }
}
