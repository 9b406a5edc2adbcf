/*
 * Leanback presenter for sport record rows. onCreateViewHolder inflates a row and caches its child
 * views, onBindViewHolder copies a ChallengeRecordBean's image URL and texts into them, and
 * onUnbindViewHolder clears the image. The presenter itself is the focus listener for every row.
 * It keeps no per-row state, so one instance serves them all.
 */
package com.health.aisportcoach.ui.presenter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.health.aisportcoach.R;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.bean.ChallengeRecordBean;

public class SportRecordPresenter extends Presenter implements View.OnFocusChangeListener {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_sport_record, viewGroup, false);
        return new SportRecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The cast runs before the type check and relies on the holder having been made by
        // onCreateViewHolder.
        SportRecordViewHolder bindHolder = (SportRecordViewHolder) viewHolder;
        if (item instanceof ChallengeRecordBean) {
            ChallengeRecordBean mData = (ChallengeRecordBean) item;
            // Each field is applied only when non-empty; a null or empty value leaves that view
            // untouched.
            if (!TextUtils.isEmpty(mData.imageUrl)) {
                ImageLoadHelper.loadImage(bindHolder.ivRecordImg, mData.imageUrl);
            }
            if (!TextUtils.isEmpty(mData.challengeMinute)) {
                bindHolder.tvSportTime.setText(mData.challengeMinute);
            }
            if (!TextUtils.isEmpty(mData.consumableKcal)) {
                bindHolder.tvKcal.setText(mData.consumableKcal);
            }
            if (!TextUtils.isEmpty(mData.completionAction)) {
                bindHolder.tvAction.setText(mData.completionAction);
            }
            if (!TextUtils.isEmpty(mData.completionRate)) {
                bindHolder.tvRate.setText(mData.completionRate);
            }
            if (!TextUtils.isEmpty(mData.recordDate)) {
                bindHolder.tvTime.setText(mData.recordDate);
            }
            // Registered only for ChallengeRecordBean items; the same listener instance is shared
            // by all rows.
            bindHolder.view.setOnFocusChangeListener(this);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Releases the record image through ImageLoadHelper.clear when leanback unbinds the row.
        ImageLoadHelper.clear(((SportRecordViewHolder) viewHolder).ivRecordImg);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.animate().scaleX(1.02f).scaleY(1.02f)
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(100)
                    .start();
        } else {
            v.animate().scaleX(1.0f).scaleY(1.0f)
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(100)
                    .start();
        }
    }

    /**
     * view comes from Presenter.ViewHolder; the other fields are child views found once per
     * inflated row.
     */
    static class SportRecordViewHolder extends ViewHolder {
        ImageView ivRecordImg;
        TextView tvTime;
        TextView tvSportTime;
        TextView tvKcal;
        TextView tvAction;
        TextView tvRate;

        SportRecordViewHolder(View view) {
            super(view);
            ivRecordImg = view.findViewById(R.id.iv_record_img);
            tvTime = view.findViewById(R.id.tv_time);
            tvSportTime = view.findViewById(R.id.tv_sport_time);
            tvKcal = view.findViewById(R.id.tv_kcal);
            tvAction = view.findViewById(R.id.tv_action);
            tvRate = view.findViewById(R.id.tv_rate);
        }
    }
}
