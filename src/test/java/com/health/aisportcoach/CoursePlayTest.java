/*
 * Tests the SDK's course media path from end to end. initVideoFile reports through a
 * NeedDownloadListener whether media is missing. downLoadVideo then fetches and unpacks it into
 * the video cache, and the player activities take the reported JSON and finish on the result
 * screen. Before each test, freshSdkUserAndDevice rebuilds the SDK, registers a user by device id
 * and waits for the server's player configuration; afterwards realClock resets the RxJava 1 and 2
 * hooks and the download monitor so none of them carries into the next test. The shared got list
 * records callbacks as strings, so tests can assert their order.
 */
package com.health.aisportcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.health.HealthSportCoachSdk;
import com.health.aisportcoach.api.CourseApi;
import com.health.aisportcoach.api.UserApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.MApplication;
import com.health.aisportcoach.ui.activity.CustomPlanDetailActivity;
import com.health.aisportcoach.ui.activity.SportsCompletedActivity;
import com.health.aisportcoach.ui.activity.videoplay.DebrsiVideoActivity;
import com.health.aisportcoach.ui.activity.videoplay.GroupVideoActivity;
import com.health.aisportcoach.ui.activity.videoplay.HealthPlayVideoActivity;
import com.health.aisportcoach.util.DialogUtils;
import com.health.media.PlayerConfig;
import com.health.media.player.PlayerVideoView;
import com.health.player.util.PlayerConfigUtil;
import com.health.videoplay.util.FileUtils;
import com.health.videoplay.util.GlobalUtils;
import com.health.videoplay.util.HttpUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.plugins.RxJavaPlugins;
import rx.plugins.RxJavaHooks;

/** Course media download, the player layer, plain course videos and the health plan's course, against the stand-in. */
public class CoursePlayTest extends AppTest {
    /**
     * Synchronized because the listeners append to it while RunApp.await conditions on the test
     * thread read it, and callbacks may arrive from other threads.
     */
    private final List<String> got = Collections.synchronizedList(new ArrayList<>());
    /**
     * Returned by the user init call in setup and passed to every SDK call, so media, plans and
     * sport data all belong to this one user.
     */
    private String userId;
    /**
     * The videoInfo of the latest onNeedDownload; the group video test hands it on to
     * DialogUtils.toSport to start the player.
     */
    private String json;

    @Before
    public void freshSdkUserAndDevice() throws Exception {
        freshSdk();
        JSONObject body = new JSONObject();
        body.put("reqData", new JSONObject().fluentPut("deviceId", "course-play"));
        // A synchronous post of reqData.deviceId. If resData or userId is absent, the chained
        // getters throw and setup fails before any test runs.
        userId = HttpUtils.requestPostSync(GlobalUtils.getPreUrl() + "v3/ai/sports/coach/user/init.do", body)
                .getJSONObject("resData").getString("userId");
        // the server's player config (MediaPlayer) fetched again into the new SDK's preferences; the device's
        // MediaPlayer knows each mp4's length
        MApplication.getInstance().initAppParam();
        // Waits up to 5 s for the fetched configuration to set the player type to 3000; the
        // assertion fails setup if it never arrives.
        assertTrue(RunApp.await(5000, () -> PlayerConfigUtil.getPlayerType() == 3000));
        mp4Lengths();
    }

    @After
    public void realClock() {
        // The RxJava 1 hooks and RxJava 2 plugins are both reset because the app uses both
        // libraries.
        RxJavaHooks.reset();
        RxJavaPlugins.reset();
        // Removes the monitor that the lost-package test installs, so its request counting does
        // not continue in later tests.
        FileDownloadMonitor.releaseGlobalMonitor();
    }


    /**
     * Each answer becomes one entry, "need true", "need false" or "need error <message>", and
     * callers wait until got is non-empty. Only the true/false branch stores videoInfo into json.
     */
    private HealthSportCoachSdk.NeedDownloadListener need() {
        return new HealthSportCoachSdk.NeedDownloadListener() {
            @Override
            public void onNeedDownload(boolean isNeed, String videoInfo) {
                json = videoInfo;
                got.add("need " + isNeed);
            }

            @Override
            public void onNeedDownloadError(int code, String message) {
                got.add("need error " + message);
            }
        };
    }

    /** Downloads what initVideoFile reported (as the detail screen does on need=true) and waits for the end. */
    private void download() throws InterruptedException {
        // downloadStart is not recorded, so got holds only progress ticks, possibly repeated,
        // followed by at most one "complete" or "error <msg>".
        HealthSportCoachSdk.getInstance().setDownloadListener(new HealthSportCoachSdk.IDownloadListener() {
            @Override
            public void downloadStart() {
            }

            @Override
            public void downloadProgress(float progress) {
                got.add("progress");
            }

            @Override
            public void downloadError(int code, String msg) {
                got.add("error " + msg);
            }

            @Override
            public void downloadComplete() {
                got.add("complete");
            }
        });
        HealthSportCoachSdk.getInstance().downLoadVideo();
        // The await result is ignored here on purpose. Callers assert on got instead, so a timeout
        // shows up as a failed assertion with got's contents in the message.
        RunApp.await(20000, () -> got.contains("complete") || got.toString().contains("error"));
    }

