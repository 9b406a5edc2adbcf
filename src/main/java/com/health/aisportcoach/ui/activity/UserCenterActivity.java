/*
 * Shows the user centre screen: the profile header, VIP state, course history, and sport
 * statistics for a selectable period. fetchData sends three independent requests. The user-info
 * response updates and saves the shared GlobalUtils user record, then redraws the header through
 * setUserInfo. The course-history response fills the history grid or shows a placeholder.
 * getDataHistory loads statistics for the period held in exerciseRecordTime. Picking a tab in the
 * day/week/month/total row changes only that period and reloads only the statistics. Each EventBus
 * subscriber here, including the UserchangeEvent that logout posts, reloads the whole page through
 * fetchData.
 */
package com.health.aisportcoach.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.UserApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.BaseArrayBridgeAdapter;
import com.health.aisportcoach.base.BaseClickFocusLisenter;
import com.health.aisportcoach.base.BasePresenter;
import com.health.aisportcoach.base.BaseViewHolder;
import com.health.aisportcoach.event.ActitivationCodeSuccessEvent;
import com.health.aisportcoach.event.UnsignSuccessEvent;
import com.health.aisportcoach.event.UserchangeEvent;
import com.health.aisportcoach.event.VideoExitEvent;
import com.health.aisportcoach.event.VipPaySuccessEvent;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.bean.CourseInfoBean;
import com.health.aisportcoach.ui.bean.InitUserBean;
import com.health.aisportcoach.ui.bean.SportDataBean;
import com.health.aisportcoach.ui.bean.SportDataItemBean;
import com.health.aisportcoach.ui.presenter.TypeCoursePresenter;
import com.health.aisportcoach.util.DialogUtils;
import com.health.aisportcoach.util.DisplayUtils;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.aisportcoach.widgets.CustomHorizontalGridView;
import com.health.aisportcoach.widgets.FocusConstraintLayout;
import com.health.aisportcoach.widgets.FocusRelativeLayout;
import com.health.aisportcoach.widgets.InnerDividerItemDecoration;
import com.health.aisportcoach.widgets.drawables.RoundedFillDrawable;
import com.health.aisportcoach.widgets.flyco.RoundTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能描述： 我的页面
 */
public class UserCenterActivity extends BaseActivity {

    private ImageView mIvUserImage;
    private TextView mTvUserName;
    private ImageView mIvVipStatus;
    private CustomHorizontalGridView mChgHistory, mChgGroup, mChgData;
    private ConstraintLayout mCtlUserInfo;
    private BaseArrayBridgeAdapter<CourseInfoBean> historyAdapter;
    private BaseArrayBridgeAdapter<String> mGroupBridgeAdapter;
    private BaseArrayBridgeAdapter<SportDataItemBean> dataAdapter;
    private FocusRelativeLayout mFrlPayVip;
    private FocusConstraintLayout mFrlKefu;
    private ConstraintLayout mCtlChangeUser;
    private TextView mTvVipDuring;
    private ImageView mIvVip;
    private TextView mTvLogin;//去登录按钮
    /**
     * Period code sent to getSportsData. It starts as "1", and the tab row overwrites it with
     * position + 1, except that tab 0 is sent as "5".
     */
    private String exerciseRecordTime = "1";//运动数据的统计周期
    /**
     * Replaced on every statistics response. After a response it is never null, because an empty
     * or unparsable payload falls back to SportDataBean.creatEmptyInstanse().
     */
    private SportDataBean normalData;//当前统计周期的运动数据
    private RoundTextView mVNoHistory;
    private boolean hasQuestHaierInfo;

    //vip起止时间
    private String beginTime;
    /**
     * Only endTime is displayed, as the VIP expiry text. Both values stay null until the first
     * user-info response arrives.
     */
    private String endTime;
    //服务协议的签署状态
    private String agreementStatus;

