/*
 * Converts between Retrofit bodies and fastjson JSONObject: responses are read as text and parsed,
 * requests are serialized and sent as UTF-8 JSON. Both converters are returned whatever the
 * declared type, so every body type in ApiService must be JSONObject.
 */
package com.health.aisportcoach.util.retrofit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class FastJsonConverterFactory extends Converter.Factory {
    /**
     * Media type attached to every request body this factory builds.
     */
    MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public Converter<ResponseBody, JSONObject> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        Converter<ResponseBody, JSONObject> converter = new Converter<ResponseBody, JSONObject>() {
            @Override
            public JSONObject convert(ResponseBody body) throws IOException {
                // string() reads and consumes the whole body, and fastjson's parse result is what
                // the ApiService observables emit.
                return JSON.parseObject(body.string());
            }
        };
        return converter;
    }

    @Override
    public Converter<JSONObject, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        Converter<JSONObject, RequestBody> converter = new Converter<JSONObject, RequestBody>() {
            @Override
            public RequestBody convert(JSONObject value) throws IOException {
                MediaType type = MediaType.parse("application/json; charset=UTF-8");
                String jsonString = value.toJSONString();
                // The text is encoded as UTF-8 here to match the charset declared in MEDIA_TYPE.
                return RequestBody.create(MEDIA_TYPE, jsonString.getBytes("utf-8"));
            }
        };
        return converter;
    }
}
