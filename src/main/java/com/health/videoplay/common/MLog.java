/*
 * Logging helper over android.util.Log. Every method except e(String) does nothing unless isDebug
 * is true. Text messages get the calling code's class, method, file and line appended. Messages
 * over 4000 chars are split into pieces before logging. Lists, maps and fastjson objects are
 * printed one entry per line, with nested JSON objects and arrays indented by depth through the
 * recursive printJsonSet. An empty border line follows each entry.
 */
package com.health.videoplay.common;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MLog {
    /**
     * Tag used by the overloads that take no tag argument.
     */
    private static String DEFAULT_TAG = "JianYue";
    /**
     * Longer messages are split into pieces of at most this many chars; a 9000-char message logs
     * as 4000, 4000 and 1000.
     */
    private static final int CHUNK_SIZE = 4000;

    /**
     * Both borders are empty, so each border call logs an empty line that only separates entries.
     */
    private static final String PREFIX_BORDER = "";
    private static final String BOTTOM_BORDER = "";

    /**
     * Gate for all output except e(String); a static boolean starts as false.
     */
    private static boolean isDebug;

    /**
     * Builds the "--- at Class.method(File:line)" suffix from a fresh exception's stack trace.
     */
    private static String callMethodAndLine(int index) {
        StackTraceElement[] elements = new Exception().getStackTrace();
        // Element 0 is this method and element 1 the MLog method that called it, so 2 + index
        // skips both; index 1 reports one frame further out.
        StackTraceElement targetElement = elements[2 + index];
        String generateTag = "    --- at " + targetElement.getClassName() + ".";
        generateTag += targetElement.getMethodName();
        generateTag += "(" + targetElement.getFileName();
        generateTag += ":" + targetElement.getLineNumber() + ")  ";
        return generateTag;
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    /**
     * Logs at info level through i, so it has the same gating, chunking and location suffix.
     */
    public static void d(String tag, String msg) {
        i(tag, msg);
    }

    /**
     * Not gated by isDebug, and it adds no location suffix and no chunking.
     */
    public static void e(String msg) {
        Log.e(DEFAULT_TAG, "" + msg);
        Log.e(DEFAULT_TAG, BOTTOM_BORDER);
    }

    /**
     * Writes the exception class and message first, then one line per stack frame, then the
     * border.
     */
    public static void e(String tag, Exception e) {
        if (isDebug) {
            StackTraceElement[] sts = e.getStackTrace();
            String className = e.getClass().getName();
            for (int i = 0; i < sts.length; i++) {
                if (i == 0) {
                    Log.e(tag, className + ":" + e.getMessage());
                    Log.e(tag, "\t at " + sts[i]);
                }
                Log.e(tag, "\t at " + sts[i]);
            }
            Log.e(tag, BOTTOM_BORDER);
        }
    }

    public static void e(Exception e) {
        e(DEFAULT_TAG, e);
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            // The suffix is appended before the length check, so it counts toward the chunk size.
            msg +=  callMethodAndLine(0);
            if (msg.length() <= CHUNK_SIZE) {
                Log.e(tag, msg);
                Log.e(tag, BOTTOM_BORDER);
            } else {
                int length = msg.length();
                char[] chars = msg.toCharArray();
                // Each pass moves i forward by CHUNK_SIZE, and Math.min trims the last piece to
                // the chars left.
                for (int i = 0; i < length; i += CHUNK_SIZE) {
                    int countOfSub = Math.min(length - i, CHUNK_SIZE);
                    // Each piece takes countOfSub chars starting at i.
                    String sub = "" + new String(chars, i , countOfSub);
                    Log.e(tag, sub);
                }
                // The border is logged once after all pieces, not after each piece.
                Log.e(tag, BOTTOM_BORDER);
            }
        }
    }



    /**
     * Same flow as e(String, String), at verbose level.
     */
    public static void v(String tag, String msg) {
        if (isDebug) {
        msg +=  callMethodAndLine(0);
        if (msg.length() <= CHUNK_SIZE) {
            Log.v(tag, msg);
            Log.v(tag, BOTTOM_BORDER);
        } else {
            int length = msg.length();
            char[] chars = msg.toCharArray();
            for (int i = 0; i < length; i += CHUNK_SIZE) {
                int countOfSub = Math.min(length - i, CHUNK_SIZE);
                String sub = "" + new String(chars, i, countOfSub);
                Log.v(tag, sub);
            }
            Log.v(tag, BOTTOM_BORDER);
        }
        }
    }

    /**
     * Same flow as e(String, String), at info level; d relies on this method.
     */
    public static void i(String tag, String msg) {
        if (isDebug) {
        msg +=  callMethodAndLine(0);
        if (msg.length() <= CHUNK_SIZE) {
            Log.i(tag, msg);
            Log.i(tag, BOTTOM_BORDER);
        } else {
            int length = msg.length();
            char[] chars = msg.toCharArray();
            for (int i = 0; i < length; i += CHUNK_SIZE) {
                int countOfSub = Math.min(length - i, CHUNK_SIZE);
                String sub = "" + new String(chars, i, countOfSub);
                Log.i(tag, sub);
            }
            Log.i(tag, BOTTOM_BORDER);
        }
        }
    }

    /**
     * Same flow as e(String, String), at warn level.
     */
    public static void w(String tag, String msg) {
        if (isDebug) {
            msg +=  callMethodAndLine(0);
            if (msg.length() <= CHUNK_SIZE) {
                Log.w(tag, msg);
                Log.w(tag, BOTTOM_BORDER);
            } else {
                int length = msg.length();
                char[] chars = msg.toCharArray();
                for (int i = 0; i < length; i += CHUNK_SIZE) {
                    int countOfSub = Math.min(length - i, CHUNK_SIZE);
                    String sub = "" + new String(chars, i, countOfSub);
                    Log.w(tag, sub);
                }
                Log.w(tag, BOTTOM_BORDER);
            }
        }
    }

    /**
     * Logs each element's string form with its index, such as "[0]: ...", each as a separate call.
     */
    public static void list(String tag, List meals) {
        if (isDebug) {
        if (meals == null) {
            Log.d(tag, " meals is null ");
            Log.d(tag, BOTTOM_BORDER);
            return;
        }
        Log.d(tag, "List: ");
        for (int i = 0; i < meals.size(); i++) {
            Log.d(tag, "["+ i + "]: " + meals.get(i));
        }

        Log.d(tag, BOTTOM_BORDER);
        }
    }

    public static void map(Map map, String msg) {
        map(DEFAULT_TAG, map, msg);
    }

    /**
     * Takes a raw Map and reads its entries as String to Object. All entries go out in one log
     * call as 【key -> value】 lines; msg and the location follow in a second call.
     */
    public static void map(String tag, Map map, String msg) {
        if (isDebug) {
        if (map == null) {
            Log.d(tag, " map is null ");
            Log.d(tag, BOTTOM_BORDER);
            return;
        }
        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, Object>> entryset = map.entrySet();

        sb.append(" \n");
        sb.append(PREFIX_BORDER);
        sb.append("Map: ");
        sb.append("\n");

        Iterator<Map.Entry<String, Object>> iter = entryset.iterator();
        Map.Entry<String, Object> entry;
        while (iter.hasNext()) {
            entry = iter.next();

            sb.append(PREFIX_BORDER);
            sb.append("【");
            sb.append(entry.getKey());
            sb.append(" -> ");
            sb.append(entry.getValue());
            sb.append("】");
            sb.append("\n");
        }
        Log.d(tag, sb.toString());
        Log.d(tag, msg + callMethodAndLine(0));
        Log.d(tag, BOTTOM_BORDER);
        }
    }

    /**
     * Renders the object as an indented tree via printJsonSet. Index 1 makes the location one
     * frame above the code that called json.
     */
    public static void json(String tag, JSONObject jsonObject) {
        if (isDebug) {
        Set<Map.Entry<String, Object>> entrySet = jsonObject.entrySet();
        StringBuilder sb = new StringBuilder();
        sb.append(" \n");
        sb.append("\t");
        sb.append("{");
        sb.append("\n");

        printJsonSet(tag, 0, entrySet, sb);

        Log.d(tag, sb.toString());
        Log.d(tag, callMethodAndLine(1) + "");
        Log.d(tag, BOTTOM_BORDER);
        }
    }

    /**
     * Uses the same tree rendering as json for a plain map. It differs from the three-argument
     * map, which prints flat key -> value lines.
     */
    public static void map(String tag, Map<String, Object> map) {
        if (isDebug) {
        Set<Map.Entry<String, Object>> entryset = map.entrySet();
        StringBuilder sb = new StringBuilder();

        sb.append(" \n");
        sb.append("\t");
        sb.append("{");
        sb.append("\n");

        printJsonSet(tag, 0, entryset, sb);

        Log.d(tag, sb.toString());
        Log.d(tag, callMethodAndLine(1) + "");
        Log.d(tag, BOTTOM_BORDER);
        }
    }

    /**
     * Appends entries to sb with depth + 1 tabs of prefix plus one more per entry, so depth 0
     * gives one tab and entries two. The tag argument is only passed along to recursive calls.
     */
    private static void printJsonSet(String tag, int depth, Set<Map.Entry<String, Object>> entryset, StringBuilder sb) {
        String prefix = "\t";
        for (int i = 0; i < depth; i++) {
            prefix += "\t";
        }
        for (Map.Entry<String, Object> entry : entryset) {
            // A null value is rendered as the string null.
            String jsonT = String.valueOf(entry.getValue());
            // Each value is classified by its string form. Plain values print as "key : value".
            // Text in braces is reparsed as a JSONObject and recursed one level deeper. Text in
            // brackets is parsed as a JSONArray.
            if (!jsonT.startsWith("{") && !jsonT.startsWith("[")) {
                sb.append(prefix);
                sb.append("\t");
                sb.append(entry.getKey());
                sb.append(" : ");
                sb.append(entry.getValue());
                sb.append("\n");
            } else if (jsonT.startsWith("{") && jsonT.endsWith("}")) {
                sb.append(prefix);
                sb.append("\t");
                sb.append(entry.getKey());
                sb.append(" :{");
                sb.append("\n");
                JSONObject jsonObject = JSONObject.parseObject(jsonT);
                Set<Map.Entry<String, Object>> entrySet = jsonObject.entrySet();
                // The recursive call closes the brace opened above with its own trailing "}".
                printJsonSet(tag, depth + 1, entrySet, sb);
            } else if (jsonT.startsWith("[") && jsonT.endsWith("]")) {
                JSONArray array = JSONArray.parseArray(jsonT);
                sb.append(prefix);
                sb.append("\t");
                sb.append(entry.getKey());
                sb.append(" : [");
                sb.append("\n");
                for (int j = 0; j < array.size(); j++) {
                    // Array items are read as strings, and empty ones are skipped.
                    String array_j = array.getString(j);
                    if (TextUtils.isEmpty(array_j)) {
                        continue;
                    }
                    if (array_j.startsWith("{") && array_j.endsWith("}")) {
                        JSONObject jsonObject = JSON.parseObject(array_j);
                        Set<Map.Entry<String, Object>> entrySet = jsonObject.entrySet();
                        sb.append(prefix);
                        sb.append("\t\t{");
                        sb.append("\n");

                        // Depth rises by 2 because the item sits inside both the key's line and
                        // the array bracket.
                        printJsonSet(tag, (depth + 2), entrySet, sb);
                    } else {
                        sb.append(prefix);
                        sb.append("\t\t");
                        sb.append("" + array_j);
                        sb.append("\n");
                    }
                }
                sb.append(prefix);
                sb.append("\t]");
                sb.append("\n");
            }
        }

        // Every call ends with a "}" at its own prefix, closing the brace opened by its caller.
        sb.append(prefix);
        sb.append("}");
        sb.append("\n");
    }

}
