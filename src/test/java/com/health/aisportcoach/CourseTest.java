/*
 * Tests the course browsing screens against the server the tests use: category and subject tabs,
 * course details, charged and AI lessons, the custom plan questionnaire and the diet page. Each
 * test calls user(), starts a screen from an explicit intent with RunApp.behind, clicks rows
 * through their view holders and reads the next started intent with nextStarted to check the
 * target activity and its extras. Visible texts come from RunApp.texts over view trees, so a
 * changed label breaks the expected strings. The SDK's private download listener is read by
 * reflection so that a "nothing to download" answer can be given before the real one.
 */
package com.health.aisportcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.health.HealthSportCoachSdk;
import com.health.aisportcoach.api.EvaluationApi;
import com.health.aisportcoach.event.GoCustomPlanEvent;
import com.health.aisportcoach.event.VideoInfoEvent;
import com.health.aisportcoach.ui.activity.CustomPlanDetailActivity;
import com.health.aisportcoach.ui.activity.DietActivity;
import com.health.aisportcoach.ui.activity.EvaQustionsActivity;
import com.health.aisportcoach.ui.activity.LoginActivity;
import com.health.aisportcoach.ui.activity.MainActivity;
import com.health.aisportcoach.ui.activity.NormalPlanDetailActivity;
import com.health.aisportcoach.ui.activity.SubjectDetailActivity;
import com.health.aisportcoach.ui.activity.VipActivity;
import com.health.aisportcoach.ui.activity.videoplay.DebrsiVideoActivity;
import com.health.aisportcoach.ui.activity.videoplay.GroupVideoActivity;
import com.health.aisportcoach.ui.adapter.ContentViewPagerAdapter;
import com.health.aisportcoach.ui.bean.FragmentTypeBean;
import com.health.aisportcoach.ui.dialog.NorLoadingDIalog;
import com.health.aisportcoach.ui.fragment.NavCustomFragment;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;


/** Course browsing behind the trial check, against the stand-in server. */
public class CourseTest extends AppTest {

    @Test
    public void categoryTabListsCoursesBySubCategoryAndOpensOne() throws Exception {
        user();
        // The bean's type and id pick which page ContentViewPagerAdapter builds; grid then finds
        // its list.
        RecyclerView list = grid(tab(new FragmentTypeBean(14, "cat1")));
        // The 7 items include the sub-category headers. Position 0 is the 有氧燃脂 header, 1 is 燃脂有氧团操
        // and 2 is 腰腹核心训练, which is course C2.
        assertTrue(RunApp.await(5000, () -> list.getAdapter().getItemCount() == 7));
        // Gives the rows time to bind and lay out before their texts are read.
        RunApp.settle(300);
        String shown = RunApp.texts(list);
        assertTrue(shown, shown.startsWith("有氧燃脂 燃脂有氧团操 20分钟· 180大卡 腰腹核心训练"));
        assertTrue(shown, shown.contains("舞蹈 街舞入门"));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent next = nextStarted(1000);
        assertEquals(NormalPlanDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("C2", next.getStringExtra("courseId"));
        assertEquals("2", next.getStringExtra("courseType"));
    }

    @Test
    public void subjectTabListsSubSubjectsAndTheDetailItsCourses() throws Exception {
        user();
        RecyclerView list = grid(tab(new FragmentTypeBean(16, "S1")));
        assertTrue(RunApp.await(5000, () -> list.getAdapter().getItemCount() == 3));
        RunApp.settle(300);
        assertEquals("精选专题 七天燃脂 舞动全身", RunApp.texts(list));
        // Position 2 is the third row, 舞动全身, which opens with subSubjectId S12.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent next = nextStarted(1000);
        assertEquals("S1", next.getStringExtra("subjectId"));
        assertEquals("S12", next.getStringExtra("subSubjectId"));

        SubjectDetailActivity detail = RunApp.behind(SubjectDetailActivity.class, next);
        RecyclerView courses = detail.findViewById(R.id.hgv_plan_items);
        assertTrue(RunApp.await(5000, () -> courses.getChildCount() == 3));
        assertEquals("街舞入门 街舞进阶 节奏达人", RunApp.texts(courses));
        // Row 1, 街舞进阶, is course C4 with type 4.
        courses.findViewHolderForAdapterPosition(1).itemView.performClick();
        next = nextStarted(1000);
        assertEquals("C4", next.getStringExtra("courseId"));
        assertEquals("4", next.getStringExtra("courseType"));
    }

    @Test
    public void courseDetailShowsLessonsAndHandsAnOpenLessonToThePlayer() throws Exception {
        user();
        NormalPlanDetailActivity a = RunApp.behind(NormalPlanDetailActivity.class, course("C2", "2"));
        RecyclerView lessons = a.findViewById(R.id.hgv_plan_items);
        assertTrue(RunApp.await(5000, () -> lessons.getChildCount() == 3));
        String shown = RunApp.texts(a.getWindow().getDecorView());
        assertTrue(shown, shown.contains("腰腹核心训练") && shown.contains("15分钟") && shown.contains("塑形 腰腹"));
        assertEquals("卷腹入门 平板支撑进阶 腰背舒展", RunApp.texts(lessons));
        // AI mode is offered (PoseTest follows it); normal mode chosen
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_ai_mode).getVisibility());
        a.findViewById(R.id.tv_nor_mode).performClick();

