/*
 * Plays the app's motion games under Robolectric: the dance, the rhythm lessons and the speed
 * challenge. Camera poses are fed in through ShadowMNNPoseNative, and time is driven by hand.
 * Before each test a new server user is registered, every MediaPlayer reports an 8 s video,
 * RxJava's computation work is routed to rx2, and the Choreographer is paused. play() moves the
 * video time on, while hold() lets real time pass for the camera and idles the main looper in
 * small steps. window() combines a pose, a jump in play time and a hold, so that a pose lands
 * inside a keypoint window. Outcomes are checked on the intents started, on fields read by
 * reflection, and by querying the server's record endpoints.
 */
package com.health.aisportcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ImageView;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.base.MApplication;
import com.health.aisportcoach.manager.ActivityManager;
import com.health.aisportcoach.ui.activity.speedchallenge.SpeedChallengeHomeActivity;
import com.health.aisportcoach.ui.activity.MainActivity;
import com.health.aisportcoach.ui.activity.NormalPlanDetailActivity;
import com.health.aisportcoach.ui.activity.speedchallenge.SpeedChallengeMyRecordActivity;
import com.health.aisportcoach.ui.activity.speedchallenge.SpeedChallengePlayActivity;
import com.health.aisportcoach.ui.activity.speedchallenge.SpeedChallengeResultActivity;
import com.health.aisportcoach.ui.bean.MultiDataBean;
import com.health.aisportcoach.ui.bean.speedchallenge.SpeedChallengeCourseBean;
import com.health.aisportcoach.ui.activity.dance.DanceResultActivity;
import com.health.aisportcoach.ui.activity.dance.DanceVideoPlayActivity;
import com.health.videoplay.ui.HealthJWVideoView;
import com.health.videoplay.ui.HealthSpeedChallengeView;
import com.health.videoplay.util.framedelegate.WakeUpFrameDelegate;
import com.health.videoplay.ui.HealthLDByPoseVideoView;
import com.health.videoplay.ui.bean.JWHeatSaveModel;
import com.health.aisportcoach.ui.activity.rhythmmaster.LDResultActivity;
import com.health.aisportcoach.ui.activity.rhythmmaster.LDVideoByPoseActivity;
import com.health.aisportcoach.ui.dialog.ADDialog;
import com.health.standin.device.ShadowMNNPoseNative;
import com.health.videoplay.api.SportPlanApi;
import com.health.videoplay.ui.bean.RacerHeatSaveModel;
import com.health.videoplay.util.FileUtils;
import com.health.videoplay.util.RequestResultListener;
import com.health.aisportcoach.util.GlobalUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;


import io.reactivex.plugins.RxJavaPlugins;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/** Dance, rhythm master, speed challenge, against the stand-in. */
public class GamesTest extends AppTest {
    /**
     * The user registered before each test; saveRace and the server queries send this id.
     */
    private String userId;

