package com.health.aisportcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.event.UserchangeEvent;
import com.health.aisportcoach.manager.ActivityManager;
import com.health.aisportcoach.ui.activity.BindPhoneActivity;
import com.health.aisportcoach.ui.activity.BrowserActivity;
import com.health.aisportcoach.ui.activity.ContactKefuActivity;
import com.health.aisportcoach.ui.activity.LoginActivity;
import com.health.aisportcoach.ui.activity.MainActivity;
import com.health.aisportcoach.ui.activity.NormalPlanDetailActivity;
import com.health.aisportcoach.ui.activity.PrivacyActivity;
import com.health.aisportcoach.ui.activity.SchemaActivity;
import com.health.aisportcoach.ui.activity.SettingActivity;
import com.health.aisportcoach.ui.activity.SubjectDetailActivity;
import com.health.aisportcoach.ui.activity.UserCenterActivity;
import com.health.aisportcoach.ui.activity.WelcomeActivity;
import com.health.aisportcoach.util.Constants;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.SPUtil;
import com.renlario.opengl.CameraSurfaceView;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** Login, user centre, settings, deep links, behind the trial check, against the stand-in server. */
public class AccountTest extends AppTest {
    private int userChanges;

    @Subscribe
    public void onEvent(UserchangeEvent e) {
        userChanges++;
    }

    @After
    public void unsubscribe() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void phoneLoginWithTheSentCodeSavesTheUser() throws Exception {
        EventBus.getDefault().register(this);
        LoginActivity a = RunApp.behind(LoginActivity.class, new Intent(app, LoginActivity.class));
        String code = sendCode(a, "13900000001");
        ((EditText) a.findViewById(R.id.et_code)).setText(code);
        a.findViewById(R.id.tv_login).performClick();
        assertTrue(RunApp.await(5000, () -> "13900000001".equals(GlobalUtils.getUserInfo().mobile)));
        assertTrue(SPUtil.getString("SP_USER_INFO", "").contains(GlobalUtils.getUserInfo().userId));
        assertFalse(shown(a));
        assertEquals(1, userChanges);
    }

    @Test
    public void aWrongCodeShowsTheServersError() throws Exception {
        LoginActivity a = RunApp.behind(LoginActivity.class, new Intent(app, LoginActivity.class));
        String code = sendCode(a, "13900000003");
        ((EditText) a.findViewById(R.id.et_code)).setText(code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.tv_login).performClick();
        assertTrue(RunApp.await(5000, () -> RunApp.toasts().contains("验证码错误")));
        assertNull(GlobalUtils.getUserInfo().mobile);
        assertTrue(shown(a));
    }

    @Test
    public void emptyOrBadFieldsAreAskedForBeforeAnyRequest() throws Exception {
        LoginActivity a = RunApp.behind(LoginActivity.class, new Intent(app, LoginActivity.class));
        a.findViewById(R.id.tv_get_code).performClick();
        ((EditText) a.findViewById(R.id.et_phone)).setText("12345");
        a.findViewById(R.id.tv_login).performClick();
        ((EditText) a.findViewById(R.id.et_phone)).setText("13900000009");
        a.findViewById(R.id.tv_login).performClick();
        RunApp.settle(500);
        assertEquals(java.util.Arrays.asList("试用期已过，请联系商务", "请填写手机号", "请填写正确的手机号", "请填写验证码"), RunApp.toasts());
        assertNull(post("standin/sms", "{\"mobile\":\"13900000009\"}").getString("code"));
    }

    @Test
    public void wechatScanOfANewAccountBindsAPhone() throws Exception {
        DiffDevOAuthFactory.getDiffDevOAuth().removeAllListeners();
        LoginActivity a = RunApp.behind(LoginActivity.class, new Intent(app, LoginActivity.class));
        ImageView qr = a.findViewById(R.id.iv_qr);
        assertTrue(RunApp.await(5000, () -> qr.getDrawable() != null));
        // the phone scans the QR and confirms: the service's poll hands the scan and the login code to the TV
        String scan = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        post("standin/wechat/confirm", new JSONObject().fluentPut("openId", "wx-o-1001").fluentPut("qr", scan).toJSONString());
        Intent bind = nextStarted(5000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ctl_sweep_success).getVisibility());
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        String wxUser = bind.getStringExtra("userId");
        assertNotNull(wxUser);

