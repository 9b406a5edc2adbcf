/*
 * Adapts BaseTvAdapter for the sports course lists by creating a view holder for each view-type
 * code. The optional subject id given to the second constructor is handed on to subject rows.
 */
package com.health.aisportcoach.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.health.aisportcoach.ui.bean.MultiDataBean;
import com.health.aisportcoach.ui.viewholder.MallItemViewHolder;
import com.health.aisportcoach.ui.viewholder.SubjectViewHolder;
import com.health.aisportcoach.ui.viewholder.TitleViewHolder;
import com.health.aisportcoach.ui.viewholder.TrainCourseViewHolder;
import com.health.aisportcoach.widgets.tvrecyclerview.BaseTvAdapter;
import com.health.aisportcoach.widgets.tvrecyclerview.TvRecyclerView;

import java.util.List;

public class NavSportsCourseAdapter extends BaseTvAdapter {
    /**
     * Stays null when the three-argument constructor is used.
     */
    private String mSubjectId;
    public NavSportsCourseAdapter(List<MultiDataBean> mDatas, Context context, TvRecyclerView tvRecyclerView) {
        super(mDatas, context, tvRecyclerView);
    }

    public NavSportsCourseAdapter(List<MultiDataBean> mDatas, Context context, TvRecyclerView tvRecyclerView,String mSubjectId) {
        super(mDatas, context, tvRecyclerView);
        this.mSubjectId=mSubjectId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Types 4, 2, 3 and 1 map to the subject, title, mall and train-course holders; any other
        // type returns null.
        switch (viewType) {
            case 4:
                viewHolder = new SubjectViewHolder(mSubjectId,mContext);
                break;
            case 2:
                viewHolder = new TitleViewHolder(mContext);
                break;
            case 3:
                viewHolder = new MallItemViewHolder(mContext);
                break;
            case 1:
                viewHolder = new TrainCourseViewHolder(mContext);
                break;
            default:
                break;
        }
        return viewHolder;
    }
}