    @Before
    public void freshSdkAndUser() throws Exception {
        freshSdk();
        // A new user per test keeps records saved by one test out of another's queries; the id is
        // read from the init answer.
        userId = post("v3/ai/sports/coach/user/init.do", "{\"reqData\":{\"deviceId\":\"games\"}}").getString("userId");
        GlobalUtils.getUserInfo().userId = userId;
        MApplication.getInstance().initAppParam();
        // the device's MediaPlayer knows the length of the games' videos (8 s, stubs/data/games.json)
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        // Every RxJava computation scheduler becomes rx2; realClock resets this after each test so
        // the handler does not leak into other tests.
        RxJavaPlugins.setComputationSchedulerHandler(sch -> rx2);
        // animations run on the players' clock only (a frame does not move it on)
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void realClock() {
        RxJavaPlugins.reset();
    }


    /** The next screen the app starts (the earlier ones forgotten). */
    private Intent started(Runnable action) throws InterruptedException {
        // Clearing first means nextStarted sees only what the action starts; assertNotNull fails
        // the test if nothing starts within 5 s.
        shadowOf(app).clearNextStartedActivities();
        action.run();
        Intent next = nextStarted(5000);
        assertNotNull(next);
        return next;
    }

    /** OK on the remote: the view focused, then clicked. */
    private static void press(View v) {
        v.requestFocus();
        v.performClick();
    }

    private static String shown(Activity a) {
        // Runs of whitespace fold to one space, so the expected strings use single spaces between
        // texts.
        return RunApp.texts(a.getWindow().getDecorView()).replaceAll("\\s+", " ");
    }

    /** The exit dialog a player shows on Back: its texts, then 继续练 (up) or 不练了 (down) pressed. */
    private static String exitDialog(Activity a, boolean leave) {
        // Back opens the dialog, and its texts are read before the click because the click closes
        // it.
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        String texts = RunApp.texts(d.getWindow().getDecorView()).trim();
        d.findViewById(leave ? R.id.fscv_button_down : R.id.fscv_button_up).performClick();
        return texts;
    }

    /** The camera's time goes on (its frames handled), the players' clock at a third of its pace (a screen frame each 50 ms). */
    private static void hold(long ms) throws InterruptedException {
        // Each 50 ms step sleeps 50 ms of real time and idles the main looper 16 ms; hold(800) is
        // 16 steps, giving 800 ms for the camera and 256 ms of looper time.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
    }

    private static boolean holdUntil(long ms, BooleanSupplier cond) throws InterruptedException {
        // Checks before each 50 ms step and once more at the end, so it returns the final state
        // instead of throwing; it runs at most ms / 50 steps.
        for (long t = 0; t < ms && !cond.getAsBoolean(); t += 50) {
            hold(50);
        }
        return cond.getAsBoolean();
    }

    /** From now on the camera sees the pose (of stubs/device/pose/poses.txt), held. */
    private static void pose(String name) {
        ShadowMNNPoseNative.play(name + " 600");
    }

    /** A keypoint window of a course: the pose taken, the video on to the window's middle, the pose held there. */
    private void window(LongSupplier position, long middle, String name) throws InterruptedException {
        // The pose is set before the jump so the camera already sees it at the window; middle
        // minus the current time is the jump, e.g. a window at 2000 ms reached from 1300 ms plays
        // 700 ms.
        pose(name);
        play(middle - position.getAsLong());
        // The 800 ms hold keeps the pose while the window's check runs.
        hold(800);
    }

    @Test
    public void theSpeedChallengeIsReachedFromAHomeSlotItsRaceLeftEarlySavesNothing() throws Exception {
        // the home slot the server points at the speed challenge (linkType 6)
        MainActivity main = RunApp.behind(MainActivity.class, new Intent(app, MainActivity.class));
        // The home fragment and its view load asynchronously, so home(main) is polled until both
        // exist.
        assertTrue(RunApp.await(5000, () -> home(main) != null && home(main).getView() != null));
        Intent hub = started(() -> home(main).getView().findViewById(R.id.hciv_operaciones_7).performClick());
        assertEquals(SpeedChallengeHomeActivity.class.getName(), hub.getComponent().getClassName());
        // the hub: the racer's courses; one chosen with a camera there starts its race with the server's course
        SpeedChallengeHomeActivity a = open(SpeedChallengeHomeActivity.class, hub);
        // Texts in order: the record button, then the two course names.
        assertEquals("我的记录 蔬菜无敌闪 小青瓜Duang", shown(a));
        // with no camera a course asks for one; Back closes the ask and the courses still open
        RecyclerView list = a.findViewById(R.id.trl_courses);
        // With no camera registered, the course opens an ask dialog; Back on it and a looper idle
        // close it without starting anything.
        list.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Once camera 0 is registered, the same click starts the race.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Intent race = started(() -> list.getChildAt(0).performClick());
        assertEquals(SpeedChallengePlayActivity.class.getName(), race.getComponent().getClassName());
        // playInfoJson carries the server's course; the node fractions are joined from the list's
        // toString with its spaces removed.
        JSONObject course = JSON.parseObject(race.getStringExtra("playInfoJson"));
        assertEquals("RM1 R1 30 1200 [300,600,900]", course.getString("moduleId") + " " + course.getString("racerId") + " "
                + course.getString("millisecond") + " " + course.getString("totalFraction") + " " + course.getJSONArray("nodeAxis").stream()
                .map(n -> ((JSONObject) n).getString("fraction")).collect(Collectors.toList()).toString().replace(" ", ""));
        // Back asks; 继续练 stays, 不练了 ends the race before its time: nothing saved, no result
        SpeedChallengePlayActivity play = open(SpeedChallengePlayActivity.class, race);
        assertEquals("确认退出吗？ 不练了 继续练", exitDialog(play, false));
        // 继续练 keeps the race on top.
        assertEquals(play, ActivityManager.getInstance().currentActivity());
        // Cleared so the check after leaving sees only a result screen, if any is started.
        shadowOf(app).clearNextStartedActivities();
        assertEquals("确认退出吗？ 不练了 继续练", exitDialog(play, true));
        assertTrue(RunApp.await(2000, () -> ActivityManager.getInstance().currentActivity() == a));
        // No result screen within 500 ms, and the server's fraction list for R1 is empty: leaving
        // early saved nothing.
        assertNull(nextStarted(500));
        assertEquals("[]", post("v3/ai/sports/coach/racer/fraction/find.do", "{\"reqData\":{\"userId\":\"" + userId + "\",\"racerId\":\"R1\"}}")
                .getString("racerFractionList"));
    }

    /** A race's end as the race view saves it: the server's answer. */
    private JSONObject saveRace(String moduleId, long fraction, int level) throws InterruptedException {
        // Builds the model the race view would save, with fraction and consumedKcal equal and the
        // module marked finished.
        RacerHeatSaveModel m = new RacerHeatSaveModel();
        m.racerId = "R1";
        m.fraction = m.consumedKcal = fraction;
        m.level = level;
        m.racerConsumeModuleInfo = new RacerHeatSaveModel.ConsumeModuleInfo();
        m.racerConsumeModuleInfo.moduleId = moduleId;
        m.racerConsumeModuleInfo.finish = true;
        // The video SDK's user id is set, so the save is made for this test's user.
        com.health.videoplay.util.GlobalUtils.setUserId(userId);
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        // Only onJsonResData is overridden; if no answer comes, answer stays null and the 5 s
        // await fails the test.
        SportPlanApi.saveRacerConsumeKcal(m, new RequestResultListener() {
            @Override
            public void onJsonResData(JSONObject o) {
                answer.set(o);
            }
        });
        assertTrue(RunApp.await(5000, () -> answer.get() != null));
        return answer.get();
    }

    @Test
    public void aRaceWakesOnTheArmsUpCountsTheDistanceMovedAndItsResultShowsStarsAndScore() throws Exception {
        // The camera is registered before the hub, so the course click starts the race instead of
        // asking for a camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        SpeedChallengeHomeActivity hub = open(SpeedChallengeHomeActivity.class, new Intent(app, SpeedChallengeHomeActivity.class));
        RecyclerView list = hub.findViewById(R.id.trl_courses);
        Intent race = started(() -> list.getChildAt(0).performClick());
        SpeedChallengePlayActivity a = open(SpeedChallengePlayActivity.class, race);
        HealthSpeedChallengeView v = a.findViewById(R.id.hscl_view);
        // the app sent to the background and back: the camera goes on
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        // the arms raised wake it up; "ready go", then the 30 s: three jumps between standing and squatting
        ShadowMNNPoseNative.play("armsup");
        // hasStop on the wake-up delegate, read by reflection, turns true once the raised arms end
        // the wake-up phase.
        assertTrue(holdUntil(8000, () -> ReflectionHelpers.<WakeUpFrameDelegate>getField(v, "wakeUpdelegate").hasStop));
        pose("stand");
        hold(800);
        // 1100 ms of play covers the ready-go, and each pose is then held 800 ms so the camera
        // registers it.
        play(1100);
        hold(300);
        for (String p : new String[]{"squat", "stand", "squat"}) {
            pose(p);
            hold(800);
        }
        // The race view's level field, read by reflection, is 2 after the three moves.
        assertEquals("2", ReflectionHelpers.getField(v, "level").toString());
        // 31 s of play runs past the 30 s race, which ends it and starts the result screen.
        play(31000);
        Intent next = nextStarted(5000);
        assertEquals(SpeedChallengeResultActivity.class.getName(), next.getComponent().getClassName());
        // saved: the result shows the first race's achievement, then the stars and the score
        SpeedChallengeResultActivity r = open(SpeedChallengeResultActivity.class, next);
        assertEquals("3″ 一阶：新手入门 完成1次极速挑战 1/1", ((TextView) r.findViewById(R.id.tv_timer)).getText() + " "
                + RunApp.texts(r.findViewById(R.id.rtl_achievement)));
        // 5 s of play lets the result screen's timed steps run, so the score and stars are shown.
        play(5000);
        assertEquals("666 本次得分 再来一次 返回", shown(r));
        // A star counts as shown when its selected image's alpha is above 0.5: two of three.
        assertEquals("true true false", Stream.of(R.id.iv_star_1_selected, R.id.iv_star_2_selected, R.id.iv_star_3_selected)
                .map(id -> String.valueOf(r.findViewById(id).getAlpha() > 0.5f)).collect(Collectors.joining(" ")));
        // the hub heard of the save: the course's best; a retry races against it
        SpeedChallengeCourseBean rm1 = (SpeedChallengeCourseBean) ((MultiDataBean) ReflectionHelpers.callInstanceMethod(
                list.getAdapter(), "getItem", ReflectionHelpers.ClassParameter.from(int.class, 0))).data;
        // The hub's first item, read through the adapter's getItem by reflection, now holds the
        // saved best score and level.
        assertEquals("666 3", rm1.topFraction + " " + rm1.carryOutLevel);
        Intent retry = started(() -> press(r.findViewById(R.id.tv_retry)));
        // The retry passes the best score as recordHeat, so the new race runs against it.
        assertEquals(SpeedChallengePlayActivity.class.getName() + " 666", retry.getComponent().getClassName() + " " + retry.getLongExtra("recordHeat", 0));
    }

    @Test
    public void theBestThreeRacesAndTheAchievementsCountedFromTheSavedRacesShowInMyRecord() throws Exception {
        // Three saves on RM1 and one on RM2; the level-1 RM2 save earns no achievement, so its
        // list is empty.
        saveRace("RM1", 700, 2);
        saveRace("RM1", 950, 3);
        assertEquals("[]", saveRace("RM2", 400, 1).getString("achievementLevelInfoList"));
        saveRace("RM1", 500, 1);
        SpeedChallengeHomeActivity hub = open(SpeedChallengeHomeActivity.class, new Intent(app, SpeedChallengeHomeActivity.class));
        Intent record = started(() -> press(hub.findViewById(R.id.tv_my_record)));
        SpeedChallengeMyRecordActivity my = open(SpeedChallengeMyRecordActivity.class, record);
        // Today's date in the same pattern the record screen uses; \\S+ matches what follows the
        // date.
        String today = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
        // Only the three best fractions show, 950, 700 and 500, so RM2's 400 is left out.
        assertTrue(shown(my), shown(my).matches("我的最佳成绩 第一名 950 第二名 700 " + today + "\\S+ 第三名 500 " + today + "\\S+ 我的成就 初次体验 三星达人"));
        // an achievement's levels: done of needed
        press(((RecyclerView) my.findViewById(R.id.trl_achievement)).getChildAt(1));
        // The second achievement opens a dialog of its levels; the single level-3 save counts once
        // toward each, giving 1/1, 1/3 and 1/10.
        assertEquals("全部成就 一阶：初露锋芒 获得1次三星评级 (1/1) 二阶：所向披靡 获得3次三星评级 (1/3) 三阶：无与伦比 获得10次三星评级 (1/10) 返回",
                RunApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).replaceAll("\\s+", " "));
    }

