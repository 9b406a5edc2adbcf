/*
 * Covers the challenge hub, its rankings and paged records, the start rules on a challenge's
 * detail screen, and a session from wake-up to result, against the server seeded with other
 * devices' results. Before each test the SDK is rebuilt with the server's player config, and the
 * MediaPlayer shadow gets lengths from the cached files. Every screen made by screen() is tracked
 * and torn down after the test, and RxJava 1's computation scheduler is reset. Session tests move
 * RxJava 1 timers onto rx1 only after the detail screen's start has finished on the real clock.
 * They then drive those timers with play and script the pose model's camera input through
 * ShadowMNNPoseNative.
 */
package com.health.aisportcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.BaseGridView;

import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.MApplication;
import com.health.aisportcoach.event.GoMallEvent;
import com.health.aisportcoach.ui.activity.LoginActivity;
import com.health.aisportcoach.ui.activity.MainActivity;
import com.health.aisportcoach.ui.activity.challenge.ChallengeDetailActivity;
import com.health.aisportcoach.ui.activity.challenge.ChallengeHomeActivity;
import com.health.aisportcoach.ui.activity.challenge.ChallengeRankingActivity;
import com.health.aisportcoach.ui.activity.challenge.ChallengeRecordActivity;
import com.health.aisportcoach.ui.activity.challenge.ChallengeResultActivity;
import com.health.aisportcoach.ui.activity.challenge.ChallengeVideoPlayActivity;
import com.health.aisportcoach.ui.activity.challenge.ChallengeWakeUpActivity;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.player.util.PlayerConfigUtil;
import com.health.standin.device.ShadowMNNPoseNative;
import com.health.videoplay.widget.CircularProgressView;
import com.health.videoplay.widget.HorizontalProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import rx.plugins.RxJavaHooks;

