/*
 * Wraps android.util.Log with output shaped for debugging. Most methods do nothing unless isDebug
 * is set. They append the caller's class, method, file and line found by callMethodAndLine, and
 * split messages longer than CHUNK_SIZE into several log entries. d forwards to i, so debug
 * messages are written at info level. map and json pretty-print maps and JSON objects through the
 * recursive printJsonSet, which indents each nesting level by one more tab. e(String) is the only
 * method that logs regardless of isDebug.
 */
package com.health.analytics.utils;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.health.analytics.BuildConfig;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 优化的log
 */

public class MLog {
    private static final String BOTTOM_BORDER = "";
    /**
     * Longest message written as one entry; logcat truncates entries that are too long, so longer
     * text is cut into pieces of this size.
     */
    private static final int CHUNK_SIZE = 4000;
    private static String DEFAULT_TAG = "HealthAnalyticsSdk";
    private static final String PREFIX_BORDER = "";
    /**
     * Fixed from the build type when the class loads; when false, every method except e(String)
     * returns at once.
     */
    private static boolean isDebug = BuildConfig.DEBUG;

    /**
     * 获取调用logUtil的方法和行号
     */
    private static String callMethodAndLine(int num) {
        // The stack comes from a fresh exception. Index 0 is this method, 1 is the MLog method
        // that called it and 2 is that method's caller; num skips further frames, and json and the
        // two-argument map pass 1.
        StackTraceElement[] trace = new Exception().getStackTrace();
        StackTraceElement caller = trace[num + 2];
        String clazzName = caller.getClassName();

        StringBuilder result = new StringBuilder();
        // Produces text such as "    --- at com.example.Foo.bar(Foo.java:42)  ", which is appended
        // to the message.
        result.append("    --- at ").append(clazzName).append(".").append(caller.getMethodName());
        result.append("(").append(caller.getFileName()).append(":").append(caller.getLineNumber()).append(")  ");

        return result.toString();
    }

    public static void d(String message) {
        d(DEFAULT_TAG, message);
    }

    public static void d(String tag, String message) {
        // Debug messages go through i, so they appear at info level under the same isDebug gate
        // and chunking.
        i(tag, message);
    }

    public static void e(String message) {
        // Unlike the other methods, this overload has no isDebug check and adds no caller
        // location, so it also logs in release builds.
        Log.e(DEFAULT_TAG, PREFIX_BORDER + message);
        Log.e(DEFAULT_TAG, BOTTOM_BORDER);
    }

    public static void e(String tag, Exception e) {
        if (!isDebug) {
            return;
        }
        // Writes the exception's class name and message, then the frames of its stack trace, each
        // as its own entry.
        StackTraceElement[] elements = e.getStackTrace();
        String errorMsg = e.getClass().getName();
        for (int i = 0; i < elements.length; i++) {
            if (i == 0) {
                Log.e(tag, errorMsg + ":" + e.getMessage());
                Log.e(tag, "\t at " + elements[i]);
            }
            Log.e(tag, "\t at " + elements[i]);
        }
        Log.e(tag, BOTTOM_BORDER);
    }

    public static void e(Exception e) {
        e(DEFAULT_TAG, e);
    }

    public static void e(String tag, String message) {
        if (!isDebug) {
            return;
        }
        // The location is appended before the length check, so it counts toward CHUNK_SIZE and
        // ends up at the end of the last piece.
        message += callMethodAndLine(0);
        if (message.length() <= CHUNK_SIZE) {
            Log.e(tag, PREFIX_BORDER + message);
            Log.e(tag, BOTTOM_BORDER);
            return;
        }
        int length = message.length();
        char chars[] = message.toCharArray();

        for (int i = 0; i < length; i += CHUNK_SIZE) {
            int count = Math.min(length - i, CHUNK_SIZE);
            // Each piece holds up to CHUNK_SIZE chars. For a 4010-char message the pieces are chars
            // 0..3999 and 4000..4009.
            String line = "" + new String(chars, i, count);
            Log.e(tag, line);
        }
        Log.e(tag, BOTTOM_BORDER);
    }

