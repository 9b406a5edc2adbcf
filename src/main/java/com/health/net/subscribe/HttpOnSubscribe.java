/*
 * Runs one network request as an Observable source. It builds the request from the parameters,
 * passes it through each interpolator in order and executes it. It then parses the reply into
 * targetType, caches the result when asked and emits it. Collaborators set on the parameters take
 * precedence over those passed to the constructor. Exceptions raised along the way reach the
 * emitter as an error.
 */
package com.health.net.subscribe;

import android.text.TextUtils;

import com.health.net.cache.CacheManager;
import com.health.net.exception.HJsonParseException;
import com.health.net.httprequest.RequestManager;
import com.health.net.httprequest.interpolation.HttpInterpolationRequest;
import com.health.net.parame.ExecuteParam;
import com.health.net.parame.HRequest;
import com.health.net.parse.JsonParseManager;

import io.reactivex.ObservableEmitter;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class HttpOnSubscribe<T> extends AbsRequestOnSubscribe<T> {


    public HttpOnSubscribe(RequestManager requestManager, ExecuteParam executeParam, CacheManager cacheManager,
                           JsonParseManager parseManager, List<HttpInterpolationRequest> interpolationList, Class<T> targetType) {

        super(requestManager, executeParam, cacheManager, parseManager, interpolationList, targetType);

        // Per-request overrides: each non-null manager on executeParam replaces the one given to
        // the constructor.
        if(executeParam.getCacheManager() != null) {
            this.cacheManager = executeParam.getCacheManager();
        }
        if(executeParam.getRequestManager() != null) {
            this.requestManager = executeParam.getRequestManager();
        }
        if(executeParam.getJsonParseManager() != null) {
            this.parseManager = executeParam.getJsonParseManager();
        }

    }

    @Override
    public void subscribe(ObservableEmitter<T> e) {

            T result;
        try {

            //获取请求的动态参数
            HRequest request = requestManager.buildHRequest(executeParam);

            //动态化处理请求
            if(!executeParam.isSkipInterpolation()){

                // A non-empty list on the parameters replaces the stored one; it is written to the
                // field, so it stays in place for later subscriptions to this same source.
                if(executeParam.getInterpolationList() != null && !executeParam.getInterpolationList().isEmpty()){
                    interpolationList = executeParam.getInterpolationList();
                }

                if(interpolationList != null && !interpolationList.isEmpty()) {
                    Iterator iterator = interpolationList.iterator();

                    // Each interpolator receives the request returned by the one before it, so
                    // order matters. With [a, b], the executed request is
                    // b.onHRequest(a.onHRequest(built)).
                    while (iterator.hasNext()) {
                        HttpInterpolationRequest httpInterpolationRequest = (HttpInterpolationRequest) iterator.next();
                        request = httpInterpolationRequest.onHRequest(request);
                    }
                }
            }

            //进行网络请求
            String resultJson = requestManager.executeHttpRequest(request);

            // Checked only after the request has run, so a missing type still costs a network
            // call.
            if(targetType == null){
                throw new HJsonParseException("Generic is not set");
            }

            // Any parse failure, including a null parser, is rewrapped as HJsonParseException
            // carrying only the original message.
            try {
                //解析json
                result = parseManager.fromJson(resultJson, targetType);
            } catch (Exception jsonE) {
                throw new HJsonParseException(jsonE.getMessage());
            }

            //缓存
            if(executeParam.isFirstCache() && cacheManager != null) {
                // Uses the same key rule as CacheBeanOnSubscribe, so both find the same entry. A
                // non-null result must be Serializable, or the cast throws and the error goes to
                // the emitter.
                cacheManager.saveCache(TextUtils.isEmpty(executeParam.getCacheKey()) ? executeParam.getUrl() : executeParam.getCacheKey(), (Serializable) result);
            }

            // A null parse result is skipped, so the stream can complete without a value.
            if(result != null)
                e.onNext(result);


        } catch (Exception resultE) {
            e.onError(resultE);
        }finally {
            e.onComplete();
        }
    }
}
