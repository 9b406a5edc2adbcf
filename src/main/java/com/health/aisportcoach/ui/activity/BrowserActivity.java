/*
 * Shows a URL from the launching intent in a transparent JyWebView over the bg_all background. A
 * loading indicator is shown from onCreated and from each onPageStarted until onPageFinished,
 * which also returns focus to the web view. MyWebViewClient sends tel: links to the dialer, hands
 * links starting with http to an ACTION_VIEW intent instead of loading them here, and cancels
 * loading on SSL errors. MyWebChromeClient shows JavaScript confirm prompts as native dialogs.
 * Both clients reach the activity only through weak references, and DPAD up and down presses click
 * the web view before normal key handling.
 */
package com.health.aisportcoach.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.widgets.JyWebView;
import com.health.videoplay.util.DialogUtils;

import java.lang.ref.WeakReference;

/**
 * Registers itself as a global focus listener in onCreated; focus changes are only logged.
 */
public class BrowserActivity extends BaseActivity implements ViewTreeObserver.OnGlobalFocusChangeListener {
    private JyWebView mMinibrowser;
    private LinearLayout mLlRoot;

    public static void startSelf(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browser;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Logging happens only when focus moves between two views, not when focus is first gained
        // or cleared.
        if (newFocus != null && oldFocus != null) {
            Log.e(TAG, "onGlobalFocusChanged newFocus: " + newFocus);
            Log.e(TAG, "onGlobalFocusChanged newFocus: " + newFocus.getParent());
            Log.e(TAG, "onGlobalFocusChanged oldFocus: " + oldFocus.getId());
        }
    }

    @Override
    protected void findViews() {
        mMinibrowser = findViewById(R.id.minibrowser);
        mLlRoot = findViewById(R.id.ll_root);
    }

    /**
     * Called from onPageFinished to put focus back on the web view after each load.
     */
    public void webViewRequestFocus() {
        if (!mMinibrowser.isFocused()) {
            mMinibrowser.requestFocus();
        }
    }

    /**
     * Called from dispatchKeyEvent on DPAD up and down presses.
     */
    public void webPerfarmClick() {
        MLog.d("BrowserActivity", "webPerfarmClick----");
        if (null != mMinibrowser) {
            mMinibrowser.performClick();
        }
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // Listening on the decor view's tree observer reports focus changes anywhere in the
        // window.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(this);
        mMinibrowser.requestFocus();
        // Color 0 is fully transparent, and the background drawable's alpha is also set to 0, so
        // the root layout's bg_all image shows through the page.
        mMinibrowser.setBackgroundColor(0);
        mMinibrowser.getBackground().setAlpha(0);

        mMinibrowser.setWebViewClient(new MyWebViewClient(this));
        mMinibrowser.setWebChromeClient(new MyWebChromeClient(this));
        Intent intent = getIntent();
        String   url    = intent.getStringExtra("url");
        // The loading indicator shown here is hidden by MyWebViewClient.onPageFinished.
        showLoading();
        mMinibrowser.loadUrl(url);

        ImageLoadHelper.loadBackground(mLlRoot, R.drawable.bg_all);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is checked, so a held key clicks again on each repeat while key-up
        // events pass straight through. The event always reaches super afterwards, so the default
        // key handling still runs.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    webPerfarmClick();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    webPerfarmClick();
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Static and holding the activity weakly, so the WebView keeping this client does not keep a
     * finished activity alive.
     */
    private static class MyWebViewClient extends WebViewClient {
        private WeakReference<BrowserActivity> activityWr;
        private String                         TAG = "BrowserActivity.class";

        MyWebViewClient(BrowserActivity activity) {
            activityWr = new WeakReference<>(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // Returning true stops the WebView from loading the tel: URL; the dialer opens only if
            // the activity is still alive.
            if (url.startsWith("tel:")) {
                BrowserActivity activity = activityWr.get();
                if (null != activity) {
                    activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                }
                return true;
            } else if (url.startsWith("http")) {
                try {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    it.putExtra("url", url);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    BrowserActivity activity = activityWr.get();
                    if (null != activity) {
                        activity.startActivity(it);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The string overload decides how the link is handled and its decision is returned.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            BrowserActivity activity = activityWr.get();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书无效时不再继续加载
            handler.cancel();
        }

        /**
         * Fires for each navigation, so the loading indicator reappears on every page change.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            BrowserActivity activity = activityWr.get();
            activity.showLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            BrowserActivity activity = activityWr.get();
            // Returns early once the activity has been collected.
            if (activity == null) {
                return;
            }
            activity.hideLoading();
            activity.webViewRequestFocus();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    /**
     * Also holds the activity through a weak reference, for the same lifetime reason as
     * MyWebViewClient.
     */
    private static class MyWebChromeClient extends WebChromeClient {
        private WeakReference<BrowserActivity> activityWr;

        MyWebChromeClient(BrowserActivity activity) {
            activityWr = new WeakReference<BrowserActivity>(activity);
        }

        /**
         * Returning true tells the WebView that the app handles the prompt; the page waits until
         * result.confirm or result.cancel is called from the dialog.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // 能监听js弹窗
            Activity activity = activityWr.get();
            if (null != activity) {
                DialogUtils.showConfirm(activity, message, "取消", "确定", new DialogUtils.OnWhichListener() {
                    @Override
                    public void onConfirmClick(int which) {
                        // Button index 0 confirms, and every other index cancels.
                        if (which == 0) {
                            result.confirm();
                        } else {
                            result.cancel();
                        }
                    }
                });
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            BrowserActivity activity = activityWr.get();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Empty titles become 浏览器, and longer titles are cut to 10 characters plus ..., so a
            // 12-character title keeps only its first 10 characters.
            if (TextUtils.isEmpty(title)) {
                title = "浏览器";
            }
            if (title.length() > 10) {
                title = title.substring(0, 10) + "...";
            }
            BrowserActivity activity = activityWr.get();
        }
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Calls the page's callJS function with y, so y = 120 builds javascript:callJS(120); the
     * evaluateJavascript result is ignored.
     */
    public void scrollInJs(int y) {
        // evaluateJavascript is only available from KitKat on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mMinibrowser.loadUrl("javascript:callJS(" + y + ")");
        } else {
            mMinibrowser.evaluateJavascript("javascript:callJS(" + y + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }

    public void resizeWebViewHeight() {

    }
}
