/*
 * Builds a fixed-size, rounded-image card for one sub-subject inside a subject. The parent subject
 * id is fixed when the holder is created, while each bind supplies the sub-subject's name, image
 * and id. Focus enlarges the card and scrolls a long name as a marquee. A click starts
 * SubjectDetailActivity with both ids.
 */
package com.health.aisportcoach.ui.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.aisportcoach.R;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.activity.SubjectDetailActivity;
import com.health.aisportcoach.ui.bean.SubjectBean;
import com.health.aisportcoach.util.DisplayUtils;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.widgets.baseadapter.BaseViewHolder;

public class SubjectViewHolder extends BaseViewHolder {
    public ImageView mImgBg;
    public TextView mTvName;
    /**
     * Shared by every item this holder binds; only subSubjectId changes per item.
     */
    private String mSubjectId;

    public View mRootLayout;
    public SubjectViewHolder(String subjectId,Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.item_subject_info, null));
        mSubjectId = subjectId;
        mImgBg = (ImageView) getView(R.id.img_bg);
        mTvName = (TextView) getView(R.id.tv_name);
        mRootLayout = getView(R.id.ctl_root);

        // With a null inflate parent there are no layout params, so the card gets a fixed dpx(528)
        // by dpx(285) RecyclerView size.
        ViewGroup.LayoutParams lp = convertView.getLayoutParams();
        if (lp == null) {
            lp = new RecyclerView.LayoutParams(dpx(528), dpx(285));
        }
        convertView.setLayoutParams(lp);
    }

    @Override
    public void bindData(Object object,int position) {
        if (object instanceof SubjectBean){
            SubjectBean subjectBean = (SubjectBean) object;
            // The focus listener sits on the inner ctl_root view, while the click listener below
            // is on the item root.
            mRootLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        mRootLayout.animate().scaleX(1.05f).scaleY(1.05f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
                        // A TextView only runs its marquee while selected; a repeat limit of -1
                        // scrolls the name endlessly until focus leaves.
                        mTvName.setSelected(true);
                        mTvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        mTvName.setMarqueeRepeatLimit(-1);
                    } else {
                        mRootLayout.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
                        mTvName.setSelected(false);
                        // Without focus the name falls back to a trailing ellipsis and the card
                        // shrinks back to 100%.
                        mTvName.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            });
            mTvName.setText(subjectBean.subSubjectName);
            ImageLoadHelper.loadRoundImage(mImgBg,subjectBean.imageUrl,DisplayUtils.getDimensionPxFromPxValue(16));
            getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MLog.d("_____click");
                    // Opens the detail screen for this card, passing the holder's subject id and
                    // the bean's own sub-subject id.
                    SubjectDetailActivity.startSelf(getConvertView().getContext(),mSubjectId,subjectBean.subSubjectId);
                }
            });
        }
    }

    @Override
    public void clearImages() {

    }
}