    /**
     * Starts the screen from any context without extras; all data is loaded afterwards in
     * onCreated.
     */
    public static void startSelf(Context context) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user;
    }

    @Override
    protected void findViews() {
        mIvUserImage = (ImageView) findViewById(R.id.iv_user_image);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mIvVipStatus = (ImageView) findViewById(R.id.iv_vip_status);
        mFrlPayVip = (FocusRelativeLayout) findViewById(R.id.frl_pay_vip);
        mFrlKefu = (FocusConstraintLayout) findViewById(R.id.frl_kefu);
        mCtlChangeUser = (ConstraintLayout) findViewById(R.id.ctl_change_user);
        mCtlUserInfo = (ConstraintLayout) findViewById(R.id.ctl_user_info);
        mVNoHistory = (RoundTextView) findViewById(R.id.v_no_history);
        mChgHistory = (CustomHorizontalGridView) findViewById(R.id.chg_history);
        mChgGroup = (CustomHorizontalGridView) findViewById(R.id.chg_group);
        mChgData = (CustomHorizontalGridView) findViewById(R.id.chg_data);
        mTvVipDuring = (TextView) findViewById(R.id.tv_vip_during);
        mIvVip = (ImageView) findViewById(R.id.iv_vip);
        mTvLogin = (TextView) findViewById(R.id.tv_login);
    }

    /**
     * Each subscriber below runs on the main thread and only triggers a full reload, so the five
     * events share one refresh path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VideoExitEvent o) {
        fetchData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VipPaySuccessEvent o) {
        fetchData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ActitivationCodeSuccessEvent o) {
        fetchData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserchangeEvent o) {
        MLog.d(TAG, "onEventMainThread:UserchangeEvent------");
        fetchData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnsignSuccessEvent o) {
        fetchData();
    }

    /**
     * 获取我的页面数据
     */
    public void fetchData() {
        // The user-info callback never hides this indicator. The course-history and statistics
        // callbacks each call hideLoading on success and on failure, so it closes as soon as the
        // first of them finishes.
        showLoading();
        //获取我的页面接口
        UserApi.getUserInfo(mContext)
                .subscribe(new NetWorkObserver() {
                    @Override
                    public void onFail(Throwable t, String errorMsg) {
                        super.onFail(t, errorMsg);
                    }

                    @Override
                    public void onSusscess(JSONObject jsonObj) {
                        super.onSusscess(jsonObj);
                        MLog.d(TAG, "fetchData:userObj=" + jsonObj.toJSONString());
                        // The response is copied into the shared global record first, because
                        // setUserInfo reads from that record and not from the response object.
                        GlobalUtils.getUserInfo().userId = jsonObj.getString("userId");
                        GlobalUtils.getUserInfo().username = jsonObj.getString("username");
                        GlobalUtils.getUserInfo().userImageUrl = jsonObj.getString("avatar");
                        GlobalUtils.getUserInfo().userType = jsonObj.getString("userType");
                        GlobalUtils.getUserInfo().mobile = jsonObj.getString("mobile");
                        GlobalUtils.getUserInfo().vipStatus = jsonObj.getString("vipStatus");
                        //保存用户信息
                        GlobalUtils.saveUserInfo();
                        //vip起止时间
                        beginTime = jsonObj.getString("beginTime");
                        endTime = jsonObj.getString("endTime");
                        //服务协议的签署状态
                        agreementStatus = jsonObj.getString("agreementStatus");
                        // Must run after the assignments above, since it reads the saved global
                        // record and endTime.
                        setUserInfo();
                    }
                });

        //获取课程历史数据接口
        UserApi.getCourstHistoryData(mContext).subscribe(new NetWorkObserver() {
            @Override
            public void onSusscess(JSONObject o) {
                super.onSusscess(o);
                hideLoading();
                // historyRecordList holds a JSON array string. A missing or empty list shows the
                // placeholder instead of an empty grid.
                List<CourseInfoBean> courseDatas = JSON.parseArray(o.getString("historyRecordList"), CourseInfoBean.class);
                if (courseDatas == null || courseDatas.size() == 0) {
                    showNoCourseHistoryView();
                } else {
                    showCourseHistoryView();
                    // Replaces the adapter contents wholesale, so stale history from an earlier
                    // load does not remain.
                    historyAdapter.setNewData(courseDatas);
                }
            }

            @Override
            public void onFail(Throwable t, String errorMsg) {
                super.onFail(t, errorMsg);
                hideLoading();
            }
        });
        //向服务器请求历史数据
        getDataHistory();
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // The response handlers fill historyAdapter and dataAdapter, which are created further
        // down in this method.
        fetchData();
        historyAdapter = new BaseArrayBridgeAdapter<>(new ArrayList<>(), new TypeCoursePresenter());
        mChgHistory.setAdapter(historyAdapter);
        // Tab order matters: the selection listener turns position into the period code, so
        // reordering these labels changes the request sent.
        List<String> datas = new ArrayList<>();
        datas.add("日");
        datas.add("周");
        datas.add("月");
        datas.add("总");
        mGroupBridgeAdapter = new BaseArrayBridgeAdapter<>(datas, new BasePresenter<String>(R.layout.item_sport_data_group) {
            @Override
            public void convert(BaseViewHolder holder, String data, int position) {
                View convertView = holder.convertView;
                // Every tab gets a fixed 120 by 44 size, converted through DisplayUtils, so the
                // four tabs fill the row evenly.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DisplayUtils.getDimensionPxFromPxValue(120), DisplayUtils.getDimensionPxFromPxValue(44));
                holder.convertView.setLayoutParams(layoutParams);
                TextView textAnswer = (TextView) holder.getView(R.id.tv_answer);
                textAnswer.setText(data);
                convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The focused tab gets the yellow fill. The first tab rounds its left
                        // corners, the last uses a drawable resource, and the middle tabs are
                        // square, so together they form one pill shape.
                        if (hasFocus) {
                            convertView.setSelected(false);
                            if (position == 0) {
                                convertView.setBackground(new RoundedFillDrawable(dpx(22), dpx(22), dpx(0), dpx(0), ContextCompat.getColor(mContext, R.color.color_FFDE31)));
                            } else if (position == mGroupBridgeAdapter.getArrayAdapter().size() - 1) {
                                convertView.setBackgroundResource(R.drawable.standard_chg_group_right_item_bg);
                            } else {
                                convertView.setBackground(new RoundedFillDrawable(dpx(0), ContextCompat.getColor(mContext, R.color.color_FFDE31)));
                            }
                        } else {
                            // Losing focus: if focus has left the whole row, this tab is the last
                            // chosen one, so it is marked selected and painted half-white. If
                            // focus only moved to a sibling, it is cleared to transparent.
                            if (!mChgGroup.includeFocus()) {
                                convertView.setSelected(true);
                                if (position == 0) {
                                    convertView.setBackground(new RoundedFillDrawable(dpx(22), dpx(22), dpx(0), dpx(0), ContextCompat.getColor(mContext, R.color.white_50_percent)));
                                } else if (position == mGroupBridgeAdapter.getArrayAdapter().size() - 1) {
                                    convertView.setBackground(new RoundedFillDrawable(dpx(0), dpx(0), dpx(22), dpx(22), ContextCompat.getColor(mContext, R.color.white_50_percent)));
                                } else {
                                    convertView.setBackground(new RoundedFillDrawable(dpx(0), ContextCompat.getColor(mContext, R.color.white_50_percent)));
                                }
                            } else {
                                convertView.setSelected(false);
                                convertView.setBackground(new RoundedFillDrawable(dpx(22), ContextCompat.getColor(mContext, R.color.trans)));
                            }
                        }
                    }
                });
                // On first bind, tab 0 is marked selected with the half-white left-rounded fill
                // before any focus change happens.
                if (position == 0) {
                    convertView.setSelected(true);
                    convertView.setBackground(new RoundedFillDrawable(dpx(22), dpx(22), dpx(0), dpx(0), ContextCompat.getColor(mContext, R.color.white_50_percent)));
                }
            }
        });
        mChgGroup.setAdapter(mGroupBridgeAdapter);
        // Keeps the tab row from starting focused; initial focus is given to the pay-VIP entry
        // further down.
        mChgGroup.clearFocus();
        InnerDividerItemDecoration itemDecoration = new InnerDividerItemDecoration(mContext, LinearLayout.HORIZONTAL);
        itemDecoration.setDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.white_50_percent)));
        mChgGroup.addItemDecoration(itemDecoration);
        mChgGroup.setRowHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mChgGroup.setBackgroundResource(R.drawable.standard_chg_group_bg);
        // Scrolling is disabled because all four fixed-width tabs are laid out at once.
        mChgGroup.setScrollEnabled(false);
        mChgGroup.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subPosition) {
                // Worked example: selecting position 2 gives "3", and position 0 gives "1", which
                // is then replaced by "5".
                exerciseRecordTime = String.valueOf(position + 1);
                if ("1".equals(exerciseRecordTime)) {
                    exerciseRecordTime = "5";
                }
                // Shows the lighter loading indicator; getDataHistory hides it in both callbacks.
                showLoadingNoBg();
                getDataHistory();
            }
        });
        dataAdapter = new BaseArrayBridgeAdapter<>(new ArrayList<>(), new BasePresenter<SportDataItemBean>(R.layout.item_show_sport_data) {
            @Override
            public void convert(BaseViewHolder holder, SportDataItemBean data, int position) {
                // Each card is 350 wide and takes its background drawable from the item's resId,
                // so each statistic keeps its own artwork.
                holder.getView(R.id.ll_root).setLayoutParams(new ViewGroup.LayoutParams(dpx(350), ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.setText(R.id.tv_data_title, data.title);
                holder.setText(R.id.tv_data_content, data.content);
                holder.getView(R.id.ll_root).setBackgroundResource(data.resId);
            }
        });
        mChgData.setAdapter(dataAdapter);
        mChgData.setHorizontalSpacing(dpx(32));
        // The statistics grid is not focusable, so D-pad navigation passes over these display-only
        // cards.
        mChgData.setFocusable(false);

        // Draws the header from the previously saved global record, so it shows something before
        // the user-info response arrives.
        setUserInfo();
        mFrlPayVip.requestFocus();

        mFrlPayVip.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                AnalyticsUtil.addButtonClickEvent("btn_grzx_vip");
                VipActivity.startSelf(mContext);
            }
        });
        mFrlKefu.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                // Passes the agreement status from the latest user-info response; it is still null
                // if that response has not arrived.
                SettingActivity.startSelf(mContext, agreementStatus);
            }
        });
        mCtlChangeUser.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                DialogUtils.showChangeUserDialog(mContext);
            }
        });
        mTvLogin.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                LoginActivity.startSelf(mContext);
            }
        });
    }

    /**
     * 更新用户界面
     */
    private void setUserInfo() {
        //更新头像
        String userImageUrl = GlobalUtils.getUserInfo().userImageUrl;
        // The avatar is loaded only for a non-empty URL; otherwise the view keeps whatever image
        // it already shows.
        if (!TextUtils.isEmpty(userImageUrl)) {
            ImageLoadHelper.loadRoundImage(mIvUserImage, userImageUrl, 500);
        }

        // VIP styling comes from GlobalUtils.isVip(), so it follows the saved record rather than
        // this activity's fields.
        if (!GlobalUtils.isVip()) {
            mCtlUserInfo.setBackgroundResource(R.drawable.standard_bg_person_ordinary);
            mTvVipDuring.setText("开通会员尊享特权");
            mIvVipStatus.setImageResource(R.drawable.standard_icon_person_vip_none);
            mIvVip.setImageResource(R.drawable.standard_img_person_vip_kt);
        } else {
            mCtlUserInfo.setBackgroundResource(R.drawable.standard_bg_person_vip);
            mTvVipDuring.setText("会员到期日：" + endTime);
            mIvVipStatus.setImageResource(R.drawable.standard_icon_person_vip_have);
            mIvVip.setImageResource(R.drawable.standard_img_person_vip_xf);
        }

        String mobile = GlobalUtils.getUserInfo().mobile;
        // A non-empty mobile counts as logged in. The masking below keeps the first three
        // characters and everything from index 8 on, for example 13800001234 becomes 138*****234,
        // so it expects at least eight characters.
        if (!TextUtils.isEmpty(mobile)) {//手机号存在为已登录

            // 显示切换账号
            mCtlChangeUser.setVisibility(View.VISIBLE);
            //隐藏去登录按钮
            mTvLogin.setVisibility(View.GONE);
            //显示vip图标
            mIvVipStatus.setVisibility(View.VISIBLE);
            //更新手机号
            mTvUserName.setText("Hi，" + mobile.substring(0, 3) + "*****" + mobile.substring(8));
        } else {//手机号不存在为未登录
            // 隐藏切换账号
            mCtlChangeUser.setVisibility(View.GONE);
            //显示去登录按钮
            mTvLogin.setVisibility(View.VISIBLE);
            //隐藏vip图标
            mIvVipStatus.setVisibility(View.GONE);
            //更新用户名称
            mTvUserName.setText("Hi，游客");
        }
    }

    /**
     * Loads statistics for the period currently in exerciseRecordTime; both fetchData and a tab
     * selection call it.
     */
    private void getDataHistory() {
        UserApi.getSportsData(mContext, exerciseRecordTime).subscribe(new NetWorkObserver() {
            @Override
            public void onSusscess(JSONObject o) {
                // totalCourseData is a JSON object string. A missing or empty value leads to the
                // empty instance below, so setDataHistory always has data to render.
                String text = o.getString("totalCourseData");
                if (!TextUtils.isEmpty(text)) {
                    normalData = JSON.parseObject(text, SportDataBean.class);
                } else {
                    normalData = null;
                }
                if (normalData == null) {
                    normalData = SportDataBean.creatEmptyInstanse();
                }
                // Renders first and then hides the indicator, so the loading overlay covers the
                // swap of card contents.
                setDataHistory();
                hideLoading();
            }

            @Override
            public void onFail(Throwable t, String errorMsg) {
                super.onFail(t, errorMsg);
                hideLoading();
            }
        });
    }

    private void setDataHistory() {
        // Always builds exactly four cards in a fixed order: calories, sessions, minutes, peak
        // calories. Each title carries its unit.
        List<SportDataItemBean> datas = new ArrayList<>();
        datas.add(new SportDataItemBean("运动总消耗/千卡", normalData.sumConsumedKcal, R.drawable.bg_my_sportdate_allsport));
        datas.add(new SportDataItemBean("完成训练/次", normalData.moduleCount, R.drawable.bg_my_sportdate_train));
        datas.add(new SportDataItemBean("训练总时长/分钟", normalData.sumQuantity, R.drawable.bg_my_sportdate_time));
        datas.add(new SportDataItemBean("单次最高消耗/千卡", normalData.maxConsumer, R.drawable.bg_my_sportdate_simplesport));
        dataAdapter.setNewData(datas);
        // Clears focus so the refreshed, non-focusable grid does not keep or take focus after the
        // adapter swap.
        mChgData.clearFocus();
    }


    /**
     * 切换用户
     */
    public void logout() {
        // Asks the server for a fresh user id and overwrites only userId, avatar, registerId and
        // userType, leaving mobile and username as they were. It then saves the record and posts
        // UserchangeEvent, which this screen's subscriber turns into a reload.
        UserApi.initUserId(mContext).subscribe(new NetWorkObserver() {
            @Override
            public void onSusscess(JSONObject jsonObj) {
                super.onSusscess(jsonObj);
                InitUserBean bean = jsonObj.toJavaObject(InitUserBean.class);
                GlobalUtils.getUserInfo().userId = bean.userId;
                GlobalUtils.getUserInfo().userImageUrl = bean.avatar;
                GlobalUtils.getUserInfo().registerId = bean.registerId;
                GlobalUtils.getUserInfo().userType = bean.userType;
                //保存用户信息到本地
                GlobalUtils.saveUserInfo();
                EventBus.getDefault().post(new UserchangeEvent());
            }

            @Override
            public void onFail(Throwable t, String errorMsg) {
                super.onFail(t, errorMsg);
            }
        });
    }

    /**
     * The placeholder is made INVISIBLE, so it keeps its layout space while the grid is shown.
     */
    private void showCourseHistoryView() {
        mVNoHistory.setVisibility(View.INVISIBLE);
        mChgHistory.setVisibility(View.VISIBLE);
    }

    private void showNoCourseHistoryView() {
        mVNoHistory.setVisibility(View.VISIBLE);
        // The grid is set to GONE, so it takes no space while the placeholder is shown.
        mChgHistory.setVisibility(View.GONE);
    }
}
