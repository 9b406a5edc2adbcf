package com.health.aisportcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.HealthSportCoachSdk;
import com.health.aisportcoach.api.UserApi;
import com.health.aisportcoach.base.MApplication;
import com.health.aisportcoach.manager.ActivityManager;
import com.health.aisportcoach.ui.activity.NormalPlanDetailActivity;
import com.health.aisportcoach.ui.activity.SportsCompletedByPoseActivity;
import com.health.aisportcoach.ui.activity.SportsCompletedErrorActionActivity;
import com.health.aisportcoach.ui.activity.videoplay.DebrsiVideoByPoseActivity;
import com.health.aisportcoach.ui.activity.videoplay.DebrsiVideoByPoseForZhActivity;
import com.health.aisportcoach.ui.activity.videoplay.DebrsiVideoByPoseLowActivity;
import com.health.aisportcoach.ui.activity.videoplay.GroupVideoByPoseActivity;
import com.health.aisportcoach.ui.activity.videoplay.GroupVideoByPoseLowActivity;
import com.health.aisportcoach.ui.bean.UserSimpleInfo;
import com.health.aisportcoach.util.DialogUtils;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.player.util.PlayerConfigUtil;
import com.health.standin.device.ShadowMNNPoseNative;
import com.health.videoplay.util.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import rx.plugins.RxJavaHooks;

/**
 * Pose course videos and the USB camera unplugged, from the course detail's hand-over in AI mode, the camera
 * seeing a keypoint script (stubs/device/pose). The course clock is the tests' own: reps happen in the camera's time
 * while the course waits, then the course runs on.
 */
public class PoseTest extends AppTest {
    private String userId;
    private String json;
    private Object view;

    @Before
    public void sdkUserAndClock() throws Exception {
        // the SDK as a new process makes it, on this test's app (the pose model copied); its download service as the
        // system starts it; a user; the server's player (MediaPlayer) knowing each mp4's length
        freshSdk();
        JSONObject body = new JSONObject().fluentPut("reqData", new JSONObject().fluentPut("deviceId", "pose"));
        userId = HttpUtils.requestPostSync(com.health.videoplay.util.GlobalUtils.getPreUrl() + "v3/ai/sports/coach/user/init.do", body)
                .getJSONObject("resData").getString("userId");
        MApplication.getInstance().initAppParam();
        assertTrue(RunApp.await(5000, () -> PlayerConfigUtil.getPlayerType() == 3000 && HealthSportCoachSdk.getInstance().hasInit()));
        mp4Lengths();
        // the TV's USB camera plugged in
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        courseClock();
    }

    @After
    public void stop() {
        lowEnd(false);
        // the course's timers outlive the test: stopped
        if (view != null && ReflectionHelpers.hasField(view.getClass(), "mPresenter") && presenter() != null) {
            ReflectionHelpers.callInstanceMethod(presenter(), "onDestory");
        }
        RxJavaHooks.reset();
        RxJavaPlugins.reset();
    }


    /** A low-end channel (server-side recognition), as the app's channel set-up gives it. */
    private static void lowEnd(boolean low) {
        GlobalUtils.setIsLowMatch(low);
        HealthSportCoachSdk.getInstance().setIsLowMatch(low);
    }

    /** The course's media as the detail screen gets them (the SDK's need check, then the download). */
    private void media(String courseId, String moduleId, String moduleType) throws InterruptedException {
        json = null;
        HealthSportCoachSdk.NeedDownloadListener need = new HealthSportCoachSdk.NeedDownloadListener() {
            @Override
            public void onNeedDownload(boolean isNeed, String videoInfo) {
                json = videoInfo;
            }

            @Override
            public void onNeedDownloadError(int code, String message) {
            }
        };
        if (moduleType == null) {
            HealthSportCoachSdk.getInstance().initGroupVideoFile(userId, courseId, moduleId, need);
        } else {
            HealthSportCoachSdk.getInstance().initVideoFile(userId, courseId, moduleId, moduleType, "1", need);
        }
        assertTrue(RunApp.await(5000, () -> json != null));
        boolean[] done = {false};
        HealthSportCoachSdk.getInstance().setDownloadListener(new HealthSportCoachSdk.IDownloadListener() {
            @Override
            public void downloadStart() {
            }

            @Override
            public void downloadProgress(float progress) {
            }

            @Override
            public void downloadError(int code, String msg) {
            }

            @Override
            public void downloadComplete() {
                done[0] = true;
            }
        });
        HealthSportCoachSdk.getInstance().downLoadVideo();
        assertTrue(RunApp.await(20000, () -> done[0]));
    }

