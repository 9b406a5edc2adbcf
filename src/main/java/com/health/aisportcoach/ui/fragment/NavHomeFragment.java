/*
 * Builds the home screen: a banner carousel with a radio-button indicator, plus card views for
 * sports data, two operation slots, VIP, user, custom plan and mall. HealthDataHelper hands local
 * and network copies of the index payload to OnDataListener, and each copy goes through
 * setJsonObjectData, which rebinds the banner and every card. Only a network copy writes the
 * returned user fields into GlobalUtils. The custom plan list is fetched separately, at view
 * creation and on user, activation and plan-state events, and the plan card's click reads it.
 * onResume starts the banner ticker and the index load; onPause and onDestroy stop the ticker.
 */
package com.health.aisportcoach.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.CourseApi;
import com.health.aisportcoach.base.BaseFragment;
import com.health.aisportcoach.event.ActitivationCodeSuccessEvent;
import com.health.aisportcoach.event.GoCustomPlanEvent;
import com.health.aisportcoach.event.GoMallEvent;
import com.health.aisportcoach.event.PlanStateChangedEvent;
import com.health.aisportcoach.event.UserchangeEvent;
import com.health.aisportcoach.event.VideoExitEvent;
import com.health.aisportcoach.event.VipPaySuccessEvent;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.activity.BrowserActivity;
import com.health.aisportcoach.ui.activity.CustomPlanDetailActivity;
import com.health.aisportcoach.ui.activity.EvaQustionsActivity;
import com.health.aisportcoach.ui.activity.LoginActivity;
import com.health.aisportcoach.ui.activity.MainActivity;
import com.health.aisportcoach.ui.activity.NormalPlanDetailActivity;
import com.health.aisportcoach.ui.activity.SubjectDetailActivity;
import com.health.aisportcoach.ui.activity.UserCenterActivity;
import com.health.aisportcoach.ui.activity.VipActivity;
import com.health.aisportcoach.ui.activity.challenge.ChallengeHomeActivity;
import com.health.aisportcoach.ui.activity.speedchallenge.SpeedChallengeHomeActivity;
import com.health.aisportcoach.ui.adapter.BanerPageAdapter;
import com.health.aisportcoach.ui.bean.BannerInfoBean;
import com.health.aisportcoach.ui.bean.CustomPlanBean;
import com.health.aisportcoach.ui.bean.IndexDataBean;
import com.health.aisportcoach.ui.bean.OperationBean;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.cache.HealthDataHelper;
import com.health.aisportcoach.util.cache.OnDataListener;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.aisportcoach.widgets.FocusConstraintLayout;
import com.health.aisportcoach.widgets.HomeCardItemView;
import com.health.aisportcoach.widgets.TabViewPager;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页Fragment
 */

public class NavHomeFragment extends BaseFragment {
    private static final String TAG = "NavHomeFragment";

    private TabViewPager mBannerViewpager;//自定义的轮播图
    private HomeCardItemView mHcivSportData;//运动数据
    private HomeCardItemView mHcivOperaciones6;//运营位1(6)
    private HomeCardItemView mHcivVip;//Vip
    private HomeCardItemView mHcivUser;//用户
    private HomeCardItemView mHcivEva;//评估
    private HomeCardItemView mHcivOperaciones7;//运营位2(7)
    private HomeCardItemView mHcivCentro;//商城
    private FocusConstraintLayout mRtlSportData;//焦点边框
    public ProgressBar mPbLoading;//加载进度
    private HealthDataHelper mHealthDataHelper;//缓存数据

