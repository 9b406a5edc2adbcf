/*
 * Hosts the home screen: a vertical tab list on the left drives a vertical pager on the right, and
 * the tab row at index i is meant to match page i. findViews wires the list adapter, focus
 * listeners and pager, then getData fills both adapters in step and adds the mall tab last once
 * the network stream ends. Selecting a row in the list moves the pager through
 * setCurrentItemPosition. EventBus events and the back key jump to a tab by scrolling the list and
 * focusing the row after a delay, and a global focus listener keeps the last focused tab marked
 * while focus is in the pages.
 */
package com.health.aisportcoach.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.HomeApi;
import com.health.aisportcoach.api.SubjectApi;
import com.health.aisportcoach.api.UserApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.event.GoCategoryEvent;
import com.health.aisportcoach.event.GoCustomPlanEvent;
import com.health.aisportcoach.event.GoEvaEvent;
import com.health.aisportcoach.event.GoMallEvent;
import com.health.aisportcoach.event.GoSubjectEvent;
import com.health.aisportcoach.event.LoadingEvent;
import com.health.aisportcoach.event.SearchAllEvent;
import com.health.aisportcoach.event.UserchangeEvent;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.ui.adapter.ContentViewPagerAdapter;
import com.health.aisportcoach.ui.bean.FragmentTypeBean;
import com.health.aisportcoach.ui.bean.NavTitleBean;
import com.health.aisportcoach.ui.bean.SportCategoryBean;
import com.health.aisportcoach.ui.bean.SubjectBean;
import com.health.aisportcoach.ui.dialog.HomeExitAlertDialog;
import com.health.aisportcoach.ui.dialog.OnAlertButtonClickListener;
import com.health.aisportcoach.ui.presenter.NavTitlePresenter;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.aisportcoach.util.retrofit.NetWorkThrowable;
import com.health.aisportcoach.util.statistics.StatisticsAgent;
import com.health.aisportcoach.widgets.CustomVerticalGridView;
import com.health.aisportcoach.widgets.TabVerticalViewPager;
import com.health.analytics.HealthAnalyticsSdk;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements ViewTreeObserver.OnGlobalFocusChangeListener {
    private CustomVerticalGridView mNavTabGridView;
    private ArrayObjectAdapter mArrayObjectAdapter;
    private TabVerticalViewPager mViewPager;
    private ContentViewPagerAdapter viewPagerAdapter;
    private HomeExitAlertDialog homeExitAlertDialog;
    private View loading;
    /**
     * Tab index to open once the tab list is built, read from the "position" extra. onComplete
     * resets it to 0 after using it, so a later rebuild by UserchangeEvent does not jump to it
     * again.
     */
    private int mPosition = 0;
    /**
     * Tab row that last lost focus, kept so its selected mark can be cleared when focus comes back
     * into the list at another row.
     */
    private View lastSlectedTabView;
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Page shown in the pager. setCurrentItemPosition compares against it to skip moves to the
     * same page, and the back key uses it to tell whether the first tab is showing.
     */
    private int mCurrentPageIndex = 0;// 当前显示的第几页

    private final OnChildViewHolderSelectedListener onChildViewHolderSelectedListener = new OnChildViewHolderSelectedListener() {
        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            super.onChildViewHolderSelected(parent, child, position, subposition);
            Log.e(TAG, "onChildViewHolderSelected mViewPager != null:  position:" + position);
            // Each row selection, whether made by the keys or by checkedTargetPositonTab, switches
            // the pager to the page with the same index.
            setCurrentItemPosition(position);
        }
    };
    /**
     * Icons for category tabs, picked in getData by an index that wraps around this array.
     */
    private int[] iconArray = new int[]{R.drawable.standard_nav_rzrw_selector,
            R.drawable.standard_nav_bgsyd_selector,
            R.drawable.standard_nav_stsx_selector,
            R.drawable.standard_nav_fsyd_selector,
            R.drawable.standard_nav_jz_selector};

    public static void startSelf(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }


    /**
     * Opens the home screen at a tab index. findViews reads it into mPosition, and it is applied
     * only after the tab list completes.
     */
    public static void startSelf(Context context, int postion) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("position", postion);
        context.startActivity(intent);
    }
    /**
     * Opens the home screen and, when the flag is true, shows the no-network dialog from
     * onCreated.
     */
    public static void startSelf(Context context, boolean isShowNetError) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("isShowNetError", isShowNetError);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void findViews() {
        mNavTabGridView = findViewById(R.id.ry_menu_item);
        mViewPager = findViewById(R.id.view_pager_content);
        loading = findViewById(R.id.fl_loading);
        // Keeps up to three pages on each side of the current one alive, and a zero transition
        // time makes a tab change switch pages at once.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setVertical();
        mViewPager.setPageTransDuration(0);
        mPosition = getIntent().getIntExtra("position", 0);//在哪个tab展示

        mArrayObjectAdapter = new ArrayObjectAdapter(new NavTitlePresenter());
        ItemBridgeAdapter adapter = new ItemBridgeAdapter(mArrayObjectAdapter);
        mNavTabGridView.setAdapter(adapter);
        // Rows zoom on focus with leanback's medium zoom factor (2) and no dimming.
        FocusHighlightHelper.setupBrowseItemFocusHighlight(adapter,
                2, false);

        // Reports focus changes anywhere in the window to onGlobalFocusChanged; it is removed
        // again in onDestroy.
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalFocusChangeListener(this);

        //菜单条目获取焦点时的回调
        mNavTabGridView.addOnChildViewHolderSelectedListener(
                onChildViewHolderSelectedListener);
        // Pressing right out of the list sends focus into the pager.
        mNavTabGridView.setNextRightOutFocusView(mViewPager);
        mNavTabGridView.setNextBottomOutFocusView(null);
        // The pager adapter must exist before getData runs, because getData clears and refills it.
        viewPagerAdapter = new ContentViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(viewPagerAdapter);
        getData();
        HealthAnalyticsSdk.getAllEvent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoadingEvent loadingEvent) {
        if (loadingEvent.isShowLoading()) {
            showFragmentLoading();
        } else {
            hideFragmentLoading();
        }
    }

    /**
     * The loading view is shown and hidden by alpha alone, so it stays in the layout either way.
     */
    private void showFragmentLoading() {
        loading.setAlpha(1);
    }

    private void hideFragmentLoading() {
        loading.setAlpha(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records a page visit on every pause, under the class's simple name.
        AnalyticsUtil.addPageVisitEvent(TAG, eventParams);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchAllEvent event) {
        // With fewer than six tabs there is no row at index 5, and the focus stays where it is.
        checkedTargetPositonTab(5);
    }

    /**
     * 跳转到商城界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GoMallEvent event) {
        // getData adds the mall tab after all the others, so the last index targets it. With an
        // empty adapter this is -1, no row is found, and focus stays where it is.
        checkedTargetPositonTab(mArrayObjectAdapter.size() - 1);
    }

    /**
     * 跳转到对应分类的tab
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GoCategoryEvent event) {
        // Looks for the tab whose id equals the event id, and an empty event id matches nothing.
        // Only an index above 0 is acted on, so no match (-1) or a match at 0 leaves focus as it
        // is.
        int targetItem = -1;
        for (int i = 0; i < mArrayObjectAdapter.size(); i++) {
            NavTitleBean entity = (NavTitleBean) mArrayObjectAdapter.get(i);
            if (!TextUtils.isEmpty(event.id) && TextUtils.equals(event.id, entity.id)) {
                targetItem = i;
                break;
            }
        }
        if (targetItem > 0) {
            checkedTargetPositonTab(targetItem);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserchangeEvent event) {
        // A user change rebuilds every tab and page from scratch.
        getData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GoCustomPlanEvent event) {
        // Index 1 is the fixed "定制方案" tab added in getData.
        checkedTargetPositonTab(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GoEvaEvent event) {

    }

    /**
     * 跳转到对应专题的tab
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GoSubjectEvent event) {
        // Uses the same id lookup as the category event; subject and category tabs both keep their
        // id in NavTitleBean.id.
        int targetItem = -1;
        for (int i = 0; i < mArrayObjectAdapter.size(); i++) {
            NavTitleBean entity = (NavTitleBean) mArrayObjectAdapter.get(i);
            if (!TextUtils.isEmpty(event.id) && TextUtils.equals(event.id, entity.id)) {
                targetItem = i;
                break;
            }
        }
        if (targetItem > 0) {
            checkedTargetPositonTab(targetItem);
        }
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // The flag comes from the boolean startSelf overload. After the check, any WelcomeActivity
        // is finished through the activity manager.
        boolean isShowNetError=getIntent().getBooleanExtra("isShowNetError",false);
        if (isShowNetError)
            showNoNetworkDialog();
        mActivityManager.finishActivityByClass(WelcomeActivity.class);
    }

    public CustomVerticalGridView getNavTabView() {
        return mNavTabGridView;
    }

    /**
     * Builds the tabs in a fixed order: home, custom plan, health plan, then either subject or
     * category tabs, then mall. Each tab add is paired with a page add so the positions stay aligned.
     */
    private void getData() {
        // Clears the selected mark on every visible row first, because onGlobalFocusChanged sets
        // it by hand and the rows are about to be replaced.
        if (mNavTabGridView != null && mNavTabGridView.getChildCount() > 0) {
            for (int i = 0; i < mNavTabGridView.getChildCount(); i++) {
                mNavTabGridView.getChildAt(i).setSelected(false);
            }
        }

        // Both adapters are cleared together. The fixed pages of type 12, 13 and 11 are added in
        // the same order as the home, custom plan and health plan titles.
        mArrayObjectAdapter.clear();
        viewPagerAdapter.clear();
        viewPagerAdapter.add(new FragmentTypeBean(12));
        viewPagerAdapter.add(new FragmentTypeBean(13));
        viewPagerAdapter.add(new FragmentTypeBean(11));
        mArrayObjectAdapter.add(new NavTitleBean("首页", R.drawable.standard_nav_home_selector));
        mArrayObjectAdapter.add(new NavTitleBean("定制方案", R.drawable.standard_nav_jkcp_selector));
        mArrayObjectAdapter.add(new NavTitleBean("健康方案", R.drawable.standard_nav_jkcp_selector));

        // concatArrayDelayError runs the subject request, then the category request, and holds
        // back any error until both have ended. Subject tabs are built when a response has a
        // non-empty subjectList, and category tabs only when it has none.
        Observable.concatArrayDelayError(SubjectApi.getSubjectClassify(mContext), HomeApi.getSportCategory(mContext))
                .subscribeOn(AndroidSchedulers.mainThread()).
                subscribe(new NetWorkObserver() {
            @Override
            public void onSusscess(JSONObject json) {
                super.onSusscess(json);
                String subjects = json.getString("subjectList");
                MLog.d("________" + subjects);
                String categoryList = json.getString("categoryList");

                if (!TextUtils.isEmpty(subjects)) {//运动专题
                    // Each subject adds a type-16 page and a tab carrying its subjectId, one pair
                    // at a time, so their indexes stay aligned.
                    List<SubjectBean> subjectList = JSONArray.parseArray(subjects, SubjectBean.class);
                    for (SubjectBean bean : subjectList) {
                        viewPagerAdapter.add(new FragmentTypeBean(16, bean.subjectId));
                        mArrayObjectAdapter.add(new NavTitleBean(bean.subjectName, R.drawable.standard_nav_zt_selector, bean.subjectId));
                    }
                } else {
                    if (!TextUtils.isEmpty(categoryList)) {//百姓健身
                        List<SportCategoryBean> datas = JSONArray.parseArray(categoryList, SportCategoryBean.class);
                        int index = 0;
                        for (SportCategoryBean bean : datas) {
                            // Wrapping before use keeps the index inside the five icons:
                            // categories 0 to 4 take icons 0 to 4, and category 5 takes icon 0
                            // again.
                            index = index % iconArray.length;
                            viewPagerAdapter.add(new FragmentTypeBean(14, bean.categoryId));
                            mArrayObjectAdapter.add(new NavTitleBean(bean.categoryName, iconArray[index], bean.categoryId));
                            index++;
                        }
                    }
                }
            }

            @Override
            public void onComplete() {
                // The mall page and tab are added only after the requests finish, so they land at
                // the last index. Then the list takes focus, and any requested start tab is
                // applied once.
                hideLoading();
                viewPagerAdapter.add(new FragmentTypeBean(15));
                mArrayObjectAdapter.add(new NavTitleBean("商城", R.drawable.standard_nav_sc_selector));
                mNavTabGridView.requestFocus();
                if (mPosition != 0) {
                    setCurrentItemPosition(mPosition);
                    mPosition = 0;
                }
            }

            @Override
            public void onFail(Throwable t, String message) {
                super.onFail(t, message);
                // A refused answer (NetWorkThrowable) is followed by onComplete; a failed request
                // ends the stream here, so the list is completed now.
                if (!(t instanceof NetWorkThrowable)) {
                    onComplete();
                }
                showNoNetworkDialog();
            }
        });

    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Does nothing when either view is null, which is the case for the first focus in the
        // window or when focus leaves it.
        if (newFocus == null || oldFocus == null) {
            return;
        }
        Log.e(TAG, "onGlobalFocusChanged newFocus: " + newFocus);
        Log.e(TAG, "onGlobalFocusChanged oldFocus: " + oldFocus);
        // Moving between two tab rows marks the new row as selected and clears the old one.
        if (newFocus.getId() == R.id.layout_title && oldFocus.getId() == R.id.layout_title) {
            lastSlectedTabView = oldFocus;
            newFocus.setSelected(true);
            oldFocus.setSelected(false);
        } else if (newFocus.getId() == R.id.layout_title && oldFocus.getId() != R.id.layout_title) {
            if (lastSlectedTabView != null)
                lastSlectedTabView.setSelected(false);
            newFocus.setSelected(true);
        } else if (newFocus.getId() != R.id.layout_title && oldFocus.getId() == R.id.layout_title) {
            lastSlectedTabView = oldFocus;
            lastSlectedTabView.setSelected(true);
        }
    }

    private void setCurrentItemPosition(int position) {
        if (mViewPager != null) {
            // Skips the move when that page is already shown. mCurrentPageIndex starts at 0, which
            // matches the pager's first page.
            if (position != mCurrentPageIndex) {
                mCurrentPageIndex = position;
                mViewPager.setCurrentItem(position);
            }
        }
    }

    /**
     * 选中指定的tab
     *
     * @param targetPosition 要选中的tab位置
     */
    private void checkedTargetPositonTab(final int targetPosition) {
        //设置当前tab的按钮
        int currentPosition = mNavTabGridView.getSelectedPosition();
        View currentView = mNavTabGridView.getChildAt(currentPosition);
        if (currentView != null) {
            currentView.setSelected(false);
        }
        // Scrolling first makes the target row get laid out, so that the delayed lookup below can
        // find it.
        mNavTabGridView.scrollToPosition(targetPosition);
        // The delay gives the scroll time to lay out the target row. If the row is still missing
        // after 200 ms (or there is none), the focus stays where it is.
        mNavTabGridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View targetView = mNavTabGridView.getLayoutManager().findViewByPosition(targetPosition);
                if (targetView != null) {
                    targetView.requestFocus();
                }
            }
        }, 200);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        mNavTabGridView
                .removeOnChildViewHolderSelectedListener(onChildViewHolderSelectedListener);
        getWindow().getDecorView().getViewTreeObserver()
                .removeOnGlobalFocusChangeListener(this);
        super.onDestroy();
        // After super.onDestroy, this sends a UserApi.appStart call with false and ignores its
        // failures through an empty onFail. It then reports the app exit to statistics.
        UserApi.appStart(getApplicationContext(), false).subscribe(new NetWorkObserver() {
            @Override
            public void onFail(Throwable t, String message) {

            }
        });
        StatisticsAgent.getInstance().getEvent().onExitApp(getApplicationContext());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d("mViewPagersss", "--->" + mViewPager.isFocusable());
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
                // Back while the list has focus: away from the first page it jumps to tab 0, and
                // on the first page it toggles the exit dialog, which is built once and reused.
                if (mNavTabGridView.hasFocus()) {
                    if (mCurrentPageIndex != 0) {
                        checkedTargetPositonTab(0);
                    } else {
                        if (homeExitAlertDialog == null) {
                            homeExitAlertDialog = new HomeExitAlertDialog(mContext);
                            homeExitAlertDialog.setOnAlertButtonClickListener(new OnAlertButtonClickListener() {
                                @Override
                                public void onExitClick() {
                                    exitApp();
                                }

                                @Override
                                public void onContinueClick() {

                                }
                            });
                        }
                        if (homeExitAlertDialog.isShowing()) {
                            homeExitAlertDialog.dismiss();
                        } else {
                            homeExitAlertDialog.show();
                        }
                    }
                    return true;
                } else {
                    // Back anywhere else returns focus to the tab list and consumes the key.
                    mNavTabGridView.requestFocus();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