    /** The detail screen's hand-over with the camera and AI mode on: the player it starts, behind the check. */
    private <T extends Activity> T handOver(String courseType, Class<T> player) throws InterruptedException {
        DialogUtils.toSport(courseType, "0", true, Robolectric.buildActivity(Activity.class).setup().get(), json, "", 0, true);
        Intent next = nextStarted(1000);
        assertEquals(player.getName(), next.getComponent().getClassName());
        return open(player, next);
    }


    private Object presenter() {
        return ReflectionHelpers.getField(view, "mPresenter");
    }

    private int node() {
        return presenter() == null ? -1 : ReflectionHelpers.<Integer>callInstanceMethod(presenter(), "getCurrentNodeType");
    }

    private int listed(String list) {
        return ReflectionHelpers.<List<?>>getField(presenter(), list).size();
    }

    private static boolean exited(Activity a) {
        return !ReflectionHelpers.<java.util.Stack<Activity>>getField(ActivityManager.getInstance(), "mActivityStack").contains(a);
    }

    /** The result screen the player opened, behind the check: what it shows. */
    private String result(Class<? extends Activity> screen) throws InterruptedException {
        Intent next = nextStarted(5000);
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return RunApp.texts(open(screen, next).getWindow().getDecorView()).replaceAll("\\s+", " ");
    }

    @Test
    public void aPoseCourseFromItsDetailWakesUpCountsAndJudgesTheRepsThenSavesAndShowsTheResult() throws Exception {
        // the course detail offers AI mode; with the camera in, a lesson's media are downloaded and the pose player opens
        GlobalUtils.getUserInfo().userId = userId;
        NormalPlanDetailActivity detail = RunApp.behind(NormalPlanDetailActivity.class,
                new Intent(app, NormalPlanDetailActivity.class).putExtra("courseId", "C2").putExtra("courseType", "2"));
        RecyclerView lessons = detail.findViewById(R.id.hgv_plan_items);
        assertTrue(RunApp.await(5000, () -> lessons.getChildCount() == 3));
        lessons.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = nextStarted(20000);
        assertEquals(DebrsiVideoByPoseActivity.class.getName(), next.getComponent().getClassName());
        DebrsiVideoByPoseActivity a = open(DebrsiVideoByPoseActivity.class, next);
        view = ReflectionHelpers.getField(a, "mVideoView");
        // the wake-up picture shows until the wake-up pose (arms raised) starts the course: the countdown, the action
        View wakeUp = a.findViewById(com.health.videoplay.R.id.iv_course);
        assertEquals(View.VISIBLE, wakeUp.getVisibility());
        ShadowMNNPoseNative.play("squats");
        assertTrue(RunApp.await(5000, () -> wakeUp.getVisibility() == View.GONE));
        play(5100);
        assertEquals(2, node());
        // 3 full reps and a half one (the squats script): all counted, the half one judged wrong
        assertTrue(RunApp.await(8000, () -> listed("actionCountList") == 4));
        assertEquals(1, listed("actionErrorList"));
        // the plank (its clip looping) and the end
        play(22000);
        // saved, then the result: kcal from the movement, the whole course's time, 3 of 4 right
        String shown = result(SportsCompletedByPoseActivity.class);
        assertEquals("动作仍需学习~ 燃烧热量 N cal 总热量 / 10000cal 运动时长 0.42 min 总时长 / 0.42min 动作掌握 75 % 满分 / 100% 再练一次 返回",
                shown.replaceFirst("\\d+ cal", "N cal"));
    }

