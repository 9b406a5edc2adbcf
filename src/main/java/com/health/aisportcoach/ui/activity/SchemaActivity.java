/*
 * Routes an incoming deep-link intent to one app screen. With no stored user id it opens
 * WelcomeActivity; otherwise the URI authority and query parameters pick the target, and
 * MainActivity opens when nothing matches. onCreate and onNewIntent both feed the same handler.
 * The activity finishes after dispatching, and again on pause, so it is not kept behind the screen
 * it opened.
 */
package com.health.aisportcoach.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.health.aisportcoach.util.GlobalUtils;

public class SchemaActivity extends Activity {
    public String TAG = SchemaActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // handleIntent has normally already called finish(), so this guard avoids a second call;
        // it covers any pause before finishing began.
        if (!isFinishing()) {
            finish();
        }
    }

    private void handleIntent(Intent intent) {
        // A null or empty userId means no logged-in user, so the link is ignored and the welcome
        // screen opens instead.
        if (TextUtils.isEmpty(GlobalUtils.getUserInfo().userId)) {
            startActivity(new Intent(this, WelcomeActivity.class));
        } else {
            if (!decodeScheme(intent.getData())) {
                MainActivity.startSelf(this);
            }
        }
        finish();
    }

    /*
    * 根据 authority 跳转到对应页面，如 plan 表示要跳转到训练计划详情
    * */
    private boolean decodeScheme(Uri uri) {
        if (uri == null){
            return false;
        }
        try {
            String auth = uri.getAuthority();
            // Each branch returns true only after starting an activity, and a false return makes
            // handleIntent open MainActivity. For example, authority plan with id=5 but no type
            // returns false.
            if ("plan".equals(auth)) {
                String id = uri.getQueryParameter("id");
                String type = uri.getQueryParameter("type");

                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type)) {
                    return false;
                }
                NormalPlanDetailActivity.startSelf(this, id, type);
                return true;

            } else if ("browser".equals(auth)) {
                String url = uri.getQueryParameter("url");
                // Only the app's own web pages (the host of its H5 base) open in the in-app browser.
                if (TextUtils.isEmpty(url) || !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(GlobalUtils.getH5PreUrl()).getHost())) {
                    return false;
                }
                BrowserActivity.startSelf(this, url);
                return true;

            } else if ("subject".equals(auth)) {
                String courseId = uri.getQueryParameter("id");
                // The subject link reuses the plan link's parameter names, id and type, for its
                // course and category.
                String categoryId = uri.getQueryParameter("type");
                if (TextUtils.isEmpty(courseId) || TextUtils.isEmpty(categoryId)) {
                    return false;
                }
                SubjectDetailActivity.startSelf(this, courseId, categoryId);
                return true;
            } else if ("custom".equals(auth)) {
                MainActivity.startSelf(this, 1);
                return true;
            } else if ("userdata".equals(auth)) {
                UserCenterActivity.startSelf(this);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