        // Row 1 is 平板支撑进阶, yet the started player intent carries position 0.
        lessons.findViewHolderForAdapterPosition(1).itemView.performClick();
        // the SDK is asked for the lesson's media; when it reports nothing to download the player takes over
        HealthSportCoachSdk.NeedDownloadListener sdk = ReflectionHelpers.getField(HealthSportCoachSdk.getInstance(), "mNeedDownloadListener");
        assertNotNull(sdk);
        sdk.onNeedDownload(false, "{\"moduleType\":\"2\",\"courseId\":\"C2\"}");
        Intent next = nextStarted(2000);
        assertEquals(DebrsiVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("position", -1));
        // The same JSON is posted as a sticky event, which the player can read after it starts.
        VideoInfoEvent info = EventBus.getDefault().getStickyEvent(VideoInfoEvent.class);
        assertEquals("{\"moduleType\":\"2\",\"courseId\":\"C2\"}", info.info);
        // the SDK's own answer follows within the test: media to download, the progress dialog
        assertTrue(RunApp.await(5000, () -> ShadowDialog.getLatestDialog() instanceof NorLoadingDIalog));
    }

    @Test
    public void aChargedLessonOpensTheVipPageForANonMember() throws Exception {
        user();
        NormalPlanDetailActivity a = RunApp.behind(NormalPlanDetailActivity.class, course("C6", "2"));
        RecyclerView lessons = a.findViewById(R.id.hgv_plan_items);
        assertTrue(RunApp.await(5000, () -> lessons.getChildCount() == 3));
        // The charge badge on the first lesson marks it as charged.
        assertEquals(View.VISIBLE, lessons.getChildAt(0).findViewById(R.id.txt_charge).getVisibility());
        lessons.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(VipActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void anAiLessonWithoutACameraOffersNormalTrainingFirst() throws Exception {
        user();
        // Course C1 with type 1 is an AI course; its first lesson brings up the no-camera dialog.
        NormalPlanDetailActivity a = RunApp.behind(NormalPlanDetailActivity.class, course("C1", "1"));
        RecyclerView lessons = a.findViewById(R.id.hgv_plan_items);
        assertTrue(RunApp.await(5000, () -> lessons.getChildCount() == 3));
        lessons.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog noCamera = ShadowDialog.getLatestDialog();
        assertTrue(RunApp.texts(noCamera.getWindow().getDecorView()).trim().endsWith("普通模式训练 前往商城购买"));
        RunApp.settle(200);
        View cancel = noCamera.findViewById(R.id.tv_cancel);
        // the first press focuses the button, the second chooses it
        cancel.performClick();
        cancel.performClick();
        HealthSportCoachSdk.NeedDownloadListener sdk = ReflectionHelpers.getField(HealthSportCoachSdk.getInstance(), "mNeedDownloadListener");
        // An empty JSON object is enough to start the group player.
        sdk.onNeedDownload(false, "{}");
        assertEquals(GroupVideoActivity.class.getName(), nextStarted(2000).getComponent().getClassName());
        // the SDK's own answer follows within the test: media to download, the progress dialog
        assertTrue(RunApp.await(5000, () -> ShadowDialog.getLatestDialog() instanceof NorLoadingDIalog));
    }

    @Test
    public void customPlanTabListsPlansAndTheQuestionnairesAnswersMakeTheWeek() throws Exception {
        user();
        MainActivity main = RunApp.behind(MainActivity.class, new Intent(app, MainActivity.class));
        // Posting GoCustomPlanEvent("0") makes MainActivity switch its pager to page 1.
        EventBus.getDefault().post(new GoCustomPlanEvent("0"));
        ViewPager pages = main.findViewById(R.id.view_pager_content);
        assertTrue(RunApp.await(2000, () -> pages.getCurrentItem() == 1));
        // instantiateItem is used to get hold of the page 1 fragment the pager shows.
        NavCustomFragment custom = (NavCustomFragment) pages.getAdapter().instantiateItem(pages, 1);
        RecyclerView plans = custom.getView().findViewById(R.id.hgv_custom_plan);
        assertTrue(RunApp.await(5000, () -> plans.getChildCount() == 1));
        assertEquals("未定制 减脂方案 快速减脂从这里开始~ 开始定制", RunApp.texts(plans).trim());
        // not logged in: the plan is made after login
        plans.getChildAt(0).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(1000).getComponent().getClassName());

        // logged in: the questionnaire, whose answers make the week; made again (重新定制) with other answers, another week
        GlobalUtils.getUserInfo().mobile = "13800000000";
        CustomPlanDetailActivity detail = answered(clicked(plans.getChildAt(0)), "女", "是", "臀腿", "3天");
        String shown = RunApp.texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("28天减脂计划") && shown.contains("20分钟"));
        // in pregnancy only the gentle modules, 3 days a week
        RecyclerView days = detail.findViewById(R.id.hgv_plan_items);
        // With these answers the week starts with 腰背舒展, then two rest days, then 肩颈舒缓 on day 4.
        assertTrue(RunApp.texts(days), RunApp.texts(days).startsWith("今日课程 腰背舒展 休息日 休息 休息日 休息 第4天 肩颈舒缓"));
        // The second round gives one answer fewer than the first and gets a different week,
        // starting with 卷腹入门.
        detail = answered(clicked(detail.findViewById(R.id.tv_re_custom)), "男", "腰腹", "5天");
        days = detail.findViewById(R.id.hgv_plan_items);
        assertTrue(RunApp.texts(days), RunApp.texts(days).startsWith("今日课程 卷腹入门 休息日 休息 第3天 平板支撑进阶 第4天 卷腹入门"));
    }

    /** The questionnaire the intent opens, answered option by option: the plan's detail it opens then. */
    private CustomPlanDetailActivity answered(Intent questionnaire, String... answers) throws InterruptedException {
        // For each answer it waits 1.2 s for the question's options, then clicks every option
        // whose text equals the answer. An answer that no option shows clicks nothing, and that
        // shows up only as no CustomPlanDetailActivity within 5 s.
        assertEquals(EvaQustionsActivity.class.getName(), questionnaire.getComponent().getClassName());
        EvaQustionsActivity a = open(EvaQustionsActivity.class, questionnaire);
        ViewGroup options = a.findViewById(R.id.tgv_options);
        for (String answer : answers) {
            RunApp.settle(1200);
            for (int i = 0; i < options.getChildCount(); i++) {
                if (RunApp.texts(options.getChildAt(i)).trim().equals(answer)) {
                    options.getChildAt(i).performClick();
                }
            }
        }
        Intent next = nextStarted(5000);
        assertEquals(CustomPlanDetailActivity.class.getName(), next.getComponent().getClassName());
        CustomPlanDetailActivity detail = RunApp.behind(CustomPlanDetailActivity.class, next);
        RecyclerView days = detail.findViewById(R.id.hgv_plan_items);
        // Waits until more than three day rows are laid out, so callers can read the week at once.
        assertTrue(RunApp.await(5000, () -> days.getChildCount() > 3));
        return detail;
    }

    @Test
    public void dietAsksForAnEvaluationThenShowsTheMealsOfItsBmiByDay() throws Exception {
        user();
        // refused before an evaluation (the app opens the diet from an evaluated user's tab or report)
        AtomicReference<String> refused = new AtomicReference<>();
        // Only onFail is overridden, to capture the server's refusal message.
        EvaluationApi.getDietMeals(app, "").subscribe(new NetWorkObserver() {
            @Override
            public void onFail(Throwable e, String errorMessage) {
                refused.set(errorMessage);
            }
        });
        assertTrue(RunApp.await(5000, () -> "请先完成健康测评".equals(refused.get())));
        // BMI 70 / 1.75² ≈ 22.9, below 24, so the regular meals are expected.
        evaluate("175", "70");
        DietActivity a = RunApp.behind(DietActivity.class, new Intent(app, DietActivity.class));
        RecyclerView dates = a.findViewById(R.id.vgv_date);
        // Seven dates, the first labelled 今天.
        assertTrue(RunApp.await(5000, () -> dates.getAdapter().getItemCount() == 7));
        RunApp.settle(500);
        assertTrue(RunApp.texts(dates), RunApp.texts(dates).startsWith("今天"));
        assertTrue(RunApp.await(3000, () -> RunApp.texts(a.findViewById(R.id.chg_breakfast)).contains("燕麦粥")));
        assertEquals("糙米饭 220大卡/1碗 清蒸鲈鱼 180大卡/150克", RunApp.texts(a.findViewById(R.id.chg_lunch)));
        // the next day's meals
        dates.getChildAt(1).requestFocus();
        assertTrue(RunApp.await(3000, () -> RunApp.texts(a.findViewById(R.id.chg_breakfast)).contains("全麦面包")));
        // a later evaluation with a BMI of 24 or more: the lighter meals
        evaluate("160", "80");
        DietActivity b = RunApp.behind(DietActivity.class, new Intent(app, DietActivity.class));
        assertTrue(RunApp.await(3000, () -> RunApp.texts(b.findViewById(R.id.chg_breakfast)).contains("无糖豆浆")));
    }

    private Intent course(String courseId, String courseType) {
        // The same two extras that the category and subject lists send when they open a course.
        return new Intent(app, NormalPlanDetailActivity.class).putExtra("courseId", courseId).putExtra("courseType", courseType);
    }

    /** A main-hub page as ContentViewPagerAdapter makes it for the bean, shown in a plain host. */
    private Fragment tab(FragmentTypeBean bean) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContentViewPagerAdapter pages = new ContentViewPagerAdapter(host.getSupportFragmentManager());
        pages.add(bean);
        Fragment f = pages.getItem(0);
        // commitNow adds the fragment at once, so getView is non-null by the time the caller looks
        // up its list.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    private static RecyclerView grid(Fragment f) {
        // Both the category and subject pages keep their list under vertical_gridview, so one
        // lookup serves both.
        return f.getView().findViewById(R.id.vertical_gridview);
    }
}
