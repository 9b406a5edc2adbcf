/*
 * Lays out the left half of a horizontal progress bar as RecyclerView rows, one per
 * LDFrameInfoModel, each a line followed by a round marker. Row 0 is an invisible spacer. Every
 * later row's line is its frame's time gap to the previous frame at 20 ms per pixel, minus the
 * marker size.
 */
package com.health.videoplay.widget.customprogressbar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.health.videoplay.R
import com.health.videoplay.ui.bean.LDFrameInfoModel
import com.health.videoplay.util.DisplayUtils

class RVProgressBarLeftAdapter(baseModels: ArrayList<LDFrameInfoModel>) :
    RecyclerView.Adapter<RVProgressBarLeftAdapter.RVViewHolder>() {
    private var mBaseModels: ArrayList<LDFrameInfoModel> = baseModels
    /**
     * Marker side in pixels; 0 means not yet computed, so it is filled on the first setItemWidth
     * call and reused after.
     */
    private var ivRoundWidth = 0

    class RVViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val lineFront: View = view.findViewById(R.id.lineFront)
        val ivRound: ImageView = view.findViewById(R.id.ivRound)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RVViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_progress_bar, parent, false)
        return RVViewHolder(view)
    }


    override fun onBindViewHolder(holder: RVViewHolder, position: Int) {
        val model = mBaseModels[position]
        holder.ivRound.setImageResource(R.drawable.icon_circle_progress_red)
        // Recycled holders keep their old visibility, so every branch sets both views again. Row 0
        // is an empty lead-in half a screen wide plus an extra offset.
        if (position == 0) {
            holder.lineFront.layoutParams.width =
                DisplayUtils.getScreenWidth() / 2 + DisplayUtils.getDimensionPxFromPxValue(94)
            holder.lineFront.visibility = View.INVISIBLE
            holder.ivRound.visibility = View.INVISIBLE
        } else if (position == mBaseModels.size - 1) {
            holder.lineFront.visibility = View.VISIBLE
            holder.ivRound.visibility = View.GONE
            setItemWidth(holder, position, model)
        } else {
            holder.lineFront.visibility = View.VISIBLE
            holder.ivRound.visibility = View.VISIBLE
            setItemWidth(holder, position, model)
        }
    }

    /**
     * Called only for rows from 1 up, since it reads the previous model. Example: frames at 3000
     * ms and 1000 ms give 150 - 50 = 100; a 36 px marker leaves a 64 px line. A gap narrower than
     * the marker gives 0.
     */
    private fun setItemWidth(
        holder: RVViewHolder,
        position: Int,
        progressModel: LDFrameInfoModel
    ) {
        if (ivRoundWidth == 0) {
            ivRoundWidth = DisplayUtils.getDimensionPxFromPxValue(36)
        }
        holder.ivRound.layoutParams.width = ivRoundWidth
        holder.ivRound.layoutParams.height = ivRoundWidth
        holder.lineFront.layoutParams.width =
            ((progressModel.beforeValidFrameMillisecond / 20L).toInt() -
                (mBaseModels[position - 1].beforeValidFrameMillisecond / 20L).toInt() -
                ivRoundWidth).coerceAtLeast(0)
    }

    override fun getItemCount(): Int {
        return mBaseModels.size
    }
}
