/*
 * Builds Glide cache keys from image URLs with everything from "?hash" onward removed, so
 * a/b.png?hash=7 and a/b.png share one cache entry; an empty URL keys as an empty string.
 */
package com.health.aisportcoach.base;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;

public class HGlideUrl extends GlideUrl {

    private String mUrl;

    public HGlideUrl(String url) {
        super(url);
        mUrl = url;
    }

    @Override
    public String getCacheKey() {
        if(!TextUtils.isEmpty(mUrl)) {
            return getImgTag(mUrl);
        }
        return "";
    }

    private String getImgTag(String url){
        if(url.contains("?hash")){
            return url.substring(0,url.indexOf("?hash"));
        }else{
            return url;
        }

    }
}
