/*
 * Lays out the right half of the progress bar the mirrored way, one row per LDFrameInfoModel, each
 * a line then a round marker, with the spacer row at the end instead of the start. Line lengths
 * follow the same 20 ms per pixel rule, but row 0 measures from time zero rather than from a
 * previous frame.
 */
package com.health.videoplay.widget.customprogressbar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.health.videoplay.R
import com.health.videoplay.ui.bean.LDFrameInfoModel
import com.health.videoplay.util.DisplayUtils

class RVProgressBarRightAdapter(baseModels: ArrayList<LDFrameInfoModel>) :
    RecyclerView.Adapter<RVProgressBarRightAdapter.RVViewHolder>() {
    private var mBaseModels: ArrayList<LDFrameInfoModel> = baseModels
    private var ivRoundWidth = 0

    class RVViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val lineFront: View = view.findViewById(R.id.lineFront)
        val ivRound: View = view.findViewById(R.id.ivRound)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RVViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_progress_bar, parent, false)
        return RVViewHolder(view)
    }


    /**
     * As on the left bar, recycled holders keep their old state, so each branch resets both views'
     * visibility.
     */
    override fun onBindViewHolder(holder: RVViewHolder, position: Int) {
        val model = mBaseModels[position]
        // The last row is an invisible trailing spacer half a screen wide. With a single model,
        // that spacer is the only row.
        if (position == mBaseModels.size - 1) {
            holder.lineFront.layoutParams.width = DisplayUtils.getScreenWidth() / 2
            holder.lineFront.visibility = View.INVISIBLE
            holder.ivRound.visibility = View.INVISIBLE
        } else if (position == mBaseModels.size - 2) {
            holder.lineFront.visibility = View.VISIBLE
            holder.ivRound.visibility = View.GONE
            setItemWidth(holder, position, model)
        } else {
            holder.lineFront.visibility = View.VISIBLE
            holder.ivRound.visibility = View.VISIBLE
            setItemWidth(holder, position, model)
        }
    }

    private fun setItemWidth(
        holder: RVViewHolder,
        position: Int,
        progressModel: LDFrameInfoModel
    ) {
        // The marker side is computed once and cached; 0 means not yet set.
        if (ivRoundWidth == 0) {
            ivRoundWidth = DisplayUtils.getDimensionPxFromPxValue(36)
        }
        holder.ivRound.layoutParams.width = ivRoundWidth
        holder.ivRound.layoutParams.height = ivRoundWidth
        // Row 0 has no previous frame, so its line runs from time 0. Example: a frame at 1000 ms
        // gives 50, and minus a 36 px marker that leaves 14 px.
        if (position == 0) {
            holder.lineFront.layoutParams.width =
                ((progressModel.beforeValidFrameMillisecond / 20L).toInt() -
                    ivRoundWidth).coerceAtLeast(0)
        } else {
            // Same 20 ms per pixel gap as the left bar; a gap under the circle width gives no
            // line.
            holder.lineFront.layoutParams.width =
                ((progressModel.beforeValidFrameMillisecond / 20L).toInt() -
                    (mBaseModels[position - 1].beforeValidFrameMillisecond / 20L).toInt() -
                    ivRoundWidth).coerceAtLeast(0)
        }
    }

    override fun getItemCount(): Int {
        return mBaseModels.size
    }
}