    private void initVideoFile(String courseId, String moduleId) throws InterruptedException {
        // Cleared first so that got.get(0) is this call's answer and not an earlier one.
        got.clear();
        HealthSportCoachSdk.getInstance().initVideoFile(userId, courseId, moduleId, "2", "1", need());
        assertTrue(RunApp.await(5000, () -> !got.isEmpty()));
    }

    /** The result screen the player opened, behind the check: what it shows. */
    private String result() throws InterruptedException {
        // Waits up to 5 s for the player to start an activity, checks that it is
        // SportsCompletedActivity, then starts it and collapses every run of whitespace to one
        // space so the texts can be compared as one line.
        Intent next = nextStarted(5000);
        assertNotNull(next);
        assertEquals(SportsCompletedActivity.class.getName(), next.getComponent().getClassName());
        return RunApp.texts(RunApp.behind(SportsCompletedActivity.class, next).getWindow().getDecorView()).replaceAll("\\s+", " ");
    }

    @Test
    public void courseMediaIsDownloadedDecodedUnzippedAndThenFoundCached() throws Exception {
        // The cache starts empty here, so the first answer has to be "need true".
        initVideoFile("C2", "M21");
        assertEquals("need true", got.get(0));
        download();
        // The message is got's contents, so a failure shows the whole callback sequence;
        // "complete" must also be the last entry.
        assertTrue(got.toString(), got.contains("progress") && got.get(got.size() - 1).equals("complete"));
        // decoded as they were unzipped: each action's video, the background music, the voices; no archive left
        File cache = new File(FileUtils.getVideoFileCache());
        for (String video : new String[]{"A21.mp4", "A22.mp4", "1zhuan.mp4"}) {
            // In an MP4 file, bytes 4 to 7 are the "ftyp" box type. Finding it there shows the
            // file was decoded, not left encoded.
            assertEquals("ftyp", new String(Files.readAllBytes(new File(cache, video).toPath()), 4, 4, StandardCharsets.US_ASCII));
        }
        for (String audio : new String[]{"bg_core.mp3", "group.mp3", "左臂抬高.mp3"}) {
            byte[] b = Files.readAllBytes(new File(cache, audio).toPath());
            // Every audio file must be exactly 417 * 10 = 4170 bytes, and 0xFF is the first byte
            // of an MPEG audio frame sync.
            assertEquals(417 * 10, b.length);
            assertEquals((byte) 0xFF, b[0]);
        }
        // The filter keeps only names ending in .zip; a count of 0 means every archive was deleted
        // after it was unzipped.
        assertEquals(0, cache.list((d, n) -> n.endsWith(".zip")).length);
        // the second call finds it all in the cache
        initVideoFile("C2", "M21");
        assertEquals("need false", got.get(0));
    }

    @Test
    public void aPackageTheServerLostIsTriedFourTimesThenTheDownloadFails() throws Exception {
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        // The global monitor sees every task request, retries included, so requests gets one file
        // name per attempt.
        FileDownloadMonitor.setGlobalMonitor(new FileDownloadMonitor.IMonitor() {
            @Override
            public void onRequestStart(int count, boolean serial, FileDownloadListener lis) {
            }

            @Override
            public void onRequestStart(BaseDownloadTask task) {
                requests.add(FileUtils.getFileName(task.getUrl()));
            }

            @Override
            public void onTaskBegin(BaseDownloadTask task) {
            }

            @Override
            public void onTaskStarted(BaseDownloadTask task) {
            }

            @Override
            public void onTaskOver(BaseDownloadTask task) {
            }
        });
        initVideoFile("C2", "M203");
        download();
        // The download ends on the SDK's failure message, and no completion is reported at all.
        assertEquals("error 视频文件下载失败", got.get(got.size() - 1));
        assertFalse(got.contains("complete"));
        // The lost A24.zip is requested four times in total before the download gives up.
        assertEquals(4, Collections.frequency(requests, "A24.zip"));
        // nothing of the lost package reached the cache: it is still reported missing
        initVideoFile("C2", "M203");
        assertEquals("need true", got.get(0));
    }

