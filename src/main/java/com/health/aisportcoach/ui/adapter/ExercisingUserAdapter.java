/*
 * Shows a RecyclerView list of users with avatar, VIP icon, name, gender icon and join time.
 * addData appends one user and keeps a sliding window of at most maxCount entries by dropping the
 * oldest. setData replaces the whole list without applying that cap.
 */
package com.health.aisportcoach.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.health.aisportcoach.R;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.bean.UserSimpleInfo;

import java.util.ArrayList;
import java.util.List;

public class ExercisingUserAdapter extends RecyclerView.Adapter<ExercisingUserAdapter.UserInfoViewHolder> {

    private Context context;

    /**
     * Cap used when maxCount is still 0.
     */
    private static int MAX_ITEM_COUNT = 8;
    private List<UserSimpleInfo> list;
    /**
     * 0 means unset; addData replaces it with MAX_ITEM_COUNT, and does so again if it is later set
     * back to 0.
     */
    private int maxCount;

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public ExercisingUserAdapter(Context context){
        this.context = context;
    }

    public void setData(List<UserSimpleInfo> list) {
        // The list is taken as given; its size is not limited to maxCount.
        this.list = list;
        notifyDataSetChanged();
    }

    public void addData(UserSimpleInfo bean){
        if (list == null){
            list = new ArrayList<>();
        }
        if (maxCount == 0){
            maxCount = MAX_ITEM_COUNT;
        }
        list.add(bean);
        // With a cap of 8 and 8 items, the 9th is inserted at index 8, then index 0 is removed,
        // leaving 8; only one item is dropped per call.
        notifyItemInserted(list.size() - 1);

        if (list.size() > maxCount){
            list.remove(0);
            notifyItemRemoved(0);
        }
    }


    @NonNull
    @Override
    public UserInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_info_view, parent, false);
        return new UserInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserInfoViewHolder holder, final int position) {

        // Nothing is bound when there is no data.
        if (list == null || list.isEmpty()){
            return;
        }

        final UserSimpleInfo info = list.get(position);
        if (!TextUtils.isEmpty(info.avatar)) {
            ImageLoadHelper.loadRoundImage(holder.imgHead, info.avatar, 500);
        } else {
            // Clears any pending load so a recycled row does not show the previous user's avatar.
            ImageLoadHelper.clear(holder.imgHead);
            holder.imgHead.setImageDrawable(null);
        }

        // vipStatus must be non-null here; "2" picks the true icon and every other value the false
        // one.
        if (info.vipStatus.equals("2")){
            ImageLoadHelper.loadImage(holder.imgVipState, R.drawable.ic_vip_true);
        } else {
            ImageLoadHelper.loadImage(holder.imgVipState, R.drawable.ic_vip_false);
        }

        // Falls back to userId; if both are empty, setText is not called and the row keeps its
        // earlier text.
        if (!TextUtils.isEmpty(info.userName)){
            holder.tvTitle.setText(info.userName);
        } else if (!TextUtils.isEmpty(info.userId)){
            holder.tvTitle.setText(info.userId);
        }

        // Gender "1" and "2" choose an icon; empty or any other value hides it.
        if (!TextUtils.isEmpty(info.gender)){
            holder.imgSex.setVisibility(View.VISIBLE);
            if ("1".equals(info.gender)){
                holder.imgSex.setImageResource(R.drawable.ic_boy);
            } else if ("2".equals(info.gender)){
                holder.imgSex.setImageResource(R.drawable.ic_giry);
            } else {
                holder.imgSex.setVisibility(View.GONE);
            }
        } else {
            holder.imgSex.setVisibility(View.GONE);
        }

        // A positive time is shown as minutes since joining; zero or below shows the just-joined
        // text.
        if(info.time > 0){
            holder.tvUserIn.setText(info.time + "分钟前加入运动");
        } else {
            holder.tvUserIn.setText("刚刚加入运动");
        }


    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class UserInfoViewHolder extends RecyclerView.ViewHolder {
        ImageView imgHead;
        ImageView imgVipState;
        TextView tvTitle;
        ImageView imgSex;
        TextView tvUserIn;

        UserInfoViewHolder(View itemView) {
            super(itemView);
            imgHead = itemView.findViewById(R.id.iv_head_user);
            imgVipState  = itemView.findViewById(R.id.iv_vip_status);
            tvTitle = itemView.findViewById(R.id.tv_user_title);
            imgSex = itemView.findViewById(R.id.iv_sex);
            tvUserIn = itemView.findViewById(R.id.tv_user_in);
        }
    }
}