    public static void v(String tag, String message) {
        if (!isDebug) {
            return;
        }
        // Same gate, location suffix and 4000-char chunking as e(String, String), at verbose
        // level.
        message += callMethodAndLine(0);
        if (message.length() <= CHUNK_SIZE) {
            Log.v(tag, PREFIX_BORDER + message);
            Log.v(tag, BOTTOM_BORDER);
            return;
        }
        int length = message.length();
        char chars[] = message.toCharArray();

        for (int i = 0; i < length; i += CHUNK_SIZE) {
            int count = Math.min(length - i, CHUNK_SIZE);
            String line = "" + new String(chars, i, count);
            Log.v(tag, line);
        }
        Log.v(tag, BOTTOM_BORDER);
    }

    public static void i(String tag, String message) {
        if (!isDebug) {
            return;
        }
        // Also the path taken by both d overloads; same chunking as e(String, String), at info
        // level.
        message += callMethodAndLine(0);
        if (message.length() <= CHUNK_SIZE) {
            Log.i(tag, PREFIX_BORDER + message);
            Log.i(tag, BOTTOM_BORDER);
            return;
        }
        int length = message.length();
        char chars[] = message.toCharArray();
        for (int i = 0; i < length; i += CHUNK_SIZE) {
            int count = Math.min(length - i, CHUNK_SIZE);
            String line = "" + new String(chars, i, count);
            Log.i(tag, line);
        }
        Log.i(tag, BOTTOM_BORDER);
    }

    public static void w(String tag, String message) {
        if (!isDebug) {
            return;
        }
        // Same gate, location suffix and chunking as the other levels, at warning level.
        message += callMethodAndLine(0);
        if (message.length() <= CHUNK_SIZE) {
            Log.w(tag, PREFIX_BORDER + message);
            Log.w(tag, BOTTOM_BORDER);
            return;
        }
        int length = message.length();
        char chars[] = message.toCharArray();
        for (int i = 0; i < length; i += CHUNK_SIZE) {
            int count = Math.min(length - i, CHUNK_SIZE);
            String line = "" + new String(chars, i, count);
            Log.w(tag, line);
        }
        Log.w(tag, BOTTOM_BORDER);
    }

    public static void list(String tag, List meals) {
        if (!isDebug) {
            return;
        }
        // A null list is reported as text instead of throwing; otherwise a list of n items gives a
        // header entry, n indexed entries and the closing border entry.
        if (meals == null) {
            Log.d(tag, " meals is null ");
            Log.d(tag, BOTTOM_BORDER);
            return;
        }
        StringBuilder str = new StringBuilder();
        str.append("List: ");
        Log.d(tag, str.toString());
        for (int i = 0; i < meals.size(); i++) {
            Log.d(tag, "[" + i + "]: " + meals.get(i));
        }
        Log.d(tag, BOTTOM_BORDER);
    }

    public static void map(Map map, String message) {
        map(DEFAULT_TAG, map, message);
    }

