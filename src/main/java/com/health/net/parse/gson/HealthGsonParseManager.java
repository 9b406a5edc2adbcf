package com.health.net.parse.gson;

import com.google.gson.Gson;
import com.health.net.bean.BaseBean;
import com.health.net.parse.JsonParseManager;
import com.health.net.type.TypeBuilder;

import java.lang.reflect.Type;

/**
 * Gson parser that expects every response wrapped in a BaseBean envelope and returns only its
 * payload.
 */
public class HealthGsonParseManager implements JsonParseManager {

    protected Gson gson;

    public HealthGsonParseManager() {
        gson = new Gson().newBuilder().create();
    }

    @Override
    public <T> T fromJson(String json, Class<T> type) {
        // Builds BaseBean<type> so Gson can fill the generic payload field despite erasure.
        Type tpye = TypeBuilder.newInstance(BaseBean.class).addTypeParam(type).build();
        //替换特殊字符
        json = json.replace("\"{\\\"", "{\\\"");
        // Strips quotes around nested object strings before unescaping, so an embedded object
        // parses as an object instead of a string.
        json = json.replace("\\\"}\"", "\\\"}");
        // Runs after the two replacements above, since those match the still-escaped quotes this
        // line removes.
        json = json.replace("\\\"", "\"");
        BaseBean<T> result = gson.fromJson(json, tpye);
        // Throws NullPointerException when the JSON is the literal null or empty, because Gson
        // then returns no envelope.
        return result.getResData();
    }

    @Override
    public <T> String toJson(T src) {
        return gson.toJson(src);
    }

}