    @Test
    public void nobodyInViewPausesTheCourseAndTheWakeUpPoseResumesIt() throws Exception {
        media("C6", "M62", "2");
        DebrsiVideoByPoseActivity a = handOver("2", DebrsiVideoByPoseActivity.class);
        view = ReflectionHelpers.getField(a, "mVideoView");
        View course = a.findViewById(com.health.videoplay.R.id.iv_course);
        View wakeUp = a.findViewById(com.health.videoplay.R.id.fl_wake_up);
        ShadowMNNPoseNative.play("nobody");
        assertTrue(RunApp.await(5000, () -> course.getVisibility() == View.GONE));
        play(5600);
        assertEquals(2, node());
        assertEquals(View.GONE, wakeUp.getVisibility());
        // more than 3 s with nobody in view: paused, the wake-up shows again and the action's time stands still
        assertTrue(RunApp.await(12000, () -> wakeUp.getVisibility() == View.VISIBLE));
        long played = ReflectionHelpers.getField(presenter(), "mCurrentActionPlayTime");
        play(1000);
        assertEquals(played, (long) ReflectionHelpers.getField(presenter(), "mCurrentActionPlayTime"));
        // back, arms raised: the action goes on to its end
        assertTrue(RunApp.await(8000, () -> wakeUp.getVisibility() == View.GONE));
        play(3000);
        assertEquals(SportsCompletedByPoseActivity.class.getName(), nextStarted(5000).getComponent().getClassName());
    }

    @Test
    public void aCompanionCourseJudgesItsDetectionPointsAndListsTheWrongActions() throws Exception {
        media("C2", "M23", "3");
        DebrsiVideoByPoseForZhActivity a = handOver("2", DebrsiVideoByPoseForZhActivity.class);
        view = ReflectionHelpers.getField(a, "mVideoView");
        ShadowMNNPoseNative.play("half");
        Thread.sleep(1000);
        // no wake-up: the action runs at once; at its detection point (4.55 s) the pose is judged on the device
        play(4600);
        assertTrue(RunApp.await(5000, () -> listed("actionCountList") == 1));
        // the next action, no wake-up or rest between, then the end
        play(3600);
        Intent next = nextStarted(5000);
        assertEquals(SportsCompletedErrorActionActivity.class.getName(), next.getComponent().getClassName());
        Activity r = open(SportsCompletedErrorActionActivity.class, next);
        // the wrong action at 4 s, its tip on the focused card; the save's answer below the score
        ((ViewGroup) r.findViewById(R.id.recycler_view)).getChildAt(0).requestFocus();
        String shown = RunApp.texts(r.getWindow().getDecorView()).replaceAll("\\s+", " ");
        assertTrue(shown, shown.matches("动作得分 [4-6]\\d\\.\\d 退出 运动时长 00 分 08 秒 完成度 100 % 消耗 8 千卡 今天已运动1次，共消耗8千卡 待改进动作 00'04\" .*膝盖再弯曲一些.*"));
    }

    @Test
    public void aLowEndCourseWakesUpOnTheRecognitionHostWhichJudgesItsFrames() throws Exception {
        lowEnd(true);
        media("C6", "M62", "2");
        DebrsiVideoByPoseLowActivity a = handOver("2", DebrsiVideoByPoseLowActivity.class);
        view = ReflectionHelpers.getField(a, "healthPlayView");
        View wakeUp = a.findViewById(com.health.videoplay.R.id.wakeup_bg);
        ShadowMNNPoseNative.play("armsup");
        // the host's answers to the wake-up frames: the wake-up shows, four ready ones in a row start the course
        assertTrue(RunApp.await(5000, () -> wakeUp.getVisibility() == View.VISIBLE));
        assertTrue(RunApp.await(15000, () -> wakeUp.getVisibility() == View.GONE));
        play(5100);
        assertEquals(2, node());
        // a frame each 1.1 s of the action: the host sees the squats move
        ShadowMNNPoseNative.play("squatting");
        for (int n = 1; n <= 2; n++) {
            play(1100);
            int judged = n;
            assertTrue(RunApp.await(3000, () -> ReflectionHelpers.<Integer>getField(presenter(), "correctCount") == judged));
        }
        play(900);
        // saved; the low-end result lists the action as the host judged it (no remark: all right)
        assertEquals("动作得分 100.0 退出 运动时长 00 分 08 秒 完成度 100 % 消耗 6 千卡 今天已运动1次，共消耗6千卡 待改进动作 弓步蹲:null",
                result(SportsCompletedErrorActionActivity.class));
    }

