/*
 * Holds static helpers that either open the right sport video player for a module type or build
 * and show one of four styled dialogs. toSport picks an activity from the outer module type, the
 * replay and debug flags, the low-match channel flag in GlobalUtils and, for type "2", the module
 * type parsed from the sport JSON. Each dialog helper follows the same order: create a Dialog with
 * the shared style, inflate its layout, wire its buttons, set the window size through
 * DisplayUtils, then show it and return it. Button actions reach back into the calling activity
 * only when the Context is of the expected activity class.
 */
package com.health.aisportcoach.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.BaseClickFocusLisenter;
import com.health.aisportcoach.event.GoMallEvent;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.activity.ContactKefuActivity;
import com.health.aisportcoach.ui.activity.LoginActivity;
import com.health.aisportcoach.ui.activity.UserCenterActivity;
import com.health.aisportcoach.ui.activity.dance.DanceVideoPlayActivity;
import com.health.aisportcoach.ui.activity.rhythmmaster.LDVideoByPoseActivity;
import com.health.aisportcoach.ui.activity.videoplay.DebrsiVideoActivity;
import com.health.aisportcoach.ui.activity.videoplay.DebrsiVideoByPoseActivity;
import com.health.aisportcoach.ui.activity.videoplay.DebrsiVideoByPoseForZhActivity;
import com.health.aisportcoach.ui.activity.videoplay.DebrsiVideoByPoseLowActivity;
import com.health.aisportcoach.ui.activity.videoplay.GroupVideoActivity;
import com.health.aisportcoach.ui.activity.videoplay.GroupVideoByPoseActivity;
import com.health.aisportcoach.ui.activity.videoplay.GroupVideoByPoseLowActivity;
import com.health.aisportcoach.ui.bean.speedchallenge.SpeedChallengeAchievementDetailBean;
import com.health.aisportcoach.widgets.BlurTextView;
import com.health.aisportcoach.widgets.DialogAchievementItemView;
import com.health.videoplay.ui.bean.SportExecuteModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DialogUtils {
    /**
     * Shorthand that passes an empty skinName; only module types "4" and "5" forward it, so the
     * other routes behave the same either way.
     */
    public static void toSport(String moduleType, String actionList, boolean debug,
                               Context context, String sportsBeanStr, String matchParam, int needScanType, boolean useReplayProcess) {
        toSport(moduleType, actionList, debug, context, sportsBeanStr, matchParam, needScanType, useReplayProcess, "");
    }

    /**
     * Dispatches on the string moduleType; "1" to "5" are matched, and any other value, null
     * included, starts nothing because equals is called on the literal.
     */
    public static void toSport(String moduleType, String actionList, boolean debug,
                               Context context, String sportsBeanStr, String matchParam, int needScanType, boolean useReplayProcess, String skinName) {
        if ("1".equals(moduleType)) {
            // The pose-based replay players are used only when both useReplayProcess and debug are
            // true; if either is false, the plain group player opens.
            if (useReplayProcess && debug) {
                if (GlobalUtils.isLowMatchChannel()) {
                    // Only the low-match channel variant receives matchParam and needScanType; no
                    // other route reads them.
                    GroupVideoByPoseLowActivity.startSelf(context, sportsBeanStr, 0, matchParam, needScanType);
                } else {
                    GroupVideoByPoseActivity.startSelf(context, sportsBeanStr, 0);
                }
            } else {
                GroupVideoActivity.startSelf(context, sportsBeanStr, 0);
            }
        } else if ("2".equals(moduleType)) {
            if (useReplayProcess && debug) {
                if (GlobalUtils.isLowMatchChannel()) {
                    // On a low-match channel the sport JSON is parsed to read its own moduleType;
                    // only inner types other than "3" start the low-end player here.
                    SportExecuteModel sportExecuteModel = JSON.parseObject(sportsBeanStr, SportExecuteModel.class);
                    if (!"3".equals(sportExecuteModel.moduleType)) {
                        DebrsiVideoByPoseLowActivity.startSelf(context, sportsBeanStr, 0);
                    }
                } else {
                    SportExecuteModel sportExecuteModel = JSON.parseObject(sportsBeanStr, SportExecuteModel.class);
                    // On other channels an inner moduleType of "3" selects the ForZh pose player,
                    // and every other inner value selects the standard pose player.
                    if ("3".equals(sportExecuteModel.moduleType)) {
                        DebrsiVideoByPoseForZhActivity.startSelf(context, sportsBeanStr, 0);
                    } else {
                        DebrsiVideoByPoseActivity.startSelf(context, sportsBeanStr, 0);
                    }
                }
            } else {
                DebrsiVideoActivity.startSelf(context, sportsBeanStr, 0);
            }
        } else if ("3".equals(moduleType)) {
            DanceVideoPlayActivity.startSelf(context, sportsBeanStr, 0);
        } else if ("4".equals(moduleType)) {
            // Type "4" reuses the dance player of type "3", but with the skin.
            DanceVideoPlayActivity.startSelf(context, sportsBeanStr, 0, skinName);
        } else if ("5".equals(moduleType)) {
            // Type "5" goes to the rhythm pose player, which also receives the skin name.
            LDVideoByPoseActivity.startSelf(context, sportsBeanStr, 0, skinName);
        }
    }

    //没有摄像头挑战赛
    public static Dialog showNoCameraDialogForChallenge(Context context) {
        // Returns the shown dialog so the caller can keep or dismiss it; a touch outside the
        // window cancels it.
        Dialog dialog = new Dialog(context, R.style.dialog_complete);
        dialog.setCanceledOnTouchOutside(true);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_no_camera, null);
        dialog.setContentView(root);
        TextView tvCancel = root.findViewById(R.id.tv_cancel);
        tvCancel.setText("取消");
        View tvBuy = root.findViewById(R.id.tv_buy);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click on an unfocused cancel button only moves focus to it; a click
                // while it already has focus dismisses the dialog.
                if (tvCancel.isFocused()) {
                    dialog.dismiss();
                } else {
                    tvCancel.requestFocus();
                }
            }
        });
        tvBuy.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                // The dialog is dismissed before the GoMallEvent is posted on the default
                // EventBus, so subscribers see the dialog already closing.
                dialog.dismiss();
                EventBus.getDefault().post(new GoMallEvent());
                // Only a BaseActivity host is sent back to its main activity; any other Context
                // gets just the event.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).goMainActivity();
                }
            }
        });
        Window dialogWindow = dialog.getWindow();
        // The window is sized from design pixel values (1264 by 800) converted by DisplayUtils;
        // the attributes are edited before show() so the size applies when the window appears.
        dialogWindow.getAttributes().width = DisplayUtils.getDimensionPxFromPxValue(1264);
        dialogWindow.getAttributes().height = DisplayUtils.getDimensionPxFromPxValue(800);
        dialog.show();
        return dialog;
    }

    //取消自动续订
    public static Dialog showCancelAutomaticRenewal(Context context) {
        Dialog dialog = new Dialog(context, R.style.dialog_complete);
        dialog.setCanceledOnTouchOutside(true);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_qx_zdxf_confirm, null);
        dialog.setContentView(root);
        // The background image is loaded at the same 1264 by 607 size that the window is given
        // below.
        ImageLoadHelper.loadBackground(root, R.drawable.standard_bg_qx_zdxf, DisplayUtils.getDimensionPxFromPxValue(1264),
                DisplayUtils.getDimensionPxFromPxValue(607));
        View tvCancel = root.findViewById(R.id.tv_cancel);
        View tvConfirm = root.findViewById(R.id.tv_confirm);
        tvCancel.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                dialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                dialog.dismiss();
                // Unsigning happens only when the dialog was opened from ContactKefuActivity; from
                // any other Context, confirm just closes the dialog.
                if (context instanceof ContactKefuActivity) {
                    ((ContactKefuActivity) context).unsignAgreement();
                }
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getAttributes().width = DisplayUtils.getDimensionPxFromPxValue(1264);
        dialogWindow.getAttributes().height = DisplayUtils.getDimensionPxFromPxValue(607);
        dialog.show();
        return dialog;
    }

    /**
     * 切换用户弹窗
     */
    public static Dialog showChangeUserDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.dialog_complete);
        dialog.setCanceledOnTouchOutside(true);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_change_user, null);
        dialog.setContentView(root);
        // Reuses the renewal dialog's background drawable and its 1264 by 607 size.
        ImageLoadHelper.loadBackground(root, R.drawable.standard_bg_qx_zdxf, DisplayUtils.getDimensionPxFromPxValue(1264),
                DisplayUtils.getDimensionPxFromPxValue(607));
        View tvCancel = root.findViewById(R.id.tv_cancel);
        View tvConfirm = root.findViewById(R.id.tv_confirm);
        tvCancel.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                dialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                dialog.dismiss();
                // Logout runs only for a UserCenterActivity host, but the login screen is started
                // from whatever Context opened the dialog.
                if (context instanceof UserCenterActivity) {
                    ((UserCenterActivity) context).logout();
                }
                LoginActivity.startSelf(context);
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getAttributes().width = DisplayUtils.getDimensionPxFromPxValue(1264);
        dialogWindow.getAttributes().height = DisplayUtils.getDimensionPxFromPxValue(607);
        dialog.show();
        return dialog;
    }

    //全部成就详情
    public static Dialog showAchievementDetailDialog(Context context, List<SpeedChallengeAchievementDetailBean> details) {
        Dialog dialog = new Dialog(context, R.style.dialog_complete);
        dialog.setCanceledOnTouchOutside(true);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_achievement_detail, null);
        dialog.setContentView(root);
        DialogAchievementItemView daiv1 = root.findViewById(R.id.daiv_phase_1);
        DialogAchievementItemView daiv2 = root.findViewById(R.id.daiv_phase_2);
        DialogAchievementItemView daiv3 = root.findViewById(R.id.daiv_phase_3);
        BlurTextView tvBack = root.findViewById(R.id.tv_back);

        // The three phase views are filled only when the list has at least three entries; a null
        // or shorter list leaves them at their layout defaults, and entries past index 2 are
        // ignored.
        if (details != null && details.size() >= 3) {
            daiv1.setData(details.get(0));
            daiv2.setData(details.get(1));
            daiv3.setData(details.get(2));
        }

        tvBack.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                dialog.dismiss();
            }
        });

        Window dialogWindow = dialog.getWindow();
        // Unlike the other dialogs, this one takes the full screen width and height.
        dialogWindow.getAttributes().width = DisplayUtils.getScreenWidth();
        dialogWindow.getAttributes().height = DisplayUtils.getScreenHeight();
        dialog.show();
        return dialog;
    }


    /**
     * Callback with a single no-argument method for reporting that a dialog was dismissed.
     */
    public interface OnDialogDismisslistener {
        void onDismiss();
    }

}
