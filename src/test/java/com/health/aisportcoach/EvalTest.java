/*
 * Drives the health-evaluation features end to end under Robolectric against the server reached
 * through AppTest's helpers. The features covered are the evaluation tab with its login gate, the
 * answer questionnaires, the plan detail screen with its locked days, and the browser's JavaScript
 * bridge. Most tests start from a user made by user() and move that user's dates on the server
 * through admin(). They read results from views and from the intents the app starts, taken with
 * nextStarted. click and option settle the main looper after each action, so that asynchronous
 * answers reach the screen before the next assertion.
 */
package com.health.aisportcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.api.EvaluationApi;
import com.health.aisportcoach.base.AiSportCoachJsBridge;
import com.health.aisportcoach.base.MApplication;
import com.health.aisportcoach.ui.activity.BrowserActivity;
import com.health.aisportcoach.ui.activity.CustomPlanDetailActivity;
import com.health.aisportcoach.ui.activity.DietActivity;
import com.health.aisportcoach.ui.activity.EvaQustionsActivity;
import com.health.aisportcoach.ui.activity.HealthEvaActivity;
import com.health.aisportcoach.ui.activity.LoginActivity;
import com.health.aisportcoach.ui.activity.MainActivity;
import com.health.aisportcoach.ui.activity.healthplan.HealthSportPlanDetailActivity;
import com.health.aisportcoach.ui.fragment.NavHealthEvaFragment;
import com.health.aisportcoach.util.GlobalUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;


/** Health evaluation, health plan and browser, behind the trial check against the stand-in server. */
public class EvalTest extends AppTest {