/** The challenge hub and the challenge session, behind the trial check, against the stand-in server. */
public class ChallengeTest extends AppTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void freshSdkAndDevice() throws InterruptedException {
        freshSdk();
        // the server's player config (MediaPlayer) fetched again into the new SDK's preferences
        MApplication.getInstance().initAppParam();
        // Waits for the fetched config to reach the SDK's preferences, where getPlayerType reads
        // it.
        assertTrue(RunApp.await(10000, () -> PlayerConfigUtil.getPlayerType() == 3000));
        // the device plays what the cache holds: a sound a quarter second, a video two seconds
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            // The data source path is private to the shadow, hence reflection.
            File f = new File(ReflectionHelpers.<String>getField(ds, "dataSource"));
            // Files that exist can play: an .mp4 for 2000 ms, anything else for 260 ms; a missing
            // file gives null.
            return f.isFile() ? medium(f.getName().endsWith(".mp4") ? 2000 : 260) : null;
        });
    }

    @After
    public void endScreensAndRealClock() {
        for (ActivityController<?> c : screens) {
            // Each screen is paused, stopped and destroyed so its handlers and timers stop with
            // the test.
            c.pause().stop().destroy();
        }
        // Puts RxJava 1 back on its real schedulers for the next test.
        RxJavaHooks.reset();
    }

    /** A screen behind the trial check, as RunApp.behind builds it, ended after the test so that none of its timers outlives it. */
    private <T extends Activity> T screen(Class<T> cls, Intent intent) throws InterruptedException {
        // setup runs create through visible.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        // onCreated is then called on BaseActivity with a null Bundle, as AppTest.open calls it.
        ReflectionHelpers.callInstanceMethod(BaseActivity.class, c.get(), "onCreated", ReflectionHelpers.ClassParameter.from(Bundle.class, null));
        RunApp.settle(300);
        return c.get();
    }

    /** A new user on the stand-in, as a device registers one. */
    private static String user(String device) throws Exception {
        // A device id the server has not seen gives a new user.
        return post("v3/ai/sports/coach/user/init.do", "{\"deviceId\":\"" + device + "\"}").getString("userId");
    }

    private static String name(String userId) {
        // The server's name for a user is 用户 plus the id after its first character, so U12 gives
        // 用户12.
        return "用户" + userId.substring(1);
    }

    /** Results another device saved: sessions of a CH2 module, each with its actions and kcal, on a day. */
    private static void saved(String userId, int times, int actions, int kcal, LocalDate day) throws Exception {
        // Each pass saves one session of quantity 0.1 minutes, so saved(me, 17, 1, 1, today) adds
        // 17 sessions, 1.7 minutes, 17 kcal and 17 actions.
        for (int i = 0; i < times; i++) {
            post("v3/challenge/module/consume/save.do", new JSONObject().fluentPut("userId", userId).fluentPut("challengeId", "CH2")
                    .fluentPut("recordDate", day.format(DateTimeFormatter.BASIC_ISO_DATE)).fluentPut("consumedKcal", kcal).fluentPut("quantity", 0.1)
                    .fluentPut("challengeConsumeModule", new JSONObject().fluentPut("moduleId", "CM21").fluentPut("actionCount", actions)).toJSONString());
        }
    }

    /** The item at a position of a leanback row, brought into view. */
    private static View item(BaseGridView grid, int position) throws InterruptedException {
        // Selecting scrolls the row, and the settle lets leanback lay out and bind the item.
        grid.setSelectedPosition(position);
        RunApp.settle(200);
        // Throws a NullPointerException, failing the test, if the item was not bound.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theHubShowsTheUsersSumsTheRankingsByWeekAndInAllAndPagesTheRecords() throws Exception {
        // this week: me 17 sessions of 1 action, c 5 of 4; b 6 of 4 two weeks ago
        String me = user("challenge-hub"), b = user("challenge-b"), c = user("challenge-c");
        // Weekly, c's 5 × 4 = 20 actions outrank my 17; all time, b's 6 × 4 = 24 lead, then c,
        // then me.
        saved(me, 17, 1, 1, LocalDate.now());
        saved(c, 5, 4, 3, LocalDate.now());
        saved(b, 6, 4, 3, LocalDate.now().minusWeeks(2));
        GlobalUtils.getUserInfo().userId = me;
        // the home tab's 闯关中心 tile (an operation slot) opens the hub, once the home data is in
        MainActivity main = screen(MainActivity.class, new Intent(app, MainActivity.class));
        // The app's user takes the server's name once the home data is in, so the tile is ready.
        assertTrue(RunApp.await(5000, () -> name(me).equals(GlobalUtils.getUserInfo().username)));
        // clicked returns the intent the tile starts.
        Intent opened = clicked(home(main).getView().findViewById(R.id.hciv_operaciones_6));
        assertEquals(ChallengeHomeActivity.class.getName(), opened.getComponent().getClassName());
        ChallengeHomeActivity hub = screen(ChallengeHomeActivity.class, opened);
        View mine = hub.findViewById(R.id.rel_my_sport_data);
        // My sums: 17 × 0.1 = 1.7 minutes, 17 kcal, 17 actions, 17 sessions.
        assertEquals("1.7 挑战时长(分钟) 17 消耗(千卡) 17 完成动作(个) 17 挑战次数 25 完成率(%)", RunApp.texts(mine));
        // the week's ranking: my own tile first, then the ranked users, then "see more"
        BaseGridView ranking = hub.findViewById(R.id.ranking_list), challenges = hub.findViewById(R.id.challenge_list);
        // My own tile shows rank 2 and is marked 我; c follows at rank 1.
        assertTrue(RunApp.texts(ranking), RunApp.texts(ranking).startsWith("2 " + name(me) + " 我 1 " + name(c)));
        // the challenges, with how many users took each
        assertTrue(RunApp.texts(challenges), RunApp.texts(challenges).matches("\\d+ 人已练过 3 人已练过"));

        // My data panel opens the records screen.
        assertEquals(ChallengeRecordActivity.class.getName(), clicked(mine).getComponent().getClassName());
        Intent detail = clicked(item(challenges, 1));
        assertEquals(ChallengeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The second challenge tile is CH2, the one all three users played.
        assertEquals("CH2", detail.getStringExtra("challengeId"));
        // The third tile, and a ranked user's tile, open nothing.
        assertNull(clicked(item(challenges, 2)));
        assertNull(clicked(item(ranking, 1)));
        // The last ranking item opens the full ranking.
        assertEquals(ChallengeRankingActivity.class.getName(), clicked(item(ranking, ranking.getAdapter().getItemCount() - 1)).getComponent().getClassName());

        // the rankings: by week (me second), in all (b first, me third)
        ChallengeRankingActivity r = screen(ChallengeRankingActivity.class, new Intent(app, ChallengeRankingActivity.class));
        View self = r.findViewById(R.id.rel_self_data), list = r.findViewById(R.id.ranking_list);
        // My row: 1.7 minutes, 17 kcal, 17 actions, 25% completion.
        assertEquals(name(me) + " 我 1.7 17 17 25", RunApp.texts(self));
        // The badge shows second place in the weekly ranking.
        assertEquals(R.drawable.img_ydbd_ranking2, shadowOf(r.findViewById(R.id.fl_number).getBackground()).getCreatedFromResId());
        // c tops the week: 5 × 0.1 = 0.5 minutes, 5 × 3 = 15 kcal, 20 actions, 100%.
        assertTrue(RunApp.texts(list), RunApp.texts(list).startsWith(name(c) + " 0.5 15 20 100 " + name(me) + " 1.7 17 17 25"));
        r.findViewById(R.id.top_button_all).performClick();
        RunApp.settle(300);
        assertEquals(R.drawable.img_ydbd_ranking3, shadowOf(r.findViewById(R.id.fl_number).getBackground()).getCreatedFromResId());
        // b leads all time with 0.6 minutes, 18 kcal and 24 actions.
        assertTrue(RunApp.texts(list), RunApp.texts(list).startsWith(name(b) + " 0.6 18 24 100 " + name(c) + " 0.5 15 20 100"));
        // Back in the list goes to the chosen tab
        assertTrue(self.requestFocus());
        // Back is consumed inside the list rather than closing the screen.
        assertTrue(r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Focus lands on the tab that is chosen, the all-time one.
        assertTrue(r.findViewById(R.id.top_button_all).hasFocus());

        // my records, latest first, 15 a page; the next page comes in as the selection nears the end
        ChallengeRecordActivity rec = screen(ChallengeRecordActivity.class, new Intent(app, ChallengeRecordActivity.class));
        BaseGridView records = rec.findViewById(R.id.recycler_record);
        // The count covers all 17 records.
        assertEquals("共17条记录", ((android.widget.TextView) rec.findViewById(R.id.tv_record_count)).getText().toString());
        // The first page holds 15.
        assertEquals(15, records.getAdapter().getItemCount());
        item(records, 10);
        // Selecting item 10 nears the end and loads the second page, with 2 records.
        assertTrue(RunApp.await(3000, () -> records.getAdapter().getItemCount() == 17));
        item(records, 16);
        RunApp.settle(300);
        // Selecting the last item asks for nothing more, since all 17 are in.
        assertEquals(17, records.getAdapter().getItemCount());
    }

    /** A challenge's detail screen, behind the check, for a new user signed in (with a mobile) or not. */
    private ChallengeDetailActivity detail(String device, String mobile) throws Exception {
        // Each call makes a new user; a null mobile leaves the user not signed in.
        GlobalUtils.getUserInfo().userId = user(device);
        GlobalUtils.getUserInfo().mobile = mobile;
        return screen(ChallengeDetailActivity.class, new Intent(app, ChallengeDetailActivity.class).putExtra("challengeId", "CH1"));
    }

    /** Start on the detail screen, with a camera: the SDK fetches the first module's media, then the wake-up screen. */
    private Intent started(ChallengeDetailActivity d) throws InterruptedException {
        // Registers camera 0 so the start's camera check passes.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Intent next = clicked(d.findViewById(R.id.start_challenge));
        // The SDK may still be fetching the module's media when the click's 1 s runs out, so the
        // wait goes on for up to 20 s more.
        if (next == null) {
            next = nextStarted(20000);
        }
        assertEquals(ChallengeWakeUpActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    public static class Seen {
        /**
         * GoMallEvent posts seen while registered.
         */
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(GoMallEvent e) {
            events.add(e);
        }
    }

    @Test
    public void aChallengeStartsOnlySignedInAndWithACameraElseTheLoginOrTheMall() throws Exception {
        ChallengeDetailActivity d = detail("challenge-guest", null);
        // A user without a mobile is sent to LoginActivity.
        assertEquals(LoginActivity.class.getName(), clicked(d.findViewById(R.id.start_challenge)).getComponent().getClassName());
        // signed in, no camera: the device can be bought in the mall
        d = detail("challenge-no-camera", "13800000001");
        // No camera info has been added in this test, so nothing starts and a dialog appears
        // instead.
        assertNull(clicked(d.findViewById(R.id.start_challenge)));
        Dialog none = ShadowDialog.getLatestDialog();
        assertEquals("未检测到摄像头 连接摄像头或健身镜后即可体验AI智能模式 取消 前往商城购买", RunApp.texts(none.getWindow().getDecorView()));
        Seen seen = new Seen();
        // Registered just around the click, so the count holds only the click's post.
        EventBus.getDefault().register(seen);
        // the D-pad on "buy", then OK
        assertTrue(none.findViewById(R.id.tv_buy).requestFocus());
        none.findViewById(R.id.tv_buy).performClick();
        EventBus.getDefault().unregister(seen);
        // The buy button posts one GoMallEvent and closes the dialog.
        assertEquals(1, seen.events.size());
        assertTrue(!none.isShowing());
    }

    @Test
    public void theDetailShowsTheChallengeAndHandsItsFirstModulesMediaToTheWakeUp() throws Exception {
        ChallengeDetailActivity d = detail("challenge-detail", "13800000002");
        // Both modules show as not yet played for a new user.
        assertEquals("燃脂闯关赛 两关燃脂动作，跟着节奏完成每一关的目标次数 观看教学 开始挑战 未挑战过 未挑战过", RunApp.texts(d.getWindow().getDecorView()));
        Intent next = started(d);
        // The loading dialog shows a percentage.
        assertTrue(RunApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).matches("挑战资源加载中… 完成\\d+%"));
        // the module's actions and media as the SDK handed them on, in the cache
        JSONObject json = JSONObject.parseObject(next.getStringExtra("challengeJson"));
        // The intent carries the first module, CM11.
        assertEquals("CM11", json.getString("moduleId"));
        // The first module's videos, audio and prompts are in the SDK's video cache.
        for (String f : new String[]{"CA1.mp4", "CA2.mp4", "CA1.mp3", "倒计时.mp3", "开始唤醒.mp3"}) {
            assertTrue(f, new File(com.health.videoplay.util.FileUtils.getVideoFileCache(), f).isFile());
        }
        ChallengeWakeUpActivity w = screen(ChallengeWakeUpActivity.class, next);
        // The wake-up screen lists the module's actions with their target counts.
        assertEquals("本关动作 1 3/个\n深蹲 (10s) 2 2/个\n相扑深蹲 (10s) 请站在摄像头前，双臂弯曲举起，完成唤醒后开始挑战", RunApp.texts(w.getWindow().getDecorView()));
    }

    /**
     * A result screen once its animations ran: the completion ring as it is drawn (its number text follows the frames
     * the TV draws while it animates, none here), then the time, kcal and action bars.
     */
    private String shown(Activity a) {
        // Four test-clock seconds let the result screen's animations run out.
        play(4000);
        CircularProgressView ring = a.findViewById(R.id.ring_progress);
        // Drawing into a bitmap of the ring's size runs its draw-time update before the progress
        // is read.
        ring.draw(new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888)));
        // The text of the bars' common grandparent, with whitespace collapsed to single spaces.
        return ring.getProgress() + " " + RunApp.texts((View) a.findViewById(R.id.tv_this_duration).getParent().getParent()).replaceAll("\\s+", " ");
    }

    /** A screen that closed itself: the system pauses, stops and destroys it. */
    private void closed(Activity a) {
        for (ActivityController<?> c : screens) {
            // Matches the controller by identity.
            if (c.get() == a) {
                c.pause().stop().destroy();
                // The loop returns right after the removal, so iteration never goes on over the
                // changed list, and @After will not end this screen a second time.
                screens.remove(c);
                return;
            }
        }
    }

    @Test
    public void backPausesTheSessionContinueOrBackResumesItAndExitSavesWhatWasDoneAndShowsIt() throws Exception {
        // Keeps the module JSON that the wake-up screen would hand on.
        String json = started(detail("challenge-exit", "13800000003")).getStringExtra("challengeJson");
        String userId = GlobalUtils.getUserInfo().userId;
        // From here RxJava 1 timers run on rx1, after the detail screen's downloads have finished
        // on the real clock.
        RxJavaHooks.setOnComputationScheduler(sch -> rx1);
        // what the wake-up screen hands on once the user is awake: the first action explained, counting down
        ChallengeVideoPlayActivity p = screen(ChallengeVideoPlayActivity.class, new Intent(app, ChallengeVideoPlayActivity.class).putExtra("challengeJson", json));
        View screen = p.getWindow().getDecorView();
        // At 1.2 s the first action's explanation counts 2s.
        play(1200);
        assertTrue(RunApp.texts(screen), RunApp.texts(screen).endsWith("深蹲 1 双脚与肩同宽 2 膝盖不过脚尖 2s 双手叉腰跳过讲解"));
        // Back: the dialog, the session paused; 继续挑战 goes on
        p.onBackPressed();
        // Back opened the exit dialog.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出本次挑战吗？ 退出 继续挑战", RunApp.texts(exit.getWindow().getDecorView()));
        play(2000);
        // Two more seconds leave the countdown at 2s, so the session is paused.
        assertTrue(RunApp.texts(screen).endsWith(" 2s 双手叉腰跳过讲解"));
        exit.findViewById(R.id.btn_continue).performClick();
        play(1000);
        // Continue resumes it, and a second later it reads 1s.
        assertTrue(RunApp.texts(screen).endsWith(" 1s 双手叉腰跳过讲解"));
        // Back twice: the dialog (now in focus) goes away and the session goes on
        p.onBackPressed();
        // Gives the dialog window focus, as a TV would, so the second Back reaches the dialog.
        exit.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        p.onBackPressed();
        // That Back dismissed the dialog.
        assertTrue(!exit.getWindow().getDecorView().isAttachedToWindow());
        play(1000);
        // The explanation has run out since.
        assertTrue(RunApp.texts(screen), !RunApp.texts(screen).contains("跳过讲解"));
        // 退出: what was done is saved and shown against the module's totals
        p.onBackPressed();
        // Exit ends the session early.
        exit.findViewById(R.id.btn_exit).performClick();
        Intent result = nextStarted(5000);
        assertEquals(ChallengeResultActivity.class.getName(), result.getComponent().getClassName());
        // Read back from the server: one record saved.
        JSONObject records = post("v3/ai/sports/coach/challenge/record/find.do", "{\"userId\":\"" + userId + "\",\"pageNum\":1,\"pageSize\":15}");
        assertEquals(1, records.getIntValue("total"));
        ChallengeResultActivity r = screen(ChallengeResultActivity.class, result);
        // Nothing was done this time, so 0%, 00:00, 0 kcal and 0 actions, against the module's
        // 00:20, 7 kcal and 5 actions.
        assertEquals("0 挑战时长 (本次 / 总计) 00:00 / 00:20 消耗热量(千卡) (本次 / 总计) 0 / 7 完成动作(个) (本次 / 总计) 0 / 5 退出 再来一次", shown(r));
        // again: the same challenge from its wake-up; exit: no screen
        Intent again = clicked(r.findViewById(R.id.bt_again));
        assertEquals(ChallengeWakeUpActivity.class.getName(), again.getComponent().getClassName());
        // Again restarts the same module from its wake-up screen.
        assertEquals(json, again.getStringExtra("challengeJson"));
        // Exit opens no screen.
        assertNull(clicked(r.findViewById(R.id.bt_exit)));
    }

    @Test
    public void theWakeUpPoseStartsTheSessionWhoseRepsAreCountedFromTheCameraThenSavedAndShown() throws Exception {
        Intent wake = started(detail("challenge-session", "13800000004"));
        String userId = GlobalUtils.getUserInfo().userId;
        // the wake-up screen: arms raised before the camera fill its bar, then the session starts
        ChallengeWakeUpActivity w = screen(ChallengeWakeUpActivity.class, wake);
        // Scripts the pose model to see raised arms.
        ShadowMNNPoseNative.play("armsup");
        // Once the wake-up bar fills, the session starts, within 8 s.
        Intent session = nextStarted(8000);
        assertEquals(ChallengeVideoPlayActivity.class.getName(), session.getComponent().getClassName());
        assertEquals(100, ((HorizontalProgressBar) w.findViewById(R.id.hpb_wake_up)).getCurrentProgress());
        // Ended as the system would end it, so it no longer reacts.
        closed(w);
        // RxJava 1 timers move to rx1 before the session screen creates its own.
        RxJavaHooks.setOnComputationScheduler(sch -> rx1);
        ChallengeVideoPlayActivity p = screen(ChallengeVideoPlayActivity.class, session);
        View screen = p.getWindow().getDecorView();
        play(500);
        // Half a second in: level one, 0 of 3 squats, 10 s, and the first explanation.
        assertTrue(RunApp.texts(screen).startsWith("第一关 10秒,3次深蹲 0 / 3 10 秒 正面站立运动 深蹲 1 双脚与肩同宽 2 膝盖不过脚尖"));
        // the arms still raised skip the first action's explanation: 3, 2, 1, then 3 squats complete it
        assertTrue(RunApp.await(5000, () -> !RunApp.texts(screen).contains("跳过讲解")));
        // The script's three squats, counted from the pose frames, complete level one.
        ShadowMNNPoseNative.play("stand 10\nsquat 8; stand 8 *3\nstand 600");
        // Level two opens on its explanation, with 3s left.
        assertTrue(RunApp.texts(screen), RunApp.await(8000, () -> RunApp.texts(screen).startsWith("第二关 10秒,2次相扑深蹲 0 / 2 10 秒 侧面站立运动 相扑深蹲 1 双脚大开 3s")));
        // the second action's explanation runs out, then 2 squats complete it and the session
        play(4000);
        // After 4 s the explanation is over and the clock shows 9 s, with 0 of 2 done.
        assertEquals("第二关 10秒,2次相扑深蹲 0 / 2 9 秒 侧面站立运动", RunApp.texts(screen));
        // Two squats finish level two and the session.
        ShadowMNNPoseNative.play("stand 10\nsquat 8; stand 8 *2\nstand 600");
        Intent result = nextStarted(8000);
        assertEquals(ChallengeResultActivity.class.getName(), result.getComponent().getClassName());
        // The session screen ended itself, so its controller is ended here.
        closed(p);
        // saved: all 5 actions of 5, 7 kcal; shown in full
        JSONObject saved = post("v3/ai/sports/coach/challenge/record/find.do", "{\"userId\":\"" + userId + "\",\"pageNum\":1,\"pageSize\":15}");
        // The latest record: 0.3 minutes, 5 actions, 7 kcal, 100%.
        JSONObject rec = saved.getJSONArray("challengeRecordList").getJSONObject(0);
        assertEquals("0.3 5 7 100", rec.getString("challengeMinute") + " " + rec.getString("completionAction") + " "
                + rec.getString("consumableKcal") + " " + rec.getString("completionRate"));
        // finished by its reps: the module counts as completed
        JSONObject info = post("v3/ai/sports/coach/challenge/info/find.do", "{\"userId\":\"" + userId + "\",\"challengeId\":\"CH1\"}");
        // The first module's complete count is now 1.
        assertEquals(1, info.getJSONArray("challengeModuleInfoList").getJSONObject(0).getIntValue("completeCount"));
        // This session and the totals now match: 00:20, 7 kcal, 5 actions.
        assertEquals("100 挑战时长 (本次 / 总计) 00:20 / 00:20 消耗热量(千卡) (本次 / 总计) 7 / 7 完成动作(个) (本次 / 总计) 5 / 5 退出 再来一次",
                shown(screen(ChallengeResultActivity.class, result)));
    }
}
