/*
 * Base for data loaders: an integer state records whether cached data was shown and whether the
 * last network load succeeded or failed, and subclasses switch on it in resumeData.
 */
package com.health.aisportcoach.util.cache;

import java.util.Map;

abstract class DataHelper {

    /**
     * 初始状态
     */
    protected static final int DATA_STATE_INIT = 0;

    /**
     * 本地数据加载完成
     */
    protected static final int DATA_STATE_LOCAL_DONE = 1;

    /**
     * 网络数据加载成功
     */
    protected static final int DATA_STATE_NET_SUCCESS = 2;

    /**
     * 网络数据加载失败
     */
    protected static final int DATA_STATE_NET_FAILE = 3;

    protected int dataState = DATA_STATE_INIT;

    abstract void resumeData(String url, Map<String, Object> paramsMap, String cacheKey);

    abstract void upDateInfo();

    abstract void cancelData();

}
