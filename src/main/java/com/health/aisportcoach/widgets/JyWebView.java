/*
 * WebView subclass that sets up its WebSettings in the constructor, so every instance, whether
 * inflated or built in code, starts with scripting, DOM storage, viewport fitting and gesture-free
 * media.
 */
package com.health.aisportcoach.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.health.aisportcoach.base.AiSportCoachJsBridge;
import com.health.aisportcoach.ui.activity.BrowserActivity;

/**
 * WebView of the in-app browser: JavaScript and DOM storage on, and in BrowserActivity the page
 * gets the app's bridge as window.AiSportCoachJsBridge.
 */
public class JyWebView extends WebView {
    public static final String JS_BRIDGE_NAME = "AiSportCoachJsBridge";

    public JyWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public JyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        // Together with setUseWideViewPort, pages honour their viewport meta tag and are zoomed
        // out to fit the view's width.
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        setFocusable(true);
        // The bridge is added only when the view's context is a BrowserActivity instance. Built
        // with any other context, such as a wrapper, the page gets no bridge object.
        if (context instanceof BrowserActivity) {
            addJavascriptInterface(new AiSportCoachJsBridge(context), JS_BRIDGE_NAME);
        }
    }
}