    @Test
    public void aCustomPlansDayIsPlayedInOrderWithRestsAndCountsThenSavedToThePlanAndItsResultShown() throws Exception {
        // a custom plan whose first day is 卷腹入门 (M21); its detail in normal mode: the day's media downloaded, the player
        com.health.aisportcoach.util.GlobalUtils.getUserInfo().userId = userId;
        Map<String, String> answers = new HashMap<>();
        answers.put("gender", "1");
        answers.put("target", "2");
        answers.put("frequency", "5");
        // The returned courseId is the new plan's id; the detail screen and the later detail query
        // both use it.
        String planId = call(CourseApi.createXYCustomCoursePlan(app, "1", "0", "0", "CC2", answers)).getString("courseId");
        CustomPlanDetailActivity detail = RunApp.behind(CustomPlanDetailActivity.class, new Intent(app, CustomPlanDetailActivity.class)
                .putExtra("courseId", planId).putExtra("planinfoJson", "{\"type\":\"0\"}"));
        RecyclerView days = detail.findViewById(R.id.hgv_plan_items);
        // Waits until the day rows are laid out, so that adapter position 0 has a view holder to
        // click.
        assertTrue(RunApp.await(5000, () -> days.getChildCount() > 3));
        // Normal mode is picked before the day is clicked, so the day opens DebrsiVideoActivity.
        detail.findViewById(R.id.tv_nor_mode).performClick();
        days.findViewHolderForAdapterPosition(0).itemView.performClick();
        // 20 s, because the day's media is downloaded before the player is started.
        Intent next = nextStarted(20000);
        courseClock();
        assertEquals(DebrsiVideoActivity.class.getName(), next.getComponent().getClassName());
        // behind the check, in the program's order: created, onCreated, then resumed
        ActivityController<DebrsiVideoActivity> c = Robolectric.buildActivity(DebrsiVideoActivity.class, next).create();
        // Passes a null Bundle, as a first start with no saved state.
        ReflectionHelpers.callInstanceMethod(BaseActivity.class, c.get(), "onCreated", ReflectionHelpers.ClassParameter.from(Bundle.class, null));
        c.start().resume().visible();
        View screen = c.get().getWindow().getDecorView();
        // Each check strips the " 00:ss" timers so it doesn't depend on the exact second: after 5
        // s the count is 0 of 3, after another 2.1 s it is 2 of 3, and 1 s later the rest screen
        // shows.
        play(5000);
        assertEquals("0 3 卷腹", RunApp.texts(screen).replaceAll(" 00:\\d\\d", ""));
        play(2100);
        assertEquals("2 3 卷腹", RunApp.texts(screen).replaceAll(" 00:\\d\\d", ""));
        play(1000);
        assertTrue(RunApp.texts(screen), RunApp.texts(screen).contains("休息一下"));
        // Back asks to exit; 继续练 goes on with the course
        c.get().onBackPressed();
        assertEquals("确认退出吗？ 不练了 继续练", RunApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).trim());
        ShadowDialog.getLatestDialog().findViewById(R.id.fscv_button_up).performClick();
        // 16 s covers the rest and reaches the second module, 平板支撑, at count 0 of 1.
        play(16000);
        assertEquals("0 1 平板支撑", RunApp.texts(screen).replaceAll(" 00:\\d\\d", ""));
        play(2000);
        // saved as the plan's day: the server's answer on the result screen, the day finished, the user's sport data
        assertTrue(result().startsWith("训练完成 退出 运动时长 00 分 25 秒 完成度 100 % 消耗 10 千卡 今天已运动1次，共消耗10千卡 热门推荐 "));
        JSONObject plan = call(CourseApi.customCoursePlanDetail(app, planId)).getJSONObject("courseInfo");
        // The plan's first day plan now has its module marked finish "1".
        assertEquals("1", plan.getJSONArray("dayPlans").getJSONObject(0).getJSONObject("moduleInfo").getString("finish"));
        // The user's totals count exactly this one module.
        assertEquals("1", call(UserApi.getSportsData(app, "1")).getJSONObject("totalCourseData").getString("moduleCount"));
    }

    @Test
    public void theHealthPlanCourseIsHandedToItsPlayerPlayedSavedAndShown() throws Exception {
        courseClock();
        // the health plan's course click: the SDK's synchronous call, then the player gets resData
        JSONObject answer = HealthSportCoachSdk.getInstance().initHealthPlanVideoFile(userId, "UC1", "HC1", "HC1", "1");
        JSONObject resData = answer.getJSONObject("resData");
        assertEquals("SUCCESS", resData.getString("retCode"));
        // A throwaway plain Activity is the starter; the player gets resData as a JSON string.
        HealthPlayVideoActivity.startSelf(Robolectric.buildActivity(Activity.class).setup().get(), resData.toJSONString(), 0);
        Intent start = nextStarted(1000);
        HealthPlayVideoActivity p = RunApp.behind(HealthPlayVideoActivity.class, start);
        // recreated by the system (a configuration change): startSelf's event is used up, the saved state has the course
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(p, saved);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(p);
        HealthPlayVideoActivity again = Robolectric.buildActivity(HealthPlayVideoActivity.class, start).setup(saved).get();
        // onCreated gets the saved Bundle, so the course comes from the saved state.
        ReflectionHelpers.callInstanceMethod(BaseActivity.class, again, "onCreated", ReflectionHelpers.ClassParameter.from(Bundle.class, saved));
        play(4000);
        // 3 seconds, 100 % and 24 kcal.
        assertTrue(result().startsWith("训练完成 退出 运动时长 00 分 03 秒 完成度 100 % 消耗 24 千卡 今天已运动1次，共消耗24千卡 热门推荐 "));
    }

    @Test
    public void leavingAGroupVideoSavesWhatWasDoneAndShowsIt() throws Exception {
        got.clear();
        // The group variant takes no mode arguments, but it answers through the same need
        // listener.
        HealthSportCoachSdk.getInstance().initGroupVideoFile(userId, "C1", "M11", need());
        assertTrue(RunApp.await(5000, () -> !got.isEmpty()));
        assertEquals("need true", got.get(0));
        download();
        // A voice file in the cache shows the download was unpacked.
        assertTrue(new File(FileUtils.getVideoFileCache(), "左臂抬高.mp3").exists());
        courseClock();
        // json is the videoInfo stored by need(), which starts the group player like the SDK's
        // answer does.
        DialogUtils.toSport("1", "0", false, Robolectric.buildActivity(Activity.class).setup().get(), json, "燃脂团操", 0, false);
        GroupVideoActivity a = RunApp.behind(GroupVideoActivity.class, nextStarted(1000));
        play(2000);
        a.onBackPressed();
        // The dialog's down button is chosen, not the up button that continues; the player then
        // saves the partial workout and opens the result screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.fscv_button_down).performClick();
        String shown = result();
        // The pattern accepts any completion from 70 to 79 % and calories from 20 to 29, so the
        // exact stop point after 2 s does not matter.
        assertTrue(shown, shown.matches("训练完成 退出 运动时长 00 分 02 秒 完成度 7\\d % 消耗 2\\d 千卡 今天已运动1次，共消耗2\\d千卡 热门推荐 .+"));
    }

    @Test
    public void eachPlayerTheServerCanPickPlaysAStreamAndAnErrorReachesTheView() throws Exception {
        String stream = GlobalUtils.getPreUrl() + "media/M11.mp4";
        // Registers a 3000 ms duration for the stream's URL with the Robolectric metadata shadow;
        // getDuration is later expected to return exactly that.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(stream), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // the server's player types 0, 1, 2: ExoPlayer, MediaPlayer, IjkPlayer; each reports to the view's listener
        for (String type : new String[]{"0", "1", "2"}) {
            // Set before playerView, because playerView reads the type back through
            // PlayerConfigUtil.getPlayerType.
            PlayerConfigUtil.setPlayerType(type);
            List<Integer> events = Collections.synchronizedList(new ArrayList<>());
            PlayerVideoView v = playerView(events);
            v.startPlay(Uri.parse(stream), 0L);
            // Waits up to 8 s for event 12; the message names the player type and the events seen
            // so far.
            assertTrue(type + " " + events, RunApp.await(8000, () -> events.contains(12)));
            // prepared, then the progress ticks, then completion; the length as the stream has it
            assertTrue(type + " " + events, events.contains(11) && events.indexOf(11) < events.indexOf(25) && events.indexOf(25) < events.indexOf(12));
            assertEquals(3000, v.getDuration());
            // Each view is released before the next type is tried, so only one engine plays at a
            // time.
            v.release();
        }
        // a stream the media host does not have: the engine's error reaches the view
        PlayerConfigUtil.setPlayerType("0");
        List<Integer> events = Collections.synchronizedList(new ArrayList<>());
        playerView(events).startPlay(Uri.parse(GlobalUtils.getPreUrl() + "media/gone.mp4"), 0L);
        assertTrue(events.toString(), RunApp.await(8000, () -> events.contains(13)));
        // A stream that fails never reports event 11.
        assertFalse(events.contains(11));
    }

    /**
     * Each player view gets its own new activity and fills its content (-1 is MATCH_PARENT), so
     * the render surface gets a size. Only the event codes are recorded; the data argument is
     * dropped.
     */
    private PlayerVideoView playerView(List<Integer> events) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerVideoView v = new PlayerVideoView(a);
        a.setContentView(v, new ViewGroup.LayoutParams(-1, -1));
        // as the course views configure it, with the progress ticks on
        v.setPlayerConfig(new PlayerConfig.Builder().setUsePlayerType(PlayerConfigUtil.getPlayerType())
                .setRenderType(PlayerConfigUtil.getSurfaceType()).setOpenTimingCallBack().build());
        v.setPlayerEventListener((e, data) -> events.add(e));
        return v;
    }
}
