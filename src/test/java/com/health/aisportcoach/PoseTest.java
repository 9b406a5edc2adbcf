package com.health.aisportcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;

import com.health.HealthSportCoachSdk;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.MApplication;
import com.health.aisportcoach.event.VideoInfoEvent;
import com.health.aisportcoach.manager.ActivityManager;
import com.health.aisportcoach.ui.activity.videoplay.DebrsiVideoByPoseActivity;
import com.health.aisportcoach.ui.activity.videoplay.DebrsiVideoByPoseForZhActivity;
import com.health.aisportcoach.ui.activity.videoplay.DebrsiVideoByPoseLowActivity;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.StickyEventUtil;
import com.health.standin.device.ShadowMNNPoseNative;
import com.health.videoplay.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** J20 pose course videos and J29 USB camera unplugged: the camera sees a keypoint script (stubs/device/pose). */
public class PoseTest extends AppTest {
    private String course;
    private Object view;

    @Before
    public void course() throws Exception {
        // the SDK is a singleton that outlives the app of an earlier test: start it for this one (pose model copied)
        HealthSportCoachSdk sdk = HealthSportCoachSdk.getInstance();
        ReflectionHelpers.setStaticField(HealthSportCoachSdk.class, "mSpvSdk", null);
        MApplication.getInstance().initSdk(ReflectionHelpers.getField(sdk, "mAppId"), ReflectionHelpers.getField(sdk, "mAppSecret"));
        assertTrue(RunApp.await(3000, () -> HealthSportCoachSdk.getInstance().hasInit()));
        course = new String(Files.readAllBytes(Paths.get("src/test/resources/pose/course.json")), StandardCharsets.UTF_8);
        for (String f : new String[]{"A1.mp4", "bg.mp3"}) {
            new File(FileUtils.getVideoFileCache(), f).createNewFile();
        }
    }

    @After
    public void highEnd() {
        lowEnd(false);
        // the course's timers outlive the test: stop them
        if (view != null && presenter(view) != null) {
            ReflectionHelpers.callInstanceMethod(presenter(view), "onDestory");
        }
    }

    private static void lowEnd(boolean low) {
        GlobalUtils.setIsLowMatch(low);
        HealthSportCoachSdk.getInstance().setIsLowMatch(low);
    }

    private static Object presenter(Object view) {
        return ReflectionHelpers.getField(view, "mPresenter");
    }

    private static int node(Object view) {
        Object p = view == null ? null : presenter(view);
        return p == null ? -1 : ReflectionHelpers.<Integer>callInstanceMethod(p, "getCurrentNodeType");
    }

    /**
     * A player screen behind the trial check: the check closes it in onCreate; behind it, onCreated is called where
     * onCreate calls it (onPostCreate and onResume read what it sets) and the screen goes on as one not closed (its
     * dialogs show only then), started and shown.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) throws InterruptedException {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
        ReflectionHelpers.setField(Activity.class, c.get(), "mFinished", false);
        ReflectionHelpers.callInstanceMethod(BaseActivity.class, c.get(), "onCreated", ReflectionHelpers.ClassParameter.from(Bundle.class, null));
        c.start().postCreate(null).resume().visible();
        RunApp.settle(600);
        return c.get();
    }

    private static boolean exited(Activity a) {
        return !ReflectionHelpers.<java.util.Stack<Activity>>getField(ActivityManager.getInstance(), "mActivityStack").contains(a);
    }

    @Test
    public void nobodyInViewPausesTheCourseAndTheWakeUpPoseResumesIt() throws Exception {
        StickyEventUtil.sendEvent(new VideoInfoEvent(course));
        DebrsiVideoByPoseActivity a = open(DebrsiVideoByPoseActivity.class, new Intent(app, DebrsiVideoByPoseActivity.class));
        View wakeUp = a.findViewById(com.health.videoplay.R.id.fl_wake_up);
        ShadowMNNPoseNative.play("nobody");
        view = ReflectionHelpers.getField(a, "mVideoView");
        // the wake-up pose starts the course: the countdown, then the squats (node 2)
        assertTrue(RunApp.await(15000, () -> node(view) == 2));
        assertEquals(View.GONE, wakeUp.getVisibility());
        // more than 3 s with nobody in view: paused, the wake-up shows again and the action's time stands still
        assertTrue(RunApp.await(12000, () -> wakeUp.getVisibility() == View.VISIBLE));
        long played = ReflectionHelpers.getField(presenter(view), "mCurrentActionPlayTime");
        RunApp.settle(1000);
        assertEquals(played, (long) ReflectionHelpers.getField(presenter(view), "mCurrentActionPlayTime"));
        // back, arms raised: the action goes on
        assertTrue(RunApp.await(8000, () -> wakeUp.getVisibility() == View.GONE));
        RunApp.settle(1000);
        assertTrue((long) ReflectionHelpers.getField(presenter(view), "mCurrentActionPlayTime") > played);
    }

    @Test
    public void usbCameraUnpluggedDuringTheLowEndVideoShowsTheDialogThatCountsDownAndExits() throws Exception {
        lowEnd(true);
        Intent intent = new Intent(app, DebrsiVideoByPoseLowActivity.class).putExtra("videoInfo", course);
        DebrsiVideoByPoseLowActivity a = open(DebrsiVideoByPoseLowActivity.class, intent);
        a.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE,
                Shadow.newInstanceOf(UsbDevice.class)));
        assertTrue(RunApp.await(2000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(RunApp.await(2000, () -> RunApp.texts(dialog).trim().equals("摄像头已拔出，请重新开始课程 确定(5)")));
        assertTrue(RunApp.await(2000, () -> RunApp.texts(dialog).trim().endsWith("确定(4)")));
        // the count runs out: the dialog closes and the course exits
        assertTrue(RunApp.await(6000, () -> exited(a)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lowEndCourseWakesUpOnTheRecognitionHostAndItJudgesTheFrames() throws Exception {
        lowEnd(true);
        Intent intent = new Intent(app, DebrsiVideoByPoseLowActivity.class).putExtra("videoInfo", course);
        DebrsiVideoByPoseLowActivity a = open(DebrsiVideoByPoseLowActivity.class, intent);
        ShadowMNNPoseNative.play("lowend");
        view = ReflectionHelpers.getField(a, "healthPlayView");
        // the recognition host answers the wake-up frames: four ready ones in a row start the course
        assertTrue(RunApp.await(20000, () -> node(view) == 2));
        // the frames of the action: the host sees the squats move
        assertTrue(RunApp.await(6000, () -> ReflectionHelpers.<Integer>getField(presenter(view), "correctCount") >= 2));
    }

    @Test
    public void zhViewWakesUpABasicCourseAndCountsAndJudgesTheReps() throws Exception {
        StickyEventUtil.sendEvent(new VideoInfoEvent(course));
        DebrsiVideoByPoseForZhActivity a = open(DebrsiVideoByPoseForZhActivity.class, new Intent(app, DebrsiVideoByPoseForZhActivity.class));
        ShadowMNNPoseNative.play("squats");
        view = ReflectionHelpers.getField(a, "mVideoView");
        assertTrue(RunApp.await(15000, () -> node(view) == 2));
        // 4 full squats and 2 half ones: 6 counted, the 2 half ones judged wrong
        assertTrue(RunApp.await(8000, () -> ReflectionHelpers.<List<?>>getField(presenter(view), "actionCountList").size() == 6));
        assertEquals(2, ReflectionHelpers.<List<?>>getField(presenter(view), "actionErrorList").size());
    }
}
