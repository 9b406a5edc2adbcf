/*
 * Image loading contract: load a source of any type into an ImageView or as a view background,
 * optionally with an extra dp value, and clear views.
 */
package com.health.videoplay.ui;

import android.view.View;
import android.widget.ImageView;

public interface ILoadImageHelper {
    void clearView(View... view);
    void loadImage(Object url, ImageView imageView);
    void loadImage(Object url, ImageView imageView, float dp);
    void loadBg(Object url, View imageView);
    void loadBg(Object url, View imageView, float dp);
}
