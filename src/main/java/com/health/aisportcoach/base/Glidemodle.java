/*
 * Sets Glide's app-wide defaults through the annotation-generated module: a 20 MiB LRU memory
 * cache, a 30 MiB bitmap pool, and default options that every request starts from unless it
 * overrides them.
 */
package com.health.aisportcoach.base;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.health.aisportcoach.R;
import com.health.aisportcoach.util.GlobalUtils;

@GlideModule
public class Glidemodle extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 配置缓存到内存的配置
        builder.setMemoryCache(new LruResourceCache(20 * 1024 * 1024));
        // 配置bitmap读取
        builder.setBitmapPool(new LruBitmapPool(30 * 1024 * 1024));

        // RGB_565 uses 2 bytes per pixel instead of 4, and sizeMultiplier scales each target by
        // the GlobalUtils image scale, so at 0.8 a 100x100 view loads an 80x80 bitmap.
        builder.setDefaultRequestOptions(
                new RequestOptions()
                        //设置图片解码格式
                        .format(DecodeFormat.PREFER_RGB_565)
                        //设置缓存策略
                        .skipMemoryCache(false)
                        //设置placeholder
                        .placeholder(R.drawable.standard_bg_place_holder)
                        .sizeMultiplier(GlobalUtils.getGlobalImgScale())
               );

    }
}
