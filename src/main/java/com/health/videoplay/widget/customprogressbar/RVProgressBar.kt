/*
 * Shows playback progress as two horizontal RecyclerViews filled from frame lists and moved
 * forward by a timer, not by a progress value. setMaxProgress fills both lists, and startProgress
 * starts a 20 ms tick that scrolls both views. pauseProgress and resumeProgress only toggle a flag
 * that discards ticks while the timer keeps running. stopProgress disposes the timer, so
 * startProgress must be called again after it. setResultImage and clearImage swap the icons on a
 * frame marker and on the current-position marker.
 */
package com.health.videoplay.widget.customprogressbar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.health.videoplay.R
import com.health.videoplay.ui.bean.LDFrameInfoModel
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.TypeCastException

/**
 * 用 RecyclerView 模拟的进度条
 *
 * 环节：
 * 1、setMaxProgress 初始化数据
 * 2、startProgress 开始轮询
 * 3、pauseProgress 暂停轮询
 * 4、stopProgress 停止轮询
 * 5、resumeProgress 恢复轮询
 */
class RVProgressBar : RelativeLayout {
    /**
     * Created in initView, which every constructor calls, so it is set before any public method
     * runs.
     */
    private lateinit var leftAdapter: RVProgressBarLeftAdapter
    private lateinit var rightAdapter: RVProgressBarRightAdapter
    /**
     * The adapters hold these lists by reference, so adding to them and calling
     * notifyDataSetChanged refreshes the views.
     */
    private val baseModelsLeft = ArrayList<LDFrameInfoModel>()
    private val baseModelsRight = ArrayList<LDFrameInfoModel>()
    /**
     * Null until the first startTiming, and null again after stopProgress.
     */
    private var progressBarSubscription: CompositeDisposable? = null
    /**
     * When true, timer ticks are dropped instead of scrolling; the interval itself keeps ticking.
     */
    private var isPause = false

    companion object {
        /**
         * Tick period, in milliseconds, between single-step scrolls of both lists.
         */
        const val PROGRESS_SPEED: Long = 20
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attributes: AttributeSet?) : super(context, attributes) {
        initView()
    }

    constructor(context: Context, attributes: AttributeSet?, defStyle: Int) : super(context, attributes, defStyle) {
        initView()
    }

