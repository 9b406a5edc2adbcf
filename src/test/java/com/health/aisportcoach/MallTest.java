/*
 * Tests the mall list and goods detail, the VIP package screen behind its login gate, the payment
 * QR with its order polling, and the activation-code screen. The payment tests swap RxJava's
 * computation scheduler for a TestScheduler, so poll timers fire only when the test advances the
 * clock. They also register this test on EventBus to count VipPaySuccessEvent posts, and reset
 * undoes both after every test. Order state is changed through admin, which marks an order paid or
 * failed on the server the way an outside payer would.
 */
package com.health.aisportcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.api.UserApi;
import com.health.aisportcoach.base.MApplication;
import com.health.aisportcoach.event.VipPaySuccessEvent;
import com.health.aisportcoach.manager.ActivityManager;
import com.health.aisportcoach.ui.activity.ActivationCodeActivity;
import com.health.aisportcoach.ui.activity.LoginActivity;
import com.health.aisportcoach.ui.activity.MainActivity;
import com.health.aisportcoach.ui.activity.MallGoodsDetailActivity;
import com.health.aisportcoach.ui.activity.UserCenterActivity;
import com.health.aisportcoach.ui.activity.VipActivity;
import com.health.aisportcoach.ui.activity.VipPayActivity;
import com.health.aisportcoach.ui.fragment.NavMallFragment;
import com.health.aisportcoach.util.GlobalUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Mall, VIP, activation code: behind the trial check, against the stand-in server. */
public class MallTest extends AppTest {
    /**
     * JUnit creates a new instance for each test, so the count starts at zero in every test; it is
     * atomic because the event may be posted on a thread other than the test's.
     */
    private final AtomicInteger paidEvents = new AtomicInteger();

    @After
    public void reset() {
        // A null handler restores RxJava's default computation scheduler for later tests.
        RxJavaPlugins.setComputationSchedulerHandler(null);
        // Only the payment tests register, so the others must not unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onPaid(VipPaySuccessEvent e) {
        paidEvents.incrementAndGet();
    }

    @Test
    public void mallListsGoodsByClassAndOpensTheDetailWithItsQr() throws Exception {
        MainActivity main = RunApp.behind(MainActivity.class, new Intent(app, MainActivity.class));
        // The fragment is added straight into the activity's content with commitNow, so its view
        // exists at once for the lookups below.
        NavMallFragment mall = NavMallFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mall).commitNow();
        RecyclerView list = mall.getView().findViewById(R.id.vertical_gridview);
        // Five items: two class headers and three goods, so position 4 is the last goods under the
        // second class.
        assertTrue(RunApp.await(5000, () -> list.getAdapter().getItemCount() == 5));
        RunApp.settle(100);
        assertEquals("智能硬件 AI运动摄像头 299 399 体脂秤 129 169 运动装备 瑜伽垫 89 119", RunApp.texts(list));

        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent next = nextStarted(2000);
        assertEquals(MallGoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        MallGoodsDetailActivity detail = RunApp.behind(MallGoodsDetailActivity.class, next);
        assertEquals("瑜伽垫 89 119 扫码购买", RunApp.texts(detail.getWindow().getDecorView()).trim());
        // the purchase QR is the server's image of that goods
        Object request = detail.findViewById(R.id.iv_scan).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        assertEquals(server() + "img/goods_G3_qr.png",
                ((com.bumptech.glide.load.model.GlideUrl) ReflectionHelpers.getField(request, "model")).toStringUrl());
    }

    @Test
    public void vipPackagesAreBehindTheLoginGateAndTheQrPaysTheServersOrder() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Every computation scheduler request returns clock, so poll intervals advance only with
        // advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        EventBus.getDefault().register(this);
        newUser();
        VipActivity vip = RunApp.behind(VipActivity.class, new Intent(app, VipActivity.class));
        RecyclerView cards = vip.findViewById(R.id.recycler_vip);
        assertTrue(RunApp.await(5000, () -> cards.getAdapter().getItemCount() == 3));
        RunApp.settle(300);
        assertEquals("首月特惠 连续包月 19 ￥30 到期自动续费，可随时取消 年度会员 198 ￥360 365天畅练全部课程 激活码 输入激活码兑换会员",
                RunApp.texts(cards));
        // no mobile: login first
        click(cards, 0);
        assertEquals(LoginActivity.class.getName(), nextStarted(1000).getComponent().getClassName());

