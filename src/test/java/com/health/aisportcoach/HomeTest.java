package com.health.aisportcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.health.aisportcoach.event.GoCategoryEvent;
import com.health.aisportcoach.event.GoMallEvent;
import com.health.aisportcoach.event.GoSubjectEvent;
import com.health.aisportcoach.event.SearchAllEvent;
import com.health.aisportcoach.event.UserchangeEvent;
import com.health.aisportcoach.ui.activity.LoginActivity;
import com.health.aisportcoach.ui.activity.MainActivity;
import com.health.aisportcoach.ui.activity.NormalPlanDetailActivity;
import com.health.aisportcoach.ui.activity.UserCenterActivity;
import com.health.aisportcoach.ui.activity.VipActivity;
import com.health.aisportcoach.ui.activity.speedchallenge.SpeedChallengeHomeActivity;
import com.health.aisportcoach.ui.activity.challenge.ChallengeHomeActivity;
import com.health.aisportcoach.ui.dialog.HomeExitAlertDialog;
import com.health.aisportcoach.ui.fragment.NavHomeFragment;
import com.health.aisportcoach.util.GlobalUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


/** Main hub, home tab and network watchdog, behind the trial check, against the stand-in server. */
public class HomeTest extends AppTest {

    @Test
    public void tabsComeFromTheServerAndTheDpadBackAndEventsMoveThePage() throws Exception {
        MainActivity a = main(user());
        View tabs = a.findViewById(R.id.ry_menu_item);
        ViewPager pager = a.findViewById(R.id.view_pager_content);
        assertEquals("首页 定制方案 健康方案 燃脂专题 减脂燃脂 塑形 商城", RunApp.texts(tabs));
        assertEquals(7, pager.getAdapter().getCount());

        // moving down the tabs turns the page, with no click
        tabs.findFocus().focusSearch(View.FOCUS_DOWN).requestFocus(View.FOCUS_DOWN);
        assertTrue(RunApp.await(1000, () -> pager.getCurrentItem() == 1));
        // the events: a subject's tab, a category's tab, the mall (last)
        EventBus.getDefault().post(new GoSubjectEvent("S1"));
        assertTrue(RunApp.await(1000, () -> pager.getCurrentItem() == 3));
        EventBus.getDefault().post(new GoCategoryEvent("cat2"));
        assertTrue(RunApp.await(1000, () -> pager.getCurrentItem() == 5));
        EventBus.getDefault().post(new GoMallEvent());
        assertTrue(RunApp.await(1000, () -> pager.getCurrentItem() == 6 && tabs.hasFocus()));

        // Back on a tab: to tab 0, then the exit dialog, then the dialog away
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(RunApp.await(1000, () -> pager.getCurrentItem() == 0));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof HomeExitAlertDialog && exit.isShowing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(exit.isShowing());
        // Back in the page's content: to the tabs
        assertTrue(home(a).getView().findViewById(R.id.hciv_user).requestFocus());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(tabs.hasFocus() && pager.getCurrentItem() == 0 && !exit.isShowing());

        // another user (once the tab focus MainActivity posts 200 ms after a move is done): the tabs and their pages
        // are built anew, none of the old pages left
        RunApp.settle(300);
        Fragment home = home(a);
        EventBus.getDefault().post(new UserchangeEvent());
        assertTrue(RunApp.await(3000, () -> pager.getAdapter().getCount() == 7 && home(a) != null && home(a) != home));
        assertEquals("首页 定制方案 健康方案 燃脂专题 减脂燃脂 塑形 商城", RunApp.texts(tabs));
        assertEquals(1, a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof NavHomeFragment).count());
    }

    @Test
    public void homeCardsShowTheServersIndexDataAndOpenTheirTargets() throws Exception {
        String userId = user();
        MainActivity a = main(userId);
        // the server's answer (after any copy cached by an earlier user), its user kept on the device
        assertTrue(RunApp.await(5000, () -> ("用户" + userId.substring(1)).equals(GlobalUtils.getUserInfo().username)));
        View v = home(a).getView();
        ViewPager banner = v.findViewById(R.id.banner_viewpager);
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals(3, ((RadioGroup) v.findViewById(R.id.banner_indicator)).getChildCount());
        // a new user: no records kept, no mobile, VIP unpaid
        assertEquals("运动数据 0 0 0 次 分钟 千卡", RunApp.texts(v.findViewById(R.id.hciv_sport_data)));
        assertEquals("Hi，游客", RunApp.texts(v.findViewById(R.id.hciv_user)));
        ImageView vip = v.findViewById(R.id.hciv_vip).findViewById(R.id.riv_bg_image);
        assertEquals(R.drawable.standard_img_home_vip_kt, shadowOf(vip.getDrawable()).getCreatedFromResId());
        // the operation slot's image, fetched from the server's address
        ImageView op6 = v.findViewById(R.id.hciv_operaciones_6).findViewById(R.id.riv_bg_image);
        assertTrue(RunApp.await(3000, () -> op6.getDrawable() instanceof BitmapDrawable));

        assertEquals(UserCenterActivity.class.getName(), clicked(v.findViewById(R.id.hciv_user)).getComponent().getClassName());
        assertEquals(UserCenterActivity.class.getName(), clicked(v.findViewById(R.id.hciv_sport_data)).getComponent().getClassName());
        assertEquals(VipActivity.class.getName(), clicked(v.findViewById(R.id.hciv_vip)).getComponent().getClassName());
        assertEquals(ChallengeHomeActivity.class.getName(), clicked(v.findViewById(R.id.hciv_operaciones_6)).getComponent().getClassName());
        assertEquals(SpeedChallengeHomeActivity.class.getName(), clicked(v.findViewById(R.id.hciv_operaciones_7)).getComponent().getClassName());
        // the custom plan card: the plan not made yet and no mobile, so login first
        assertEquals(LoginActivity.class.getName(), clicked(v.findViewById(R.id.hciv_eva)).getComponent().getClassName());
        // the first banner (by sort) opens its course once focused
        banner.setCurrentItem(0, false);
        RunApp.settle(100);
        View page = null;
        for (int i = 0; i < banner.getChildCount(); i++) {
            page = banner.getChildAt(i).getLeft() == 0 ? banner.getChildAt(i).findViewById(R.id.frl_scale_view) : page;
        }
        page.performClick();
        Intent first = clicked(page);
        assertEquals(NormalPlanDetailActivity.class.getName() + " C1", first.getComponent().getClassName() + " " + first.getStringExtra("courseId"));
        // the mall card turns the hub to its last tab
        v.findViewById(R.id.hciv_centro).performClick();
        ViewPager pager = a.findViewById(R.id.view_pager_content);
        assertTrue(RunApp.await(1000, () -> pager.getCurrentItem() == 6));
    }

    @Test
    public void losingTheNetworkShowsTheNoNetworkDialogAndRegainingItHidesIt() throws Exception {
        main(user());
        RunApp.wifi(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RunApp.settle(200);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("网络连接失败，请检查网络设置 去网络设置 退出应用", RunApp.texts(d.getWindow().getDecorView()).trim());
        RunApp.wifi(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RunApp.settle(200);
        assertFalse(d.isShowing());
    }

    @Test
    public void aServerFailureOfTheTabsShowsTheNoNetworkDialog() throws Exception {
        MainActivity a = main("U-unknown");
        assertTrue(RunApp.await(3000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("网络连接失败，请检查网络设置 去网络设置 退出应用",
                RunApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).trim());
        // refused answers still complete the list: no subject or category tab, the mall last
        assertEquals("首页 定制方案 健康方案 商城", RunApp.texts(a.findViewById(R.id.ry_menu_item)));
        // a search press has no sixth tab to go to here: the focus stays
        EventBus.getDefault().post(new SearchAllEvent());
        RunApp.settle(300);
        assertTrue(a.findViewById(R.id.ry_menu_item).hasFocus());
        // offline, both requests fail: the list is completed all the same
        String userId = user();
        RunApp.wifi(false);
        MainActivity off = main(userId);
        assertEquals("首页 定制方案 健康方案 商城", RunApp.texts(off.findViewById(R.id.ry_menu_item)));
    }

    private MainActivity main(String userId) throws InterruptedException {
        GlobalUtils.getUserInfo().userId = userId;
        MainActivity a = RunApp.behind(MainActivity.class, new Intent(app, MainActivity.class));
        // the tab list is complete when the mall tab is in
        RunApp.await(3000, () -> RunApp.texts(a.findViewById(R.id.ry_menu_item)).endsWith("商城"));
        return a;
    }
}