    /**
     * 初始化 View
     */
    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_recycle_progress, this, true)

        val mLayoutManagerLeft = LinearLayoutManager(context)
        mLayoutManagerLeft.orientation = LinearLayoutManager.HORIZONTAL
        val recycleProgressLeft = findViewById<RecyclerView>(R.id.recycleProgressLeft)
        recycleProgressLeft.layoutManager = mLayoutManagerLeft
        val mLayoutManagerRight = LinearLayoutManager(context)
        mLayoutManagerRight.orientation = LinearLayoutManager.HORIZONTAL
        val recycleViewRight = findViewById<RecyclerView>(R.id.recycleProgressRight)
        recycleViewRight.layoutManager = mLayoutManagerRight
        leftAdapter = RVProgressBarLeftAdapter(baseModelsLeft)
        rightAdapter = RVProgressBarRightAdapter(baseModelsRight)
        recycleProgressLeft.adapter = leftAdapter
        recycleViewRight.adapter = rightAdapter
    }

    /**
     * 初始化*
     *
     * @param max 设置总时长
     */
    fun setMaxProgress(max: Long, ldFrameInfoModel: List<LDFrameInfoModel>) {
        // Items are appended, not replaced, so a second call adds the frames again. The left list
        // gets a blank head, then the frames, then the end marker; frames A and B give [blank, A,
        // B, end].
        baseModelsLeft.add(LDFrameInfoModel())
        baseModelsLeft.addAll(ldFrameInfoModel)
        baseModelsRight.addAll(ldFrameInfoModel)
        // One end model carrying the total duration is shared by both lists.
        val ldFrameInfoModel = LDFrameInfoModel()
        ldFrameInfoModel.apply {
            beforeValidFrameMillisecond = max
        }
        baseModelsRight.add(ldFrameInfoModel)
        baseModelsLeft.add(ldFrameInfoModel)
        // The right list gets its blank at the tail instead: [A, B, end, blank].
        baseModelsRight.add(LDFrameInfoModel())
        leftAdapter.notifyDataSetChanged()
        rightAdapter.notifyDataSetChanged()
    }

    /**
     * 显示流程节点图片
     * @param isRight 正确错误
     * @param position 节点位置
     */
    fun setResultImage(isRight: Boolean, position: Int) {
        val view = findViewById<RecyclerView>(R.id.recycleProgressLeft)
        val layoutManager = view.layoutManager
        // Throws if the left list has no layout manager.
        if (layoutManager == null) {
            throw TypeCastException("null cannot be cast to non-null type androidx.recyclerview.widget.LinearLayoutManager")
        } else {
            // Adds one to skip the blank head item of the left list. Returns null when that item
            // is not currently laid out, and then nothing is changed.
            val view1 = (layoutManager as LinearLayoutManager).findViewByPosition(position + 1)
            val ivRound = view1?.findViewById<ImageView>(R.id.ivRound)
            if (ivRound != null) {
                if (isRight) {
                    ivRound.setImageResource(R.drawable.icon_circle_progress_green)
                    findViewById<ImageView>(R.id.ivIsRight).setImageResource(R.drawable.ic_zq)
                    findViewById<ImageView>(R.id.currentImage).setBackgroundResource(R.drawable.chh_round_and_green)
                } else {
                    ivRound.setImageResource(R.drawable.icon_circle_progress_red)
                    findViewById<ImageView>(R.id.ivIsRight).setImageResource(R.drawable.ic_cw)
                    findViewById<ImageView>(R.id.currentImage).setBackgroundResource(R.drawable.chh_round_and_red)
                }
            }
        }
    }

    /**
     * 获取当前进度的标志图片
     */
    fun getProgressImage(): ImageView {
       return findViewById(R.id.currentImage)
    }


    /**
     * 清除当前进度标志上的结果图片
     */
    fun clearImage() {
        findViewById<ImageView>(R.id.currentImage).setBackgroundResource(R.drawable.chh_round_and_yellow)
        // Resource 0 clears the image drawable.
        findViewById<ImageView>(R.id.currentImage).setImageResource(0)
        findViewById<ImageView>(R.id.ivIsRight).setImageResource(0)
    }

    /**
     * 开始*
     */
    fun startProgress() {
        // Disposes any running timer first, so two scroll loops never run at once.
        stopProgress()
        isPause = false
        startTiming()
    }

    /**
     * 恢复
     */
    fun resumeProgress() {
        // Only clears the flag, so it has no effect after stopProgress because no timer is left.
        isPause = false
    }

    /**
     * 暂停*
     */
    fun pauseProgress() {
        isPause = true
    }

    /**
     * 停止
     */
    fun stopProgress() {
        // Dropping the container means the next startTiming builds a new one.
        isPause = true
        progressBarSubscription?.dispose()
        progressBarSubscription?.clear()
        progressBarSubscription = null
    }

    /**
     * start timing and increase the progress
     */
    private fun startTiming() {
        progressBarSubscription?.clear()
        if (progressBarSubscription == null) {
            progressBarSubscription = CompositeDisposable()
        }
        // The interval counts from 0 every 20 ms. Tick 0 is skipped, so the first scroll comes at
        // about 40 ms. Ticks are delivered on the main thread.
        progressBarSubscription?.add(Flowable.interval(PROGRESS_SPEED, TimeUnit.MILLISECONDS)
                .filter { !isPause }
                .filter { it > 0 }
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    findViewById<RecyclerView>(R.id.recycleProgressLeft).post {
                        // Scrolls by scrollX+1 pixels; with scrollX at 0 that is one pixel per
                        // tick, about 50 pixels per second.
                        findViewById<RecyclerView>(R.id.recycleProgressLeft).scrollBy(findViewById<RecyclerView>(R.id.recycleProgressLeft).scrollX+1,0)
                        findViewById<RecyclerView>(R.id.recycleProgressRight).scrollBy(findViewById<RecyclerView>(R.id.recycleProgressRight).scrollX+1,0)
                    }
                })
    }
}