        // Saving a mobile number passes the login gate for the clicks that follow: card 2 opens
        // activation, and card 0 now opens payment.
        GlobalUtils.getUserInfo().mobile = "13800000000";
        GlobalUtils.saveUserInfo();
        click(cards, 2);
        assertEquals(ActivationCodeActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
        click(cards, 0);
        Intent next = nextStarted(1000);
        assertEquals(VipPayActivity.class.getName(), next.getComponent().getClassName());
        // The orderId from the pay screen's JSON extra ties the QR URL check and the admin call to
        // this order.
        String orderId = JSON.parseObject(next.getStringExtra("vipDataJson")).getString("orderId");

        VipPayActivity pay = RunApp.behind(VipPayActivity.class, next);
        ImageView qr = pay.findViewById(R.id.iv_qr_code);
        assertTrue(RunApp.await(5000, () -> qr.getDrawable() instanceof BitmapDrawable));
        // auto-renew package: Alipay only; the QR opens the pay page of this order with a token of the server
        assertEquals("请使用支付宝扫码支付19元", RunApp.texts(pay.findViewById(R.id.tv_pay_text)));
        assertEquals(View.GONE, pay.findViewById(R.id.iv_wx).getVisibility());
        String url = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        // Dots in the server URL and the '?' are escaped for the regex; the token is T followed by
        // digits, and the URL is also the failure message.
        assertTrue(url, url.matches(server().replace(".", "\\.") + "jkyy-apps/sports-coach-pay/\\?orderId=" + orderId
                + "&token=T\\d+&appId=" + GlobalUtils.getAppId() + "&auto=1&payscene=1"));

        // unpaid: the polls keep it waiting
        clock.advanceTimeBy(6, TimeUnit.SECONDS);
        RunApp.settle(1500);
        assertEquals(pay, ActivityManager.getInstance().currentActivity());
        assertEquals(0, paidEvents.get());
        // the phone pays: the next poll sees it, and the screens above Main close
        admin("standin/order/paid", orderId);
        // Five more seconds reach a poll that sees the paid order.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        assertTrue(RunApp.await(3000, () -> paidEvents.get() > 0));
        // The current activity class must be null or MainActivity, meaning every screen above Main
        // was closed.
        assertFalse(ActivityManager.getInstance().currentActivityClass() != null
                && ActivityManager.getInstance().currentActivityClass() != MainActivity.class);
        assertEquals(1, paidEvents.get());
        assertTrue(RunApp.toasts().contains("订单已支付成功"));
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        RunApp.settle(500);
        // The count staying at 1 after ten more virtual seconds shows polling stopped after
        // success.
        assertEquals(1, paidEvents.get());
        // the user centre shows the month's term; its settings get the signed auto-renew contract
        UserCenterActivity u = RunApp.behind(UserCenterActivity.class, new Intent(app, UserCenterActivity.class));
        // The month package gives a term ending 31 days from today.
        assertTrue(RunApp.await(5000, () -> RunApp.texts(u.findViewById(R.id.tv_vip_during)).equals("会员到期日：" + LocalDate.now().plusDays(31))));
        View settings = u.findViewById(R.id.frl_kefu);
        assertTrue(settings.requestFocus());
        // An agreementStatus of "2" is what the settings screen receives for the signed contract.
        assertEquals("2", clicked(settings).getStringExtra("agreementStatus"));
    }

    @Test
    public void aFailedOrderShowsPayFailureAndStopsPolling() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        EventBus.getDefault().register(this);
        newUser();
        // Index 1 of the package list is the yearly package (198), fetched directly, and the pay
        // screen is opened without going through the VIP list.
        JSONObject yearly = call(UserApi.getVipInfo(app)).getJSONArray("vipServicePackageList").getJSONObject(1);
        VipPayActivity pay = RunApp.behind(VipPayActivity.class,
                new Intent(app, VipPayActivity.class).putExtra("vipDataJson", yearly.toJSONString()));
        assertEquals("请使用微信或支付宝扫码支付198元", RunApp.texts(pay.findViewById(R.id.tv_pay_text)));
        // Unlike the auto-renew package, the yearly one keeps the second payment icon visible.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.iv_wx).getVisibility());
        admin("standin/order/failed", yearly.getString("orderId"));
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertTrue(RunApp.await(3000, () -> RunApp.toasts().contains("支付失败")));
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        RunApp.settle(500);
        // Exactly one failure toast after ten more seconds shows polling stopped on the failed
        // order.
        assertEquals(1, Collections.frequency(RunApp.toasts(), "支付失败"));
        assertEquals(pay, ActivityManager.getInstance().currentActivity());
        assertEquals(0, paidEvents.get());
    }

    @Test
    public void anEmptyCodeShowsTheInputErrorAndAnyCodeIsRefused() throws Exception {
        newUser();
        ActivationCodeActivity a = RunApp.behind(ActivationCodeActivity.class, new Intent(app, ActivationCodeActivity.class));
        View go = a.findViewById(R.id.tv_activation);
        go.requestFocus();
        go.performClick();
        // An empty code shows the input error without any request or loader dialog.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_input_error).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) a.findViewById(R.id.et_code)).setText(" VIP2024 ");
        // a first check cancelled with Back on its loader; the code can be checked again
        go.performClick();
        // The latest dialog here is the loader of the first check, and Back cancels that check.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        go.performClick();
        // The loader has no cancel label, so waiting for one means the result dialog is up.
        assertTrue(RunApp.await(5000, () -> ShadowDialog.getLatestDialog() != null
                && RunApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("取消")));
        assertEquals("激活码VIP2024无效或已被使用 取消",
                RunApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).trim());
    }

    private static void click(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition is null for an item not laid out, so callers settle the
        // list first.
        View v = list.findViewHolderForAdapterPosition(position).itemView;
        v.requestFocus();
        v.performClick();
    }

    /** A user registered on the stand-in server, as the app keeps it. */
    private void newUser() throws Exception {
        user();
        // The in-memory user info from user() is persisted, so screens that read the saved info
        // see this user.
        GlobalUtils.saveUserInfo();
    }

    private static String server() {
        // The tests append paths such as "img/..." directly, so this URL must end with a slash for
        // the expectations to hold.
        return MApplication.getInstance().getServerUrl();
    }

    /** The outside world's call on the stand-in server (the phone paying, the payment failing). */
    private static void admin(String path, String orderId) throws Exception {
        // The body is a one-field JSON object carrying the order id.
        post(path, "{\"orderId\":\"" + orderId + "\"}");
    }
}