        EventBus.getDefault().register(this);
        BindPhoneActivity b = RunApp.behind(BindPhoneActivity.class, bind);
        String code = sendCode(b, "13900000004");
        ((EditText) b.findViewById(R.id.et_code)).setText(code);
        b.findViewById(R.id.tv_login).performClick();
        assertTrue(RunApp.await(5000, () -> "13900000004".equals(GlobalUtils.getUserInfo().mobile)));
        assertEquals(wxUser, GlobalUtils.getUserInfo().userId);
        assertFalse(shown(a) || shown(b));
        assertEquals(1, userChanges);
        assertEquals("晨跑的小王", post("v3/ai/sports/coach/user/info/find.do", "{\"userId\":\"" + wxUser + "\"}").getString("username"));
    }

    @Test
    public void userCenterShowsTheServersDataAndSwitchesUser() throws Exception {
        String userId = phoneUser("13900000002");
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        String now = LocalDateTime.now().format(f), old = LocalDateTime.now().minusDays(60).format(f);
        post("standin/user/records", "{\"userId\":\"" + userId + "\",\"records\":["
                + "{\"courseId\":\"C2\",\"recordTime\":\"" + old + "\",\"consumedKcal\":120,\"quantity\":15},"
                + "{\"courseId\":\"C1\",\"recordTime\":\"" + now + "\",\"consumedKcal\":180,\"quantity\":20.4}]}");
        GlobalUtils.getUserInfo().userId = userId;
        UserCenterActivity a = RunApp.behind(UserCenterActivity.class, new Intent(app, UserCenterActivity.class));
        assertTrue(RunApp.await(5000, () -> RunApp.texts(a.findViewById(R.id.tv_user_name)).equals("Hi，139*****002")));
        assertEquals("开通会员尊享特权", RunApp.texts(a.findViewById(R.id.tv_vip_during)));
        assertTrue(RunApp.await(3000, () -> RunApp.texts(a.findViewById(R.id.chg_history)).matches("燃脂有氧团操.*腰腹核心训练.*")));
        assertEquals("运动总消耗/千卡 180 完成训练/次 1 训练总时长/分钟 20 单次最高消耗/千卡 180", RunApp.texts(a.findViewById(R.id.chg_data)));
        // the 总 period
        ((androidx.leanback.widget.BaseGridView) a.findViewById(R.id.chg_group)).setSelectedPosition(3);
        assertTrue(RunApp.await(3000, () -> RunApp.texts(a.findViewById(R.id.chg_data))
                .equals("运动总消耗/千卡 300 完成训练/次 2 训练总时长/分钟 35 单次最高消耗/千卡 180")));

        // switch user: a new anonymous user, and the login screen
        ok(a.findViewById(R.id.ctl_change_user));
        ok(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertEquals(LoginActivity.class.getName(), nextStarted(3000).getComponent().getClassName());
        assertTrue(RunApp.await(5000, () -> RunApp.texts(a.findViewById(R.id.tv_user_name)).equals("Hi，游客")));
        assertFalse(userId.equals(GlobalUtils.getUserInfo().userId));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_login).getVisibility());
    }

    @Test
    public void settingsReachTheCameraAndOpenTheAgreementPages() throws Exception {
        com.health.videoplay.util.GlobalUtils.setContext(app);  // the SDK's context of this test's app
        SettingActivity a = RunApp.behind(SettingActivity.class, new Intent(app, SettingActivity.class));
        View pose = a.findViewById(R.id.sb_pose), mirror = a.findViewById(R.id.sb_mirror);
        assertEquals("骨骼显示 〈  开  〉 镜像 〈  开  〉", RunApp.texts(pose) + " " + RunApp.texts(mirror));
        pose.performClick();
        mirror.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(com.health.videoplay.util.GlobalUtils.getCircleMode());
        CameraSurfaceView camera = new CameraSurfaceView(app, null);
        assertFalse(ReflectionHelpers.<Boolean>getField(camera, "mFlipHorional"));
        SettingActivity again = RunApp.behind(SettingActivity.class, new Intent(app, SettingActivity.class));
        assertEquals("骨骼显示 〈  关  〉 镜像 〈  关  〉", RunApp.texts(again.findViewById(R.id.sb_pose)) + " " + RunApp.texts(again.findViewById(R.id.sb_mirror)));

        File shot = new File(com.health.videoplay.util.FileUtils.getStorageCacheDir(app), "shot.png");
        assertTrue(shot.createNewFile());
        a.findViewById(R.id.sb_clear).performClick();
        assertFalse(shot.exists());
        assertTrue(RunApp.toasts().contains("已清除缓存"));

        a.findViewById(R.id.sb_privacy).performClick();
        Intent privacy = nextStarted(1000);
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        PrivacyActivity p = RunApp.behind(PrivacyActivity.class, privacy);
        p.findViewById(R.id.sb_sport_desc).performClick();
        assertEquals(Constants.getAISportUrl(app), nextStarted(1000).getStringExtra("url"));
        p.findViewById(R.id.sb_privacy_policy).performClick();
        Intent policy = nextStarted(1000);
        assertEquals(BrowserActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals(Constants.getPolicyUrl(app), policy.getStringExtra("url"));
    }

    @Test
    public void aboutPageCancelsTheAutoRenewTheServerHas() throws Exception {
        ContactKefuActivity none = RunApp.behind(ContactKefuActivity.class, new Intent(app, ContactKefuActivity.class));
        assertEquals(View.GONE, none.findViewById(R.id.ll_self_service).getVisibility());
        String userId = phoneUser("13900000005");
        post("standin/user/agreement", "{\"userId\":\"" + userId + "\"}");
        GlobalUtils.getUserInfo().userId = userId;
        UserCenterActivity u = RunApp.behind(UserCenterActivity.class, new Intent(app, UserCenterActivity.class));
        assertTrue(RunApp.await(5000, () -> RunApp.texts(u.findViewById(R.id.tv_user_name)).equals("Hi，139*****005")));
        ok(u.findViewById(R.id.frl_kefu));
        Intent settings = nextStarted(1000);
        assertEquals("2", settings.getStringExtra("agreementStatus"));
        SettingActivity s = RunApp.behind(SettingActivity.class, settings);
        s.findViewById(R.id.sb_about).performClick();
        ContactKefuActivity k = RunApp.behind(ContactKefuActivity.class, nextStarted(1000));
        assertTrue(RunApp.texts(k.findViewById(R.id.tv_app_version)).startsWith("V"));
        ok(k.findViewById(R.id.ll_self_service));
        ok(k.findViewById(R.id.tv_cancel_zdxf));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertTrue(RunApp.await(5000, () -> !shown(k) && !shown(s)));
        assertNull(post("v3/ai/sports/coach/user/info/find.do", "{\"userId\":\"" + userId + "\"}").getString("agreementStatus"));
    }

    @Test
    public void deepLinksRouteToTheirScreens() throws Exception {
        assertEquals(WelcomeActivity.class.getName(), schema("aisportcoach://userdata").getComponent().getClassName());
        GlobalUtils.getUserInfo().userId = "U1";
        Intent plan = schema("aisportcoach://plan?id=C2&type=2");
        assertEquals(NormalPlanDetailActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals("C2/2", plan.getStringExtra("courseId") + "/" + plan.getStringExtra("courseType"));
        assertEquals("http://127.0.0.1/p", schema("aisportcoach://browser?url=http%3A%2F%2F127.0.0.1%2Fp").getStringExtra("url"));
        // a page outside the app's own web host does not open inside the app
        assertEquals(MainActivity.class.getName(), schema("aisportcoach://browser?url=http%3A%2F%2Fpages.example%2Fp").getComponent().getClassName());
        Intent subject = schema("aisportcoach://subject?id=S1&type=S11");
        assertEquals(SubjectDetailActivity.class.getName(), subject.getComponent().getClassName());
        assertEquals("S1/S11", subject.getStringExtra("subjectId") + "/" + subject.getStringExtra("subSubjectId"));
        assertEquals(1, schema("aisportcoach://custom").getIntExtra("position", -1));
        assertEquals(UserCenterActivity.class.getName(), schema("aisportcoach://userdata").getComponent().getClassName());
        Intent other = schema("aisportcoach://plan?id=C2");
        assertEquals(MainActivity.class.getName(), other.getComponent().getClassName());
        assertFalse(other.hasExtra("position"));
    }

    /** D-pad focus on the view (once laid out), then OK. */
    private static void ok(View v) throws InterruptedException {
        RunApp.settle(50);
        assertTrue(v.requestFocus());
        v.performClick();
    }

    /** Whether the screen is still on the app's stack (the trial check has marked every one finishing). */
    private static boolean shown(Activity a) {
        return ReflectionHelpers.<java.util.Stack<Activity>>getField(ActivityManager.getInstance(), "mActivityStack").contains(a);
    }

    private Intent schema(String uri) {
        Activity a = Robolectric.buildActivity(SchemaActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        assertTrue(a.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    /** Types the phone and asks for a code; the code as the phone receives it from the stand-in's SMS gateway. */
    private String sendCode(Activity a, String mobile) throws Exception {
        ((EditText) a.findViewById(R.id.et_phone)).setText(mobile);
        a.findViewById(R.id.tv_get_code).performClick();
        String[] code = new String[1];
        assertTrue(RunApp.await(5000, () -> (code[0] = call("standin/sms", "{\"mobile\":\"" + mobile + "\"}").getString("code")) != null));
        return code[0];
    }

    /** A user signed in with this phone on the stand-in server. */
    private String phoneUser(String mobile) throws Exception {
        post("v3/ai/sports/coach/user/sms/code/send.do", "{\"mobile\":\"" + mobile + "\"}");
        String code = post("standin/sms", "{\"mobile\":\"" + mobile + "\"}").getString("code");
        return post("v3/ai/sports/coach/user/mobile/login.do", "{\"mobile\":\"" + mobile + "\",\"verifyCode\":\"" + code + "\"}").getString("userId");
    }

    private static JSONObject call(String path, String body) {
        try {
            return post(path, body);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
