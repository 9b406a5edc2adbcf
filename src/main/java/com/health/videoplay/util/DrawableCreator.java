/*
 * Builder that collects colours, a corner radius and focus drawables; build() creates a rounded
 * GradientDrawable and, if focus drawables are set, wraps it in a StateListDrawable.
 */
package com.health.videoplay.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 代码生成背景：圆角纯色/渐变，或焦点/非焦点两态
 */
public class DrawableCreator {

    public static class Builder {
        private float cornersRadius;
        private Integer solidColor;
        private int[] gradientColors;
        private Drawable focusedDrawable;
        private Drawable unFocusedDrawable;

        public Builder setCornersRadius(float radius) {
            cornersRadius = radius;
            return this;
        }

        public Builder setSolidColor(int color) {
            solidColor = color;
            return this;
        }

        public Builder setGradientColor(int startColor, int endColor) {
            gradientColors = new int[]{startColor, endColor};
            return this;
        }

        public Builder setFocusedDrawable(Drawable drawable) {
            focusedDrawable = drawable;
            return this;
        }

        public Builder setUnFocusedDrawable(Drawable drawable) {
            unFocusedDrawable = drawable;
            return this;
        }

        public Drawable build() {
            Drawable shape = null;
            // A shape exists only if a colour was set; a radius alone draws nothing.
            if (solidColor != null || gradientColors != null) {
                GradientDrawable gd = gradientColors != null
                        ? new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors) : new GradientDrawable();
                // When both are set, setColor replaces the gradient with the solid colour.
                if (solidColor != null) gd.setColor(solidColor);
                gd.setCornerRadius(cornersRadius);
                shape = gd;
            }
            // Returns the shape alone, or null when nothing at all was set.
            if (focusedDrawable == null && unFocusedDrawable == null) {
                return shape;
            }
            StateListDrawable sld = new StateListDrawable();
            if (focusedDrawable != null) {
                sld.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
            }
            // The unfocused drawable takes precedence over the shape; the empty state set matches
            // any state, so it is added after the focused entry because StateListDrawable uses the
            // first match.
            Drawable normal = unFocusedDrawable != null ? unFocusedDrawable : shape;
            if (normal != null) sld.addState(new int[]{}, normal);
            return sld;
        }
    }
}
