/*
 * Builds a frame-by-frame animation from a typed-array resource of drawable ids and returns the
 * handler that plays it. The ids are copied into an int array and passed to ImageFrameHandler's
 * builder along with the fps, the full index range and the looping and caching settings. Each
 * frame the handler reports is set as the ImageView's background. The first frame also fires the
 * listener's start callback, and the end of playback fires its end callback.
 */
package com.health.videoplay.util.imageframe;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

public class FrameAnimationUtil {
    public static  ImageFrameHandler creatFrameAnimation(Context context, final ImageView imageView,int resId,boolean loop,final OnFrameAnimationListener listener){
       // Uses 40 as the frame rate.
       return creatFrameAnimation(context,imageView,resId,loop, 40,listener);
    }


    public static  ImageFrameHandler creatFrameAnimation(Context context, final ImageView imageView,int resId,boolean loop,int frameRate,final OnFrameAnimationListener listener){

        TypedArray typedArray = context.getResources().obtainTypedArray(resId);
        int len = typedArray.length();
        final int[]  aniRes = new int[len];

        for (int i = 0; i < len; i++) {
            // -1 is stored for any entry that does not resolve to a resource id.
            aniRes[i] = typedArray.getResourceId(i,-1);

        }
        typedArray.recycle();
        // A one-element array lets the anonymous listener change it, so onAnimationStart fires
        // only for the first loaded frame.
        final boolean[] flag = {true};

         // The range covers every id from 0 to len-1, and the LRU cache is opened only when the
         // animation loops.
         ImageFrameHandler frameHandler=new ImageFrameHandler.ResourceHandlerBuilder(context.getResources(),aniRes)
                .setFps(frameRate)
                .setStartIndex(0)
                .setEndIndex(aniRes.length-1)
                .setLoop(loop)
                .openLruCache(loop)
                .setOnImageLoaderListener(new ImageFrameHandler.OnImageLoadListener() {
                    @Override
                    public void onImageLoad(BitmapDrawable bitmapDrawable) {
                        ViewCompat.setBackground(imageView, bitmapDrawable);
                        if (flag[0]){

                            flag[0] =false;
                            if (listener!=null){
                                listener.onAnimationStart();
                            }
                        }
                    }

                    @Override
                    public void onPlayFinish() {
                        if (listener!=null){
                            listener.onAnimationEnd();
                        }
                    }
                }).build();
        return frameHandler;
    }


    public interface OnFrameAnimationListener{
        void onAnimationStart();
        void onAnimationEnd();
    }
}