    private BanerPageAdapter banerPageAdapter;//轮播图适配器
    /**
     * Only MySimpleOnPageChangeListener writes this, so it follows both manual swipes and ticker
     * moves; the ticker computes the next page from it.
     */
    private int currentBannerPosition = 0;//轮播图当前选中的位置
    /**
     * Null until the first start. It is disposed by stopBannerTicker, or by the ticker itself when
     * there is at most one page; startBannerAutoChange checks it so that only one ticker runs at a
     * time.
     */
    private Disposable bannerTicker;//轮播图自动切换任务
    /**
     * Latest payload from HealthDataHelper; the card setters dereference it, so they run only
     * after setJsonObjectData has stored a non-null value.
     */
    private JSONObject indexDataObj;//首页数据
    private RadioGroup bannerRg;//指示器
    /**
     * Null until the first successful fetch, and replaced on every success with the first type "1"
     * entry removed; the plan card click uses element 0.
     */
    private List<CustomPlanBean> planBeans;//定制方案服务端的数据
    private MySimpleOnPageChangeListener mySimpleOnPageChangeListener;//监听

    /**
     * Attaches an empty argument Bundle; nothing in this fragment reads arguments.
     */
    public static NavHomeFragment newInstance() {
        Bundle args = new Bundle();
        NavHomeFragment fragment = new NavHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nav_home;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    /**
     * Handlers run on the UI thread under ThreadMode.MAIN. A video exit refreshes only the index
     * data, not the plan list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VideoExitEvent data) {
        mHealthDataHelper.upDateInfo();
    }
    /**
     * A user change refreshes both the index data and the custom plan list.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserchangeEvent data) {
        mHealthDataHelper.upDateInfo();
        getCustompPlanInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VipPaySuccessEvent data) {
        mHealthDataHelper.upDateInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ActitivationCodeSuccessEvent data) {
        // Activation success refreshes the index data and the plan list, like a user change.
        mHealthDataHelper.upDateInfo();
        getCustompPlanInfo();
    }

    /**
     * A plan state change refetches only the plan list, which the plan card reads when clicked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PlanStateChangedEvent data) {
        getCustompPlanInfo();
    }
    /**
     * Fills planBeans from courseInfoList, then removes only the first entry whose type is "1".
     * For example, types [1, 2, 1] become [2, 1]. The return right after remove ends the loop, so
     * the index shift caused by the removal is never reached.
     */
    private void getCustompPlanInfo(){
        CourseApi.customCoursePlan(mContext).subscribe(new NetWorkObserver() {
            @Override
            public void onSusscess(JSONObject jsonObject) {
                // Assigned before the empty check, so a missing or empty list replaces any earlier
                // list, and the plan card click then does nothing.
                planBeans = JSON.parseArray(jsonObject.getString("courseInfoList"),CustomPlanBean.class);
                if (planBeans==null||planBeans.isEmpty())return;
                //移除第一个类型为"1"的方案
                for (int i = 0; i < planBeans.size(); i++) {
                    if ("1".equals(planBeans.get(i).type)){
                        planBeans.remove(i);
                        return;
                    }
                }
            }

            @Override
            public void onFail(Throwable e, String content) {
                super.onFail(e, content);
            }
        });
    }
    /**
     * Reloads only the index data through the helper; the plan list is left as is.
     */
    @Override
    public void upDatePage() {
        super.upDatePage();
        mHealthDataHelper.upDateInfo();
    }

    /**
     * Dereferences the view fields, so findViews must already have set them.
     */
    @Override
    protected void onViewCreateFinish() {
        //实例化缓存数据
        mHealthDataHelper = new HealthDataHelper(mContext);
        //设置viewpager的缓存长度
        mBannerViewpager.setOffscreenPageLimit(1);
        //设置适配器
        banerPageAdapter = new BanerPageAdapter(mContext, new ArrayList<BannerInfoBean>());
        // Starts with an empty list so the ViewPager has an adapter before any data arrives;
        // addBannerItem and addDefaultBannerItem later swap the data in.
        mBannerViewpager.setAdapter(banerPageAdapter);
        // Only a MainActivity host supplies the nav tab view used as the left focus exit; other
        // hosts skip this.
        if (getActivity() instanceof MainActivity) {
            mBannerViewpager.setLeftOutFocusView(((MainActivity) getActivity()).getNavTabView());
        }

        mySimpleOnPageChangeListener = new MySimpleOnPageChangeListener();
        mBannerViewpager.addOnPageChangeListener(mySimpleOnPageChangeListener);

        // Local data passes false and network data passes true, so only the network copy
        // overwrites the global user info.
        mHealthDataHelper.setOnDataListener(new OnDataListener() {
            @Override
            public void onLocalData(JSONObject jsonObject) {
                setJsonObjectData(jsonObject, false);
            }

            @Override
            public void onNetData(JSONObject jsonObject) {
                setJsonObjectData(jsonObject, true);
            }

            @Override
            public void onLoading() {
                showLoading();
            }

            @Override
            public void onLoadingDone() {
                hideLoading();
            }
        });
        // The plan list is fetched once here; after that it is refetched only by the event
        // handlers above.
        getCustompPlanInfo();
    }

    @Override
    public void findViews() {
        // Every setter and onViewCreateFinish dereferences these fields, so this lookup has to
        // come first.
        mPbLoading = mRootView.findViewById(R.id.pb_loading);
        bannerRg = mRootView.findViewById(R.id.banner_indicator);
        mHcivSportData = mRootView.findViewById(R.id.hciv_sport_data);
        mHcivOperaciones6 = mRootView.findViewById(R.id.hciv_operaciones_6);
        mHcivCentro = mRootView.findViewById(R.id.hciv_centro);
        mHcivUser = mRootView.findViewById(R.id.hciv_user);
        mHcivVip = mRootView.findViewById(R.id.hciv_vip);
        mHcivOperaciones7 = mRootView.findViewById(R.id.hciv_operaciones_7);
        mHcivEva = mRootView.findViewById(R.id.hciv_eva);
        mBannerViewpager = mRootView.findViewById(R.id.banner_viewpager);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the ticker here keeps the carousel from advancing while the page is not
        // resumed; onResume starts it again.
        stopBannerTicker();
        AnalyticsUtil.addPageVisitEvent("NavHomeFragment", eventParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(getClass().getSimpleName() + "_onResume:");
        // Does nothing if a ticker is still active.
        startBannerAutoChange();
        String api = "v3/ai/sports/coach/index/load.do";//API
        // Asks the helper to resume loading the index endpoint on every resume, with an empty
        // parameter map.
        mHealthDataHelper.resumeData(api, new HashMap<String, Object>(), api);
    }

    /**
     * 处理并更新首页数据
     *
     * @param jsonObject      首页数据
     * @param isPriorityNSync 是否通过网络更新数据
     */
    private void setJsonObjectData(JSONObject jsonObject, boolean isPriorityNSync) {
        // Stored before the null check, so a null payload clears the field, and the method returns
        // before any card setter can dereference it.
        indexDataObj = jsonObject;
        if (indexDataObj == null) return;
        //Banner标识
        List<BannerInfoBean> bannerInfoBeanList = JSON.parseArray(
                jsonObject.getString("indexBannerList"), BannerInfoBean.class);
        // A non-empty banner list replaces the pages and indicator; a missing or empty list clears
        // both.
        if (bannerInfoBeanList != null && bannerInfoBeanList.size() > 0) {
            addBannerItem(bannerInfoBeanList);
        } else {
            addDefaultBannerItem();
        }
        // The ticker disposes itself when there are one or fewer pages, so it is restarted after
        // each rebind in case the new list has more pages.
        startBannerAutoChange();
        //如果是通过后台返回的数据
        if (isPriorityNSync) {
            // Only a network payload reaches here, and it is expected to carry userInfo.
            JSONObject userObject = jsonObject.getJSONObject("userInfo");
            GlobalUtils.getUserInfo().userId = userObject.getString("userId");
            GlobalUtils.getUserInfo().username = userObject.getString("username");
            GlobalUtils.getUserInfo().userImageUrl = userObject.getString("avatar");
            GlobalUtils.getUserInfo().userType = userObject.getString("userType");
            GlobalUtils.getUserInfo().mobile = userObject.getString("mobile");
            GlobalUtils.getUserInfo().vipStatus = userObject.getString("vipStatus");
            // Persists the updated fields. setUserData and setVipData run later in this method and
            // read GlobalUtils, so they already show these values.
            GlobalUtils.saveUserInfo();
        }
        //运动数据
        setSportsData();
        //运营位1（6）
        setOperaciones6();
        //运营位2(7)
        setOperaciones7();
        //商城
        setCentroData();
        //评估模块
        setEvaData();
        //用户信息
        setUserData();
        //Vip
        setVipData();
    }

    /**
     * 处理并更新“运动数据”
     */
    private void setSportsData() {
        // The click listener is set before the data check, so the card stays clickable even when
        // userExerciseData is absent.
        mHcivSportData.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.addButtonClickEvent("btn_sy_data");
                UserCenterActivity.startSelf(mContext);
            }
        });
        // A missing userExerciseData leaves the card's earlier content in place.
        if (indexDataObj.getJSONObject("userExerciseData") == null) return;
        IndexDataBean dataBean = indexDataObj.getJSONObject("userExerciseData").toJavaObject(IndexDataBean.class);
        mHcivSportData.setContentResId(R.layout.layout_home_sport_data);
        TextView mTvTimes = (TextView) mHcivSportData.getView(R.id.tv_times);
        TextView mTvLength = (TextView) mHcivSportData.getView(R.id.tv_length);
        TextView mTvHeat = (TextView) mHcivSportData.getView(R.id.tv_heat);
        mTvTimes.setText((dataBean.moduleCount));
        mTvLength.setText(dataBean.sumQuantity);
        mTvHeat.setText((dataBean.sumConsumedKcal));

    }

    /**
     * 处理并更新“运营位1（6）”
     */
    private void setOperaciones6() {
        // Both operationInfo and sixPositionContent must be present; otherwise the slot keeps its
        // previous image and click listener.
        if (indexDataObj.getJSONObject("operationInfo") == null) return;
        JSONObject itemData = indexDataObj.getJSONObject("operationInfo").getJSONObject("sixPositionContent");
        if (itemData == null) return;
        OperationBean operationBean = itemData.toJavaObject(OperationBean.class);
        ImageView icon = (ImageView) mHcivOperaciones6.getView(R.id.riv_bg_image);
        // With an empty operationUrl no image is loaded and the view keeps what it showed before.
        if (!TextUtils.isEmpty(operationBean.operationUrl)) {
            ImageLoadHelper.loadRoundImage(icon, operationBean.operationUrl, dpx(8));
        }
        // The listener captures this payload's operationBean, so clicks use these values until the
        // next rebind replaces the listener.
        mHcivOperaciones6.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String linkValue = operationBean.linkValue;
                Map<String, String> eventParams = new HashMap<>();
                eventParams.put("businessType", operationBean.linkType);
                // linkType selects the target: "1" custom plan, "2" single course, "3" H5 page,
                // "4" course center, "5" challenge center, "6" speed challenge. Any other value
                // navigates nowhere but still logs the click.
                switch (operationBean.linkType) {
                    case "1"://定制方案
                        // Posts an event instead of starting an activity, and linkValue is
                        // forwarded unparsed.
                        EventBus.getDefault().post(new GoCustomPlanEvent(linkValue));//切换页入口
                        break;
                    case "2"://单个普通课程
                        // Expects "first/second". For example, "12/345" opens course "345" with
                        // "12" as the third argument. With fewer than two segments nothing opens,
                        // but the click is still logged.
                        if (!TextUtils.isEmpty(linkValue) && linkValue.split("/").length > 1) {
                            String courseId = linkValue.split("/")[1];
                            eventParams.put("courseId", courseId);
                            NormalPlanDetailActivity.startSelf(mContext, courseId, linkValue.split("/")[0]);
                        }
                        break;
                    case "3"://内嵌H5
                        // The H5 address is logged and opened exactly as received.
                        eventParams.put("h5Url", linkValue);
                        BrowserActivity.startSelf(mContext, linkValue);
                        break;
                    case "4"://普通课程中心
                        // Expects "subject/subSubject". For example, "7/21" opens subject "7" with
                        // sub-subject "21"; a single segment opens nothing.
                        if (!TextUtils.isEmpty(linkValue) && linkValue.split("/").length > 1) {
                            String subjectId = linkValue.split("/")[0];
                            String subSubjectId = linkValue.split("/")[1];
                            eventParams.put("subjectId", subjectId);
                            eventParams.put("subsubjectId", subSubjectId);
                            SubjectDetailActivity.startSelf(mContext, subjectId, subSubjectId);
                        }
                        break;
                    case "5"://闯关中心
                        ChallengeHomeActivity.startSelf(mContext);
                        break;
                    case "6"://极速挑战
                        SpeedChallengeHomeActivity.startSelf(mContext);
                        break;
                }
                // Logged after the switch for every linkType, including values that navigate
                // nowhere.
                AnalyticsUtil.addButtonClickEvent("btn_sy_opra_6", eventParams);
            }
        });
    }

    /**
     * 处理并更新“运营位2（7）”
     */
    private void setOperaciones7() {
        // Uses the same linkType routing as setOperaciones6, but reads sevenPositionContent and
        // logs btn_sy_opra_7. A change to the linkType table has to be made in both switches.
        if (indexDataObj.getJSONObject("operationInfo") == null) return;
        JSONObject itemData = indexDataObj.getJSONObject("operationInfo").getJSONObject("sevenPositionContent");
        if (itemData == null) return;
        OperationBean operationBean = itemData.toJavaObject(OperationBean.class);
        ImageView icon = (ImageView) mHcivOperaciones7.getView(R.id.riv_bg_image);
        if (!TextUtils.isEmpty(operationBean.operationUrl)) {
            ImageLoadHelper.loadRoundImage(icon, operationBean.operationUrl, dpx(8));
        }
        mHcivOperaciones7.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String linkValue = operationBean.linkValue;
                Map<String, String> eventParams = new HashMap<>();
                eventParams.put("businessType", operationBean.linkType);
                switch (operationBean.linkType) {
                    case "1"://定制方案
                        EventBus.getDefault().post(new GoCustomPlanEvent(linkValue));//切换页入口
                        break;
                    case "2"://单个普通课程
                        if (!TextUtils.isEmpty(linkValue) && linkValue.split("/").length > 1) {
                            String courseId = linkValue.split("/")[1];
                            eventParams.put("courseId", courseId);
                            NormalPlanDetailActivity.startSelf(mContext, courseId, linkValue.split("/")[0]);
                        }
                        break;
                    case "3"://内嵌H5
                        eventParams.put("h5Url", linkValue);
                        BrowserActivity.startSelf(mContext, linkValue);
                        break;
                    case "4"://普通课程中心
                        if (!TextUtils.isEmpty(linkValue) && linkValue.split("/").length > 1) {
                            String subjectId = linkValue.split("/")[0];
                            String subSubjectId = linkValue.split("/")[1];
                            eventParams.put("subjectId", subjectId);
                            eventParams.put("subsubjectId", subSubjectId);
                            SubjectDetailActivity.startSelf(mContext, subjectId, subSubjectId);
                        }
                        break;
                    case "5"://闯关中心
                        ChallengeHomeActivity.startSelf(mContext);
                        break;
                    case "6"://极速挑战
                        SpeedChallengeHomeActivity.startSelf(mContext);
                        break;
                }
                AnalyticsUtil.addButtonClickEvent("btn_sy_opra_7", eventParams);
            }
        });
    }

    /**
     * 处理并更新“Vip”
     */
    private void setVipData() {
        // The background is chosen on every rebind from GlobalUtils.isVip(), which a network
        // payload has just updated through vipStatus.
        ImageView mRivVipBg = (ImageView) mHcivVip.getView(R.id.riv_bg_image);
        if (GlobalUtils.isVip()) {
            mRivVipBg.setImageResource(R.drawable.standard_img_home_vip_xf);
        } else {
            mRivVipBg.setImageResource(R.drawable.standard_img_home_vip_kt);
        }
        mHcivVip.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.addButtonClickEvent("btn_sy_vip");
                VipActivity.startSelf(mContext);
            }
        });
    }

    /**
     * 处理并更新“用户信息”
     */
    private void setUserData() {
        // Content and click listener are set again on every rebind; the avatar loads only when a
        // URL is stored.
        mHcivUser.setContentResId(R.layout.layout_home_user);
        mHcivUser.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.addButtonClickEvent("btn_sy_usercenter");
                UserCenterActivity.startSelf(mContext);
            }
        });
        ImageView mCivImage = (ImageView) mHcivUser.getView(R.id.iv_user_image);
        TextView mTvName = (TextView) mHcivUser.findViewById(R.id.tv_user_name);
        if (!TextUtils.isEmpty(GlobalUtils.getUserInfo().userImageUrl)) {
            ImageLoadHelper.loadImage(mCivImage, GlobalUtils.getUserInfo().userImageUrl);
        }
        // The mobile number is masked by keeping the first three characters and everything from
        // index 8 on. For example, "13812345678" becomes "Hi，138*****678". An empty number shows
        // the guest greeting.
        String phone = GlobalUtils.getUserInfo().mobile;
        if (!TextUtils.isEmpty(phone)) {
            mTvName.setText("Hi，" + phone.substring(0, 3) + "*****" + phone.substring(8));
        } else {
            mTvName.setText("Hi，游客");
        }

    }

    /**
     * 处理并更新“商城”
     */
    private void setCentroData() {
        // Fixed icon and label with nothing from indexDataObj; a click posts GoMallEvent and
        // starts no activity here.
        mHcivCentro.setContentResId(R.layout.layout_home_centro);
        ImageView mIvImage = (ImageView) mHcivCentro.getView(R.id.iv_image);
        TextView mTvName = (TextView) mHcivCentro.getView(R.id.tv_name);
        mIvImage.setImageResource(R.drawable.standard_icon_home_mall);
        mTvName.setText("商城");
        mHcivCentro.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.addButtonClickEvent("btn_sy_mall");
                //切换至商城
                EventBus.getDefault().post(new GoMallEvent());
            }
        });
    }

    /**
     * 处理并更新“闯关中心”
     */
    private void setChellengeData() {
        // Loads a local drawable into the mall card's riv_bg_image and routes its click to
        // ChallengeHomeActivity.
        ImageView iv = (ImageView) mHcivCentro.getView(R.id.riv_bg_image);
        ImageLoadHelper.loadRoundImage(iv, Integer.valueOf(R.drawable.img_home_ai), dpx(8));
        mHcivCentro.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtil.addButtonClickEvent("btn_sy_chall");
                ChallengeHomeActivity.startSelf(mContext);
            }
        });
    }

    /**
     * 处理并更新“评估模块”
     */
    private void setEvaData() {
        // Reuses the mall card layout with its own icon and label.
        mHcivEva.setContentResId(R.layout.layout_home_centro);
        ImageView mIvImage = (ImageView) mHcivEva.getView(R.id.iv_image);
        TextView mTvName = (TextView) mHcivEva.getView(R.id.tv_name);
        mIvImage.setImageResource(R.drawable.standard_icon_home_jkcp);
        mTvName.setText("定制方案");
        mHcivEva.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until a non-empty plan list has loaded.
                if (planBeans == null || planBeans.size() <= 0) return;
                CustomPlanBean bean = planBeans.get(0);
                String planStr = JSON.toJSONString(bean);
                // Status "0" leads to the questionnaire when a mobile number is bound and to login
                // otherwise; any other status opens the plan detail by courseId. The whole bean is
                // passed to the next screen as a JSON string.
                if ("0".equals(bean.courseStatus)) {
                    if (GlobalUtils.hasMobile()) {
                        EvaQustionsActivity.startSelf(getContext(), planStr);
                    } else {
                        LoginActivity.startSelf(mContext);
                    }
                } else {
                    CustomPlanDetailActivity.startSelf(mContext, bean.courseId, planStr);
                }
            }
        });
    }

    /**
     * Replaces the pages and rebuilds the indicator. Radio buttons are added only when there are
     * two or more banners, one per banner; for example, 3 banners give 3 buttons with the first
     * checked.
     */
    private void addBannerItem(List<BannerInfoBean> bannerInfoBeanList) {
        banerPageAdapter.setNewData(bannerInfoBeanList);
        bannerRg.removeAllViews();
        if (bannerInfoBeanList.size() > 1) {
            for (int index = 0; index < bannerInfoBeanList.size(); index++) {
                View.inflate(mContext, R.layout.item_banner_indicator, bannerRg);
                if (index == 0) {
                    // Checked right after the first button is inflated, so the first banner is
                    // marked before the rest are added.
                    RadioButton firstRadioButton = (RadioButton) bannerRg.getChildAt(0);
                    firstRadioButton.setChecked(true);
                }
            }
        }
    }

    /**
     * Empties both the pages and the indicator.
     */
    private void addDefaultBannerItem() {
        //不使用默认图显示，清空轮播图
        banerPageAdapter.setNewData(new ArrayList<BannerInfoBean>());
        bannerRg.removeAllViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the helper's pending loading, then stops the ticker and detaches the page
        // listener set in onViewCreateFinish.
        mHealthDataHelper.cancelData();
        stopBannerTicker();
        if (mySimpleOnPageChangeListener != null) {
            mBannerViewpager.removeOnPageChangeListener(mySimpleOnPageChangeListener);
            mySimpleOnPageChangeListener = null;
        }
    }

    /**
     * Keeps the indicator in step with the current page. getChildAt returns null when no indicator
     * exists, which is the case for a single banner, hence the null check.
     */
    class MySimpleOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            RadioButton radioButton = (RadioButton) bannerRg.getChildAt(position);
            currentBannerPosition = position;
            if (radioButton != null) {
                radioButton.setChecked(true);
            }
        }
    }

    /**
     * 开启轮播图自动切换
     */
    private void startBannerAutoChange() {
        // Returning early prevents a second interval from running alongside the first.
        if (bannerTicker != null && !bannerTicker.isDisposed()) {
            //如果当前自动切换任务已经开启了，就不重复开启自动切换
            return;
        }
        long firstDelay = 3;
        long period = 3;
        // First tick after 3 seconds, then one every 3 seconds; observeOn moves each tick to the
        // UI thread, where setCurrentItem must run.
        bannerTicker = Flowable.interval(firstDelay, period, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        //当前viewpager被焦点定位，不需要自动切换页面
                        if (mBannerViewpager.hasFocus()) return;
                        if (banerPageAdapter.getCount() > 1) {
                            // Wraps to the first page. For example, with 3 pages and current
                            // position 2, (2 + 1) % 3 = 0.
                            int position = (currentBannerPosition + 1) % banerPageAdapter.getCount();
                            mBannerViewpager.setCurrentItem(position, true);
                        } else {
                            // With zero or one page the ticker stops itself; the next
                            // setJsonObjectData or onResume starts a new one.
                            if (bannerTicker != null && !bannerTicker.isDisposed()) {
                                bannerTicker.dispose();
                            }
                        }
                    }
                });
    }

    /**
     * 停止轮播图自动切换
     */
    private void stopBannerTicker() {
        // Safe to call repeatedly, because a ticker that is null or already disposed is skipped.
        if (bannerTicker != null && !bannerTicker.isDisposed()) {
            bannerTicker.dispose();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Inside MainActivity, back moves focus to the nav tab view and returns true. Under any
        // other host it returns false and does nothing.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getNavTabView().requestFocus();
            return true;
        }
        return false;
    }
}
