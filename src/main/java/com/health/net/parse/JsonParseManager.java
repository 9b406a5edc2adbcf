/*
 * Contract for turning JSON text into typed objects and objects back into JSON.
 */
package com.health.net.parse;

public interface JsonParseManager {

    <T> T fromJson(String json, Class<T> type);

    <T> String toJson(T src);

}
