/*
 * Turns a uri string into a ProgressiveMediaSource whose DefaultDataSource picks the loader by uri
 * scheme and hands http(s) to the single HTTP factory that setHeaders configures.
 */
package com.health.media.player.exo.source;

import android.content.Context;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.Map;

/**
 * Builds ExoPlayer media sources for http(s), file, asset:/// and content uris.
 */
public class ExoMediaSourceHelper {

    /**
     * Application context, so the helper does not keep the creating screen alive.
     */
    private final Context mAppContext;
    // shared by every source built here; headers set after getMediaSource still apply, since a source opens its
    // data source only when it loads
    private final DefaultHttpDataSource.Factory mHttpDataSourceFactory = new DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true);

    public ExoMediaSourceHelper(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public MediaSource getMediaSource(String uri) {
        // A new factory on every call; a progressive source reads the uri as one media file, not
        // as an adaptive manifest.
        return new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(mAppContext, mHttpDataSourceFactory))
                .createMediaSource(MediaItem.fromUri(uri));
    }

    public void setHeaders(Map<String, String> headers) {
        mHttpDataSourceFactory.setDefaultRequestProperties(headers);
    }
}