    @Test
    public void aGroupVideoJudgesItsDetectionPointAndShowsTheResult() throws Exception {
        media("C1", "M12", null);
        GroupVideoByPoseActivity a = handOver("1", GroupVideoByPoseActivity.class);
        view = ReflectionHelpers.getField(a, "mVideoView");
        ShadowMNNPoseNative.play("squatting");
        Thread.sleep(1000);
        play(4600);
        assertTrue(RunApp.await(5000, () -> ReflectionHelpers.<Integer>getField(view, "correctCount") == 1));
        play(1500);
        // saved at the video's end, then the result: its whole time, the one judged pose right
        assertEquals("健身动作很棒~ 燃烧热量 24 cal 总热量 / 0cal 运动时长 0.10 min 总时长 / 0.10min 动作掌握 100 % 满分 / 100% 再练一次 返回",
                result(SportsCompletedByPoseActivity.class));
    }

    @Test
    public void aLowEndGroupVideoShowsTheUsersExercisingTodayJoiningAndGoesOnToItsResult() throws Exception {
        // another user has exercised today: the server's users exercising now, as the player asks for them
        String other = post("v3/ai/sports/coach/user/init.do", "{\"reqData\":{\"deviceId\":\"other\"}}").getString("userId");
        post("standin/user/records", "{\"userId\":\"" + other + "\",\"records\":[{\"courseId\":\"C1\",\"recordTime\":\""
                + com.health.standin.StandInServer.now() + "\",\"consumedKcal\":30,\"quantity\":5}]}");
        JSONObject now = call(UserApi.getExercisingUserCount(app));
        List<UserSimpleInfo> users = JSON.parseArray(now.getString("userInfoList"), UserSimpleInfo.class);
        assertTrue(users.stream().anyMatch(u -> u.userId.equals(other)));
        lowEnd(true);
        media("C1", "M12", null);
        GroupVideoByPoseLowActivity a = handOver("1", GroupVideoByPoseLowActivity.class);
        view = ReflectionHelpers.getField(a, "mVideoView");
        // the panel: the server's first user joins at once, the count is the server's and one more per join
        RecyclerView panel = a.findViewById(R.id.exercising_user_list);
        assertTrue(RunApp.await(5000, () -> panel.getChildCount() == 1));
        assertEquals((now.getIntValue("userCount") + 1) + " 人一起运动", RunApp.texts(a.findViewById(R.id.tv_user_count)));
        assertEquals(users.get(0).userName, RunApp.texts(panel.getChildAt(0).findViewById(R.id.tv_user_title)));
        // its detection point sent to the recognition host: the low-end camera runs no pose model, so no skeleton goes
        // with the frame and the host sees nobody
        play(4600);
        assertTrue(RunApp.await(5000, () -> ReflectionHelpers.<Integer>getField(view, "nobodyCount") == 1));
        play(1500);
        // saved at the video's end, then the result
        assertEquals("动作得分 40.0 退出 运动时长 00 分 06 秒 完成度 100 % 消耗 24 千卡 今天已运动1次，共消耗24千卡 待改进动作 M12_4550:请保持全身在取景框内",
                result(SportsCompletedErrorActionActivity.class));
        // the closed player stopped under its result: the finished play is not saved again, nor a second result shown
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
        assertNull(nextStarted(3000));
    }

    @Test
    public void usbCameraUnpluggedDuringTheLowEndVideoShowsTheDialogThatCountsDownAndExits() throws Exception {
        lowEnd(true);
        media("C6", "M62", "2");
        DebrsiVideoByPoseLowActivity a = handOver("2", DebrsiVideoByPoseLowActivity.class);
        view = ReflectionHelpers.getField(a, "healthPlayView");
        a.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE,
                Shadow.newInstanceOf(UsbDevice.class)));
        RunApp.settle(200);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        play(1000);
        assertEquals("摄像头已拔出，请重新开始课程 确定(5)", RunApp.texts(dialog).trim());
        play(4000);
        assertEquals("摄像头已拔出，请重新开始课程 确定(1)", RunApp.texts(dialog).trim());
        // the count runs out: the dialog closes and the course exits
        play(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(RunApp.await(3000, () -> exited(a)));
    }
}