    /** A lesson of a course's detail screen chosen with a camera there: the player the program opens for it. */
    private Intent lesson(String courseId, String courseType, int position) throws InterruptedException {
        // Registering the camera first makes a lesson click open its player; the click waits until
        // both lessons are laid out.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        NormalPlanDetailActivity d = RunApp.behind(NormalPlanDetailActivity.class, new Intent(app, NormalPlanDetailActivity.class)
                .putExtra("courseId", courseId).putExtra("courseType", courseType));
        RecyclerView lessons = d.findViewById(R.id.hgv_plan_items);
        assertTrue(RunApp.await(5000, () -> lessons.getChildCount() == 2));
        // The lesson is chosen by adapter position rather than child index.
        return started(() -> lessons.findViewHolderForAdapterPosition(position).itemView.performClick());
    }

    /** The user's exercise today as the server sums its kept records: "count kcal". */
    private String today() throws Exception {
        // totalCourseData of the record query gives the module count and the kcal, joined with a
        // space; tests compare the first part.
        JSONObject d = post("v3/ai/sports/coach/course/exercise/record/find.do", "{\"reqData\":{\"userId\":\"" + userId
                + "\",\"exerciseRecordTime\":\"1\"}}").getJSONObject("totalCourseData");
        return d.getString("moduleCount") + " " + d.getString("sumConsumedKcal");
    }

    /** The dance wakes up on the arms raised (its wake-up shows 5 s after the start), which stay up a while. */
    private void wakeDance(HealthJWVideoView v) throws InterruptedException {
        ShadowMNNPoseNative.play("armsup");
        // 5.1 s of play reaches the wake-up at 5 s, then the video must start within 8 s of holds.
        play(5100);
        assertTrue(holdUntil(8000, v::isPlaying));
        hold(300);
    }

    @Test
    public void aDanceWakesOnTheArmsUpCountsStarPointsAtItsKeypointsIsSavedAndItsResultShownReplayedAndLeft() throws Exception {
        // 进阶组合一 has background 1: the t20 skin; the player shows the course until the dancer wakes it
        Intent play = lesson("C4", "4", 0);
        // Course C4 of type 4 opens the dance player with skin_t20.
        assertEquals(DanceVideoPlayActivity.class.getName() + " skin_t20", play.getComponent().getClassName() + " " + play.getStringExtra("skinName"));
        DanceVideoPlayActivity a = open(DanceVideoPlayActivity.class, play);
        assertEquals("进阶组合一 Leo 难度 中级 时长 0.13min 热量 90cal", shown(a));
        HealthJWVideoView v = a.findViewById(R.id.jw_video);
        wakeDance(v);
        // its keypoints: right arm straight (yes), left elbow bent (yes, arms up), left arm straight (no, still up)
        window(v::getCurrentPlayTime, 2000, "stand");
        window(v::getCurrentPlayTime, 4000, "armsup");
        window(v::getCurrentPlayTime, 6000, "armsup");
        // Playing to 7300 ms, past the last window, and holding 300 ms lets the last keypoint
        // check finish.
        play(7300 - v.getCurrentPlayTime());
        hold(300);
        // Three keypoints at 3 star points each make 9; two matches give 6, shown later as 67 % (6
        // / 9 rounded).
        assertEquals(6, (int) ReflectionHelpers.getField(v, "starScore"));
        // a frame saved and uploaded at each keypoint
        assertTrue(RunApp.await(5000, () -> ReflectionHelpers.<List<?>>getField(v, "saveFiles").size() == 3));
        // One more second passes the video's 8 s end, which saves and opens the result.
        play(1000);
        Intent next = nextStarted(5000);
        assertEquals(DanceResultActivity.class.getName(), next.getComponent().getClassName());
        // saved; the result: proficiency 6 of 9 star points, the kcal of the two moves, the whole time, grade A, the
        // server's prompt and share code, the skin's progress bars
        DanceResultActivity r = open(DanceResultActivity.class, next);
        assertEquals("本次街舞成绩 今天已运动1次，共消耗256千卡 舞步掌握 67 % 满分 / 100% 燃烧热量 256 cal 总热量 / 90cal "
                + "街舞时长 0.13 min 总时长 / 0.13min 再跳一次 返回 扫码查看并分享成绩", shown(r));
        assertEquals("dja/images", ((LottieAnimationView) r.findViewById(R.id.lottie_level)).getImageAssetsFolder());
        // its share page (the QR's address) shows the frames the camera saw at the three keypoints, kept by the storage
        String share = decode(((BitmapDrawable) ((ImageView) r.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap());
        String page = new String(new URL(share).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher shot = Pattern.compile("<img src=\"([^\"]+)\" width=\"(\\d+)\" height=\"(\\d+)\">").matcher(page);
        int shots = 0;
        // Each img tag is fetched, and its stated width and height must match the real image.
        for (; shot.find(); shots++) {
            BufferedImage frame = ImageIO.read(new URL(shot.group(1)));
            assertEquals(shot.group(2) + "x" + shot.group(3), frame.getWidth() + "x" + frame.getHeight());
        }
        assertEquals(3, shots);
        ProgressBar bar = r.findViewById(R.id.jw_progress_heat).findViewById(R.id.pb_progress);
        // The heat bar's drawable must come from the t20 skin resource.
        assertEquals(R.drawable.scale_jw_result_progress_skin_t20, shadowOf(bar.getProgressDrawable()).getCreatedFromResId());
        // replay: the same course and skin again; back leaves
        Intent again = started(() -> press(r.findViewById(R.id.tv_re_play)));
        // The replay carries the same skin and videoInfo as the first play.
        assertEquals(DanceVideoPlayActivity.class.getName() + " skin_t20 " + play.getStringExtra("videoInfo"),
                again.getComponent().getClassName() + " " + again.getStringExtra("skinName") + " " + again.getStringExtra("videoInfo"));
        // The result is reopened from the same intent to check that back leaves it.
        DanceResultActivity r2 = open(DanceResultActivity.class, next);
        press(r2.findViewById(R.id.tv_back));
        assertTrue(ActivityManager.getInstance().currentActivity() != r2);
    }

    @Test
    public void aDanceLeftBeforeItPlaysSavesNothingAndLeftMidwaySavesWhatWasDanced() throws Exception {
        Intent play = lesson("C3", "3", 1);
        DanceVideoPlayActivity a = open(DanceVideoPlayActivity.class, play);
        // Leaving before the wake-up closes the player and starts nothing.
        assertEquals("确认退出吗？ 不练了 继续练", exitDialog(a, true));
        assertTrue(RunApp.await(2000, () -> ActivityManager.getInstance().currentActivity() != a));
        assertNull(nextStarted(500));
        // again: woken, 继续练 dances on, 不练了 at 4 s saves those seconds, not finished
        DanceVideoPlayActivity b = open(DanceVideoPlayActivity.class, play);
        HealthJWVideoView v = b.findViewById(R.id.jw_video);
        wakeDance(v);
        // 2 s, 继续练, 2 s more, then 不练了 at 4 s of play.
        play(2000);
        exitDialog(b, false);
        play(2000);
        exitDialog(b, true);
        Intent next = nextStarted(5000);
        JWHeatSaveModel saved = JSON.parseObject(next.getStringExtra("completeJson"), JWHeatSaveModel.class);
        // 4 s is 0.0667 min, stored as 0.07, and finish is false for a dance left midway.
        assertEquals("0.07 false", saved.quantity + " " + saved.streetDanceConsume.finish);
        // The partial dance is kept as today's one record.
        assertEquals("1", today().split(" ")[0]);
    }

    @Test
    public void aRhythmLessonGetsItsTipsWakesOnTheArmsUpMarksItsRightWindowsIsSavedAndItsResultShown() throws Exception {
        Intent play = lesson("C5", "5", 0);
        assertEquals(LDVideoByPoseActivity.class.getName(), play.getComponent().getClassName());
        // Opening the lesson stores its tips audio in the video cache before the player runs.
        assertTrue(new File(FileUtils.getVideoFileCache(), "tips_ok.mp3").exists());
        LDVideoByPoseActivity a = open(LDVideoByPoseActivity.class, play);
        // Before waking, the player shows only the pose prompt.
        assertEquals("请双手叉腰，站在画面中央", shown(a));
        HealthLDByPoseVideoView v = a.findViewById(R.id.health_playview);
        ShadowMNNPoseNative.play("armsup");
        assertTrue(holdUntil(8000, v::isPlaying));
        hold(300);
        // left arm straight (yes), right arm straight (yes), left arm straight (no, arms up)
        window(v::getCurrentPlayTime, 2000, "stand");
        window(v::getCurrentPlayTime, 4000, "stand");
        window(v::getCurrentPlayTime, 6000, "armsup");
        play(7300 - v.getCurrentPlayTime());
        hold(300);
        // rightCount, read by reflection, is the number of matched windows: two of three.
        assertEquals(2, (int) ReflectionHelpers.getField(v, "rightCount"));
        play(1000);
        Intent next = nextStarted(5000);
        assertEquals(LDResultActivity.class.getName(), next.getComponent().getClassName());
        // saved; the result: 2 of 3 right is grade B, the whole time, its kcal (in cal), the server's prompt, popular courses
        LDResultActivity r = open(LDResultActivity.class, next);
        assertTrue(RunApp.await(3000, () -> ((RecyclerView) r.findViewById(R.id.pop_gridview)).getChildCount() > 0));
        // 08 seconds and 100 % cover the whole 8 s video; 3000 卡 is the same energy as the 3千卡
        // total.
        assertTrue(shown(r), shown(r).startsWith("长风破浪会有时，直挂云帆济沧海 00 分 08 秒 运动时长 100 % 完成度 3000 卡 消耗热量 今天已运动1次，共消耗3千卡 退出 热门课程 "));
        // The rhythm grade B uses the djb animation folder, while the dance's grade A used dja.
        assertEquals("djb/images", ((LottieAnimationView) r.findViewById(R.id.lottie_level)).getImageAssetsFolder());
    }

    @Test
    public void aRhythmSessionPausedForAnAdGoesOnAfterTheArmsUpAndItsExitDialogSavesWhatWasDone() throws Exception {
        Intent play = lesson("C5", "5", 1);
        LDVideoByPoseActivity a = open(LDVideoByPoseActivity.class, play);
        HealthLDByPoseVideoView v = a.findViewById(R.id.health_playview);
        ShadowMNNPoseNative.play("armsup");
        assertTrue(holdUntil(8000, v::isPlaying));
        // The standing pose is set before 2 s of play, so the arms are down when the remote is
        // pressed.
        pose("stand");
        play(2000);
        // OK on the remote pauses for a tip of the rhythm ads; 继续 asks for the wake-up pose again
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(RunApp.await(3000, () -> ShadowDialog.getLatestDialog() instanceof ADDialog && ShadowDialog.getLatestDialog().isShowing()));
        Dialog ad = ShadowDialog.getLatestDialog();
        // The dialog starts with one of the two tips and has more text after it.
        assertTrue(RunApp.texts(ad.getWindow().getDecorView()), RunApp.texts(ad.getWindow().getDecorView()).matches("(运动后半小时内补充水分|每周至少运动三次) .+"));
        assertFalse(v.isPlaying());
        ad.findViewById(R.id.btn_continue).performClick();
        // After 继续 the player waits for the wake-up pose again and shows its prompt.
        hold(500);
        assertEquals("请双手叉腰，站在画面中央", shown(a));
        pose("armsup");
        assertTrue(holdUntil(8000, v::isPlaying));
        play(2000);
        // the exit dialog: 继续练 goes on, 不练了 at 4 s saves those seconds (the arms still up: no window right)
        assertEquals("确认退出吗？ 不练了 继续练", exitDialog(a, false));
        // 继续练 leaves the video playing.
        assertTrue(v.isPlaying());
        assertEquals("确认退出吗？ 不练了 继续练", exitDialog(a, true));
        LDResultActivity r = open(LDResultActivity.class, nextStarted(5000));
        // The stop point varies, so the pattern allows 03 or 04 seconds and a completion from 40
        // to 59 %; 4 s of 8 s is 50 %.
        assertTrue(shown(r), shown(r).matches("努力的人，运气不会太差 00 分 0[34] 秒 运动时长 [45]\\d % 完成度 \\d+ 卡 消耗热量 今天已运动1次，共消耗2千卡 退出 .+"));
    }
}
