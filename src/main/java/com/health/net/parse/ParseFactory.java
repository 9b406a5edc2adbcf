/*
 * Maps a parse-type id to a JsonParseManager; the Gson id yields a new Gson-backed parser, and any
 * other id yields null.
 */
package com.health.net.parse;

import com.health.net.RenlaRioHttp;
import com.health.net.parse.gson.HealthGsonParseManager;

public class ParseFactory {
    public static JsonParseManager getParseManager(int id){
        switch (id){
            case RenlaRioHttp.ParseType.Gson:
                return new HealthGsonParseManager();
        }
        return null;
    }
}
