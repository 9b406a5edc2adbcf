package com.health.net.parse.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
        //替换特殊字符: a resData sent as a JSON string of its own is read as the object it holds,
        // with its escapes undone by the parser.
        JsonObject envelope = JsonParser.parseString(json).getAsJsonObject();
        JsonElement resData = envelope.get("resData");
        if (resData != null && resData.isJsonPrimitive()) {
            envelope.add("resData", JsonParser.parseString(resData.getAsString()));
        }
        BaseBean<T> result = gson.fromJson(envelope, tpye);
        // Throws IllegalStateException when the JSON is the literal null or empty, because there
        // is then no envelope.
        return result.getResData();
    }

    @Override
    public <T> String toJson(T src) {
        return gson.toJson(src);
    }

}
