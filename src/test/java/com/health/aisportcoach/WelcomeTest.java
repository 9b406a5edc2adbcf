package com.health.aisportcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.api.UserApi;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.ui.activity.MainActivity;
import com.health.aisportcoach.ui.activity.WelcomeActivity;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.SPUtil;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.analytics.HealthAnalyticsSdk;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/** The first run behind the trial check, against the stand-in server. */
public class WelcomeTest extends AppTest {

    @Test
    public void firstRunRegistersTheUserAndOpensMain() throws Exception {
        AnalyticsUtil.addButtonClickEvent("btn_before_start");
        RunApp.behind(WelcomeActivity.class, RunApp.launcherIntent(app));
        Intent next = nextStarted(8000);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        String userId = GlobalUtils.getUserInfo().userId;
        assertTrue(userId.startsWith("U"));
        assertTrue(SPUtil.getString("SP_USER_INFO", "").contains(userId));
        assertNotNull(GlobalUtils.getDeviceId());
        // the start's upload: the collector accepted the kept event, so it is dropped on the device
        assertTrue(RunApp.await(5000, () -> HealthAnalyticsSdk.getAllEvent().isEmpty()));

        // a second start with the user saved takes the device-id branch: no new user, Main again
        RunApp.behind(WelcomeActivity.class, RunApp.launcherIntent(app));
        next = nextStarted(8000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(userId, GlobalUtils.getUserInfo().userId);
    }

    @Test
    public void withoutNetworkTheNoNetworkDialogShows() throws Exception {
        RunApp.wifi(false);
        RunApp.behind(WelcomeActivity.class, RunApp.launcherIntent(app));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络连接失败，请检查网络设置 去网络设置 退出应用",
                RunApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).trim());
        assertFalse(nextStarted(1500) != null);
    }

    @Test
    public void aFailedRetCodeReachesOnFailWithTheServersRetInfo() throws Exception {
        AtomicReference<String> failed = new AtomicReference<>();
        GlobalUtils.getUserInfo().userId = "U-unknown";
        UserApi.appStart(app, true).subscribe(new NetWorkObserver() {
            @Override
            public void onSusscess(JSONObject object) {
                failed.set("success");
            }

            @Override
            public void onFail(Throwable e, String message) {
                failed.set(message);
            }
        });
        assertTrue(RunApp.await(5000, () -> failed.get() != null));
        assertEquals("用户不存在", failed.get());
    }
}
