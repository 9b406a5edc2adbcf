/*
 * Hands out a random advertisement by pairing a title with an image from two in-memory pools.
 * getRandomAD answers at once when both pools hold entries. Otherwise requestADList fetches data
 * through HealthDataHelper, and getDataFromJson fills the pools and answers later. Only the most
 * recently passed callback is kept.
 */
package com.health.aisportcoach.util

import android.text.TextUtils
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.health.aisportcoach.api.bean.ADBean
import com.health.aisportcoach.callback.ISingleCallback
import com.health.aisportcoach.util.cache.HealthDataHelper
import com.health.aisportcoach.util.cache.OnDataListener
import io.reactivex.disposables.Disposable

class ADUtils private constructor() {
    private val adImageList = ArrayList<ADBean>()
    private val adTitleList = ArrayList<ADBean>()
    private var disposable: Disposable? = null
    private var iSingleCallback: ISingleCallback<Int, ADBean>? = null

    companion object {
        /**
         * The instance is built once, on first access, under a lock.
         */
        val instance: ADUtils by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ADUtils()
        }

        const val GET_ADVERTISEMENT_LIST =
            "v3/rhythm/talent/advertisement/list/find.do"
        const val AD_KEY = "AD_LIST"
    }

    /**
     * Always reports type 0. When either pool is empty, nothing is returned here and the answer
     * comes later from getDataFromJson.
     */
    fun getRandomAD(iSingleCallback: ISingleCallback<Int, ADBean>) {
        this.iSingleCallback = iSingleCallback
        if (adImageList.isEmpty() || adTitleList.isEmpty()) {
            requestADList()
        } else {
            iSingleCallback.onSingleCallback(0, getADBean())
        }
    }

    /**
     * Example: 3 titles and 2 images give titleIndex 0..2 and imageIndex 0..1. Both lists must be
     * non-empty, because random() throws on an empty range.
     */
    private fun getADBean(): ADBean {
        val titleIndex = (0 until adTitleList.size).random()
        val imageIndex = (0 until adImageList.size).random()
        val adTitleBean = adTitleList[titleIndex]
        val adImageBean = adImageList[imageIndex]
        // Mutates the stored title bean, so the returned object is the list element itself and
        // keeps this URL until a later pick overwrites it.
        adTitleBean.imgUrl = adImageBean.imgUrl
        return adTitleBean
    }

    private fun requestADList() {
        val healthDataHelper = HealthDataHelper(GlobalUtils.getContext())
        healthDataHelper.upDateInfo()
        healthDataHelper.setOnDataListener(object : OnDataListener {
            override fun onLoading() {

            }

            override fun onLocalData(data: JSONObject?) {
                getDataFromJson(data)
            }

            override fun onNetData(data: JSONObject?) {
                getDataFromJson(data)
            }

            override fun onLoadingDone() {
            }
        })
        // The request is sent with no parameters.
        val paramsMap: MutableMap<String, Any> = HashMap()
        healthDataHelper.resumeData(
            GET_ADVERTISEMENT_LIST,
            paramsMap,
            AD_KEY
        )
    }

    /**
     * Null data is ignored. Entries are appended rather than replaced, so a local delivery and a
     * network delivery both add theirs, and each can trigger a callback.
     */
    private fun getDataFromJson(data: JSONObject?) {
        data?.also {
            val imageList = it.getString("imageList")
            val weAllKonwList = it.getString("weAllKonwList")
            if (!TextUtils.isEmpty(weAllKonwList))
                adTitleList.addAll(JSONArray.parseArray(weAllKonwList, ADBean::class.java))

            if (!TextUtils.isEmpty(imageList))
                adImageList.addAll(JSONArray.parseArray(imageList, ADBean::class.java))
            // a random pick needs both lists filled
            if (adTitleList.isNotEmpty() && adImageList.isNotEmpty())
                iSingleCallback?.onSingleCallback(0, getADBean())
        }
    }

    fun release() {
        disposable?.dispose()
    }
}