    public static void map(String tag, Map map, String message) {
        if (!isDebug) {
            return;
        }
        // A null map is reported as text instead of throwing.
        if (map == null) {
            Log.d(tag, " map is null ");
            Log.d(tag, BOTTOM_BORDER);
            return;
        }
        // All entries go into one string, one 【key -> value】 line each in the map's iteration
        // order, and it is logged as a single entry before the message with its caller location.
        StringBuilder str = new StringBuilder();
        Set set = map.entrySet();
        Iterator it = set.iterator();
        str.append(" \n");
        str.append(PREFIX_BORDER);
        str.append("Map: ");
        str.append("\n");
        while (it.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) it.next();
            Object strKey = mapEntry.getKey();
            str.append(PREFIX_BORDER);
            str.append("【");
            str.append(strKey);
            str.append(" -> ");
            str.append(mapEntry.getValue());
            str.append("】");
            str.append("\n");
        }
        Log.d(tag, str.toString());
        Log.d(tag, PREFIX_BORDER + message + callMethodAndLine(0));
        Log.d(tag, BOTTOM_BORDER);
    }

    public static void json(String tag, JSONObject json) {
        if (!isDebug) {
            return;
        }
        // json must not be null. printJsonSet walks its entries from depth 0 and writes the
        // closing brace for the { opened here.
        Set<Map.Entry<String, Object>> set = json.entrySet();
        StringBuilder builder = new StringBuilder();
        builder.append(" \n");
        builder.append("\t");
        builder.append("{");
        builder.append("\n");
        printJsonSet(tag, 0, set, builder);
        Log.d(tag, builder.toString());
        // With 1, the reported location is one frame above json's direct caller.
        Log.d(tag, PREFIX_BORDER + callMethodAndLine(1));
        Log.d(tag, BOTTOM_BORDER);
    }

    /**
     * Overload for String-keyed maps with the same pretty printing as json; it differs from
     * map(Map, String) by argument order.
     */
    public static void map(String tag, Map<String, Object> jsonTag) {
        if (!isDebug) {
            return;
        }
        Set<Map.Entry<String, Object>> set = jsonTag.entrySet();
        StringBuilder builder = new StringBuilder();
        builder.append(" \n");
        builder.append("\t");
        builder.append("{");
        builder.append("\n");
        printJsonSet(tag, 0, set, builder);
        Log.d(tag, builder.toString());
        Log.d(tag, PREFIX_BORDER + callMethodAndLine(1));
        Log.d(tag, BOTTOM_BORDER);
    }

    /**
     * The indent is one tab plus one per depth level. Entries sit one tab deeper, and the closing
     * } is written at the indent, so each call closes the brace its caller opened. For
     * {"a":1,"b":{"c":2}} at depth 0, a : 1 and b :{ follow two tabs. The nested call then writes
     * c : 2 after three tabs and its } after two, and this call ends with } after one tab.
     */
    private static void printJsonSet(String tag, int length, Set<Map.Entry<String, Object>> set, StringBuilder builder) {
        int jsonCount = 0;
        StringBuilder retract = new StringBuilder();
        retract.append("\t");
        while (jsonCount < length) {
            retract.append("\t");
            jsonCount++;
        }
        for (Map.Entry<String, Object> entry : set) {
            // The value is tested by its string form. A null value is written as "null", and a string value
            // that starts with "{" or "[" is re-parsed as nested JSON.
            String strKey = String.valueOf(entry.getValue());
            // Plain values are written on a single line as key : value.
            if (!strKey.startsWith("{") && !strKey.startsWith("[")) {
                builder.append(retract);
                builder.append("\t");
                builder.append(entry.getKey());
                builder.append(" : ");
                builder.append(entry.getValue());
                builder.append("\n");
                continue;
            }
            // A value that starts with { or [ but lacks the matching closing bracket fits neither
            // branch and is left out of the output.
            if (strKey.startsWith("{") && strKey.endsWith("}")) {
                JSONObject jsonKey = JSONObject.parseObject(strKey);
                Set<Map.Entry<String, Object>> itemSet = jsonKey.entrySet();
                builder.append(retract);
                builder.append("\t");
                builder.append(entry.getKey());
                builder.append(" :{");
                builder.append("\n");
                // The nested object is printed one level deeper and closes its own brace.
                printJsonSet(tag, length + 1, itemSet, builder);
            } else if (strKey.startsWith("[") && strKey.endsWith("]")) {
                JSONArray jsonArray = JSON.parseArray(strKey);
                builder.append(retract);
                builder.append("\t");
                builder.append(entry.getKey());
                builder.append(" : [");
                builder.append("\n");
                // Array items are read as strings. Empty ones are skipped, object-like ones
                // recurse two levels deeper, and anything else, nested arrays included, is written
                // as its text.
                for (int i = 0; i < jsonArray.size(); i++) {
                    String itemKey = jsonArray.getString(i);
                    if (TextUtils.isEmpty(itemKey)) {
                        continue;
                    }
                    if (itemKey.startsWith("{") && itemKey.endsWith("}")) {
                        JSONObject itemJsonKey = JSON.parseObject(itemKey);
                        Set<Map.Entry<String, Object>> itemSet = itemJsonKey.entrySet();
                        builder.append(retract);
                        builder.append("\t");
                        builder.append("\t");
                        builder.append("{");
                        builder.append("\n");
                        printJsonSet(tag, length + 2, itemSet, builder);
                    } else {
                        builder.append(retract);
                        builder.append("\t");
                        builder.append("\t");
                        builder.append(itemKey);
                        builder.append("\n");
                    }
                }
                // The array's closing ] sits one tab past the indent, in line with the key that
                // opened it.
                builder.append(retract);
                builder.append("\t");
                builder.append("]");
                builder.append("\n");
            }
        }
        builder.append(retract);
        builder.append("}");
        builder.append("\n");
    }
}