    /**
     * Covers the whole path: login gate, questionnaire, save, report, the tab's result cards and
     * the renewal ask once the plan has run out.
     */
    @Test
    public void answersAreSavedAndTheTabShowsTheServersResult() throws Exception {
        user();
        // With a new user and no result yet, the tab must show the ctl_no_eva layout within 5 s.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        NavHealthEvaFragment tab = NavHealthEvaFragment.newInstance();
        // commitNow attaches the fragment at once, so tab.getView() is already non-null on the
        // next line.
        main.get().getSupportFragmentManager().beginTransaction().add(R.id.fl_content, tab).commitNow();
        View root = tab.getView();
        assertTrue(RunApp.await(5000, () -> root.findViewById(R.id.ctl_no_eva).getVisibility() == View.VISIBLE));

        // the login gate: without a mobile the start opens the login, with one the evaluation
        click(root.findViewById(R.id.tv_start_eva));
        // The user info has no mobile yet, so the start button opens LoginActivity instead of the
        // evaluation.
        assertEquals(LoginActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
        // The mobile is written into the user info and saved, so the same button now passes the
        // gate.
        GlobalUtils.getUserInfo().mobile = "13800000000";
        GlobalUtils.saveUserInfo();
        click(root.findViewById(R.id.tv_start_eva));
        Intent eva = nextStarted(1000);
        assertEquals(HealthEvaActivity.class.getName(), eva.getComponent().getClassName());

        // gender, height, weight and age, then the bank of a 30-44 year old woman; the pain question takes several
        // (以上都没有 excludes the others: unticked by the next)
        HealthEvaActivity a = RunApp.behind(HealthEvaActivity.class, eva);
        // Each answer must appear within 3 s of the previous one, so this order has to follow the
        // question sequence the app shows for these answers.
        for (String answer : new String[]{"女", "160cm", "50kg", "30-44岁", "3次及以上", "睡眠良好", "以上都没有", "腰背酸痛", "容易疲劳"}) {
            option(a, answer);
        }
        // The multi-choice question stays on screen after its picks, so tv_confirm must be pressed
        // to move on.
        assertEquals("您是否有以下不适？（可多选）", ((TextView) a.findViewById(R.id.tv_question_name)).getText().toString());
        click(a.findViewById(R.id.tv_confirm));
        option(a, "否");
        // The last answer saves the evaluation, and the report then opens in BrowserActivity
        // within 5 s.
        Intent report = nextStarted(5000);
        assertEquals(BrowserActivity.class.getName(), report.getComponent().getClassName());
        // The report url starts with the server url plus coach/?userId=, and it also carries the
        // resultId read further down.
        assertTrue(report.getStringExtra("url").startsWith(MApplication.getInstance().getServerUrl() + "coach/?userId="));

        // the save marked the tab stale, so back on it it shows the result: 10, 10, (4+5)/2 and 10 of 40 -> 86, BMI 19.5
        main.pause().resume();
        assertTrue(RunApp.await(5000, () -> root.findViewById(R.id.ctl_has_eva).getVisibility() == View.VISIBLE));
        // The message argument prints all of the tab's texts if the prefix fails; the BMI is 50 /
        // 1.6² = 19.53, shown as 19.5.
        assertTrue(RunApp.texts(root), RunApp.texts(root).startsWith("86 分 优秀 超过全国用户 78%"));
        // Keeps only the word characters after resultId=; for example ...&resultId=R7&x=1 gives
        // R7.
        String resultId = report.getStringExtra("url").replaceAll(".*resultId=(\\w+).*", "$1");
        // its cards: the report page, the diet plan and the plan of this result
        click(root.findViewById(R.id.ctl_check_report));
        // The report card reopens exactly the url the save opened.
        assertEquals(report.getStringExtra("url"), nextStarted(1000).getStringExtra("url"));
        click(root.findViewById(R.id.ctl_check_diet));
        assertEquals(DietActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
        click(root.findViewById(R.id.ctl_check_sport));
        // The sport card passes this result's id as evaluationId to the plan screen.
        assertEquals(resultId, nextStarted(1000).getStringExtra("evaluationId"));

        // 30 days on the 28-day plan has ended: each card offers to renew it first
        admin("standin/eval/shift", "days", 30);
        tab.upDatePage();
        main.pause().resume();
        RunApp.settle(1000);
        click(root.findViewById(R.id.ctl_check_sport));
        // An ended plan shows the renewal dialog instead of starting the plan screen.
        Dialog renew = ShadowDialog.getLatestDialog();
        assertTrue(renew.isShowing());
        assertTrue(RunApp.texts(renew.getWindow().getDecorView()).startsWith("您的28天定制方案已到期"));
    }

    @Test
    public void theQuestionnaireAsksByGenderAndCreatesTheCustomPlan() throws Exception {
        user();
        // The plan JSON holds three questions; the postpartum one carries displayIdentifier "2"
        // and is the one a man skips.
        String plan = "{\"customizationCourseId\":\"CC1\",\"type\":\"0\",\"courseKind\":\"1\",\"subCourseKind\":\"0\",\"questionList\":["
                + "{\"question\":\"您的性别是？\",\"field\":\"gender\",\"displayIdentifier\":\"0\",\"answerList\":[{\"answer\":\"男\",\"value\":\"1\",\"sort\":1},{\"answer\":\"女\",\"value\":\"2\",\"sort\":2}]},"
                + "{\"question\":\"是否产后？\",\"field\":\"postpartum\",\"displayIdentifier\":\"2\",\"answerList\":[{\"answer\":\"是\",\"value\":\"1\",\"sort\":1}]},"
                + "{\"question\":\"您的目标是？\",\"field\":\"goal\",\"displayIdentifier\":\"0\",\"answerList\":[{\"answer\":\"减脂\",\"value\":\"fat\",\"sort\":1}]}]}";
        EvaQustionsActivity a = RunApp.behind(EvaQustionsActivity.class,
                new Intent(app, EvaQustionsActivity.class).putExtra("planinfoJson", plan));
        option(a, "男");
        // a man is not asked the women's question
        assertEquals("2 / 2", ((TextView) a.findViewById(R.id.tv_count)).getText() + "" + ((TextView) a.findViewById(R.id.tv_total_count)).getText());
        option(a, "减脂");
        // Answering the last question creates the custom plan and opens its detail screen.
        Intent detail = nextStarted(5000);
        assertEquals(CustomPlanDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The courseId comes from the server's answer (it starts with "P") and not from the CC1
        // sent in.
        assertTrue(detail.getStringExtra("courseId").startsWith("P"));
    }

    @Test
    public void thePlanShowsItsDaysAndLocksTheCoursesAfterToday() throws Exception {
        // user() returns the new user's id, which is compared later with the video SDK's user id.
        String userId = user();
        String resultId = evaluate("175", "70");
        // Moving the dates two days makes today the plan's third day.
        admin("standin/eval/shift", "days", 2);

        HealthSportPlanDetailActivity a = RunApp.behind(HealthSportPlanDetailActivity.class,
                new Intent(app, HealthSportPlanDetailActivity.class).putExtra("evaluationId", resultId));
        RecyclerView days = a.findViewById(R.id.trl_days), courses = a.findViewById(R.id.trl_courses);
        // day 3 is today, and a rest day of the 优秀 plan
        assertTrue(RunApp.await(3000, () -> days.getAdapter().getItemCount() == 28 && a.findViewById(R.id.fcl_rest).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, days.getChildAt(2).findViewById(R.id.v_today_tag).getVisibility());
        assertTrue(RunApp.texts(a.findViewById(R.id.piv_1)).contains("孕早期人群,心脏病患者,术后恢复期人群"));

        // day 4 is locked: its courses (200dp × 120dp cards) show the lock and ask nothing of the SDK
        com.health.videoplay.util.GlobalUtils.setUserId(null);
        // On this list a day is chosen by focus, not by click.
        days.getChildAt(3).requestFocus();
        assertTrue(RunApp.await(2000, () -> courses.getVisibility() == View.VISIBLE && courses.getChildCount() == 2));
        assertEquals(View.VISIBLE, courses.getChildAt(0).findViewById(R.id.iv_lock).getVisibility());
        float dp = a.getResources().getDisplayMetrics().density;
        // Sizes are divided by density and rounded to dp; for example, 300 px at density 1.5 is
        // 200.
        assertEquals("200x120", Math.round(courses.getChildAt(0).getWidth() / dp) + "x" + Math.round(courses.getChildAt(0).getHeight() / dp));
        courses.getChildAt(0).performClick();
        RunApp.settle(500);
        assertNull(com.health.videoplay.util.GlobalUtils.getUserId());

        // day 1 is open: a course asks the SDK for its media (the hand-over to the player follows its answer)
        days.getChildAt(0).requestFocus();
        assertTrue(RunApp.await(2000, () -> courses.getChildCount() == 2 && courses.getChildAt(0).findViewById(R.id.iv_lock).getVisibility() == View.GONE));
        courses.getChildAt(0).performClick();
        // An open course hands the user id to the SDK along with its media request, so an id equal
        // to userId proves the request went out.
        assertTrue(RunApp.await(3000, () -> userId.equals(com.health.videoplay.util.GlobalUtils.getUserId())));

        // the notes tab
        a.findViewById(R.id.trl_titles).requestFocus();
        ((ViewGroup) a.findViewById(R.id.trl_titles)).getChildAt(1).requestFocus();
        // The second title tab shows the notes text and hides the plan info panel piv_1.
        assertTrue(RunApp.texts(a.findViewById(R.id.tv_content)).startsWith("运动时请穿着"));
        assertEquals(View.GONE, a.findViewById(R.id.piv_1).getVisibility());
    }

    @Test
    public void thePageReachesTheBridgeAndAJsConfirmGetsTheAnswer() throws Exception {
        // A page on the server, whose load the shadow WebView records as the last loaded url.
        String url = MApplication.getInstance().getServerUrl() + "agreement/user-agreement.html";
        BrowserActivity a = RunApp.behind(BrowserActivity.class, new Intent(app, BrowserActivity.class).putExtra("url", url));
        WebView web = a.findViewById(R.id.minibrowser);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // the page's script calls the bridge on the WebView's own thread
        AiSportCoachJsBridge bridge = (AiSportCoachJsBridge) shadowOf(web).getJavascriptInterface("AiSportCoachJsBridge");
        // The bridge is called from a separate thread, as page script would call it; join and then
        // settle let work posted to the main looper finish before the asserts.
        Thread js = new Thread(() -> {
            bridge.toastMsg("已复制");
            bridge.exercisePlan("R1");
        });
        js.start();
        js.join();
        RunApp.settle(200);
        assertTrue(RunApp.toasts().contains("已复制"));
        // exercisePlan opens the plan detail screen with its argument as evaluationId.
        Intent plan = nextStarted(1000);
        assertEquals(HealthSportPlanDetailActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals("R1", plan.getStringExtra("evaluationId"));

        // confirm(): the dialog shows the page's message, and the pressed button is the answer
        for (int button : new int[]{R.id.btn_left, R.id.btn_right}) {
            // A fresh result each pass; its callback records getResult(), and it starts at false
            // so a missing callback reads as not confirmed.
            AtomicReference<Boolean> confirmed = new AtomicReference<>(false);
            JsResult result = new JsResult(r -> confirmed.set(r.getResult()));
            // onJsConfirm returns true: the app handles the prompt with its own dialog.
            assertTrue(shadowOf(web).getWebChromeClient().onJsConfirm(web, url, "确认退出吗？", result));
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals("确认退出吗？ 确定 取消", RunApp.texts(d.getWindow().getDecorView()).trim());
            d.findViewById(button).performClick();
            // Either button dismisses the dialog.
            assertFalse(d.isShowing());
            // 确定 confirms, 取消 cancels (Robolectric's JsResult keeps a cancel to itself)
            assertEquals(button == R.id.btn_left, confirmed.get());
            // btn_left confirms, and btn_right is the only button that leaves the JsResult
            // cancelled.
            assertEquals(button == R.id.btn_right, shadowOf(result).wasCancelled());
        }
    }

    /** The outside world acting on the stand-in (its admin paths), for the current user. */
    private static void admin(String path, String key, Object value) throws Exception {
        // Sends the current user's id together with one key and value; the server's answer is
        // ignored.
        JSONObject body = new JSONObject();
        body.put("userId", GlobalUtils.getUserInfo().userId);
        body.put(key, value);
        post(path, body.toJSONString());
    }

    private static void click(View v) throws InterruptedException {
        // Focus comes first, as with a remote, then the click and a 100 ms settle.
        v.requestFocus();
        v.performClick();
        RunApp.settle(100);
    }

    /** Chooses an option of the current question once the screen takes clicks again. */
    private static void option(Activity a, String text) throws InterruptedException {
        // tv_exit exists only on some screens. Where it exists, its focusability marks that the
        // screen takes clicks again; where it is null, a 1200 ms settle follows the click instead.
        ViewGroup options = a.findViewById(R.id.tgv_options);
        View exit = a.findViewById(R.id.tv_exit);
        // The option text is the failure message, naming the option that never appeared.
        assertTrue(text, RunApp.await(3000, () -> find(options, text) != null && (exit == null || exit.isFocusable())));
        click(find(options, text));
        RunApp.settle(exit == null ? 1200 : 0);
    }

    /**
     * A linear scan of the option views by their tv_option text: the first match wins, and null
     * means not yet shown, which option keeps polling on.
     */
    private static View find(ViewGroup options, String text) {
        for (int i = 0; i < options.getChildCount(); i++) {
            if (text.equals(((TextView) options.getChildAt(i).findViewById(R.id.tv_option)).getText().toString())) {
                return options.getChildAt(i);
            }
        }
        return null;
    }
}
