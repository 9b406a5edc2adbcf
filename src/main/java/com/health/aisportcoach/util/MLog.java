/*
 * Wraps android.util.Log with static helpers, most of which log only while the isDebug flag is
 * true. The e, v, i and w helpers that take content append the calling method and file position,
 * then write it whole or in 4000-character chunks, and finish with a border line. d forwards to i,
 * and body forwards to d. The list and map helpers print each element on its own line.
 */
package com.health.aisportcoach.util;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 日志工具类
 */
public class MLog {
    // Log默认的TAG
    private static String DEFAULT_TAG = "aisportcoach";

    // 是否输出调试信息
    private static boolean isDebug;

    private static final String BOTTOM_BORDER = "";

    private static final String PREFIX_BORDER = "";

    // 分块输出日志时，每一块日志的最大长度
    private static final int CHUNK_SIZE = 4000;

    // 获得调用的方法名、文件名、行号
    private static String callMethodAndLine(int level) {
        // Index 0 of a fresh stack trace is this method and index 1 is the MLog method that called
        // it, so level + 2 with level 0 names the frame that called that MLog method.
        StackTraceElement tempStack = new Exception().getStackTrace()[level + 2];
        String result = "    --- at " + tempStack.getClassName() + "."
                + tempStack.getMethodName() + "("
                + tempStack.getFileName()
                + ":" + tempStack.getLineNumber() + ")  ";
        return result;
    }

    /**
     * 显示调试信息
     *
     * @param content 需要输出的内容
     */
    public static void d(String content) {
        d(DEFAULT_TAG, content);
    }

    public static void d(String tag, String content) {
        // Debug output is written at info level and follows the same isDebug gate and chunking as
        // i.
        i(tag, content);
    }

    /**
     * 显示异常信息
     */
    public static void e(String content) {
        // Unlike the other helpers, this overload logs even when isDebug is false and adds neither
        // the caller location nor chunking.
        Log.e(DEFAULT_TAG, PREFIX_BORDER + content);
        Log.e(DEFAULT_TAG, BOTTOM_BORDER);
    }

    public static void e(String tag, Exception e) {
        if (isDebug) {
            // Prints the exception class and message, then one line per stack frame, all under the
            // given tag and only in debug mode.
            StackTraceElement[] arr = e.getStackTrace();
            String result = e.getClass().getName();
            for (int i = 0; i < arr.length; i++) {
                if (i == 0) {
                    //首行
                    Log.e(tag, result + ":" + e.getMessage());
                    Log.e(tag, "\t at " + arr[i]);
                }
                Log.e(tag, "\t at " + arr[i]);
            }
            Log.e(tag, BOTTOM_BORDER);
        }
    }

    public static void e(Exception e) {
        e(DEFAULT_TAG, e);
    }

    /**
     * 显示调试信息，Error等级
     *
     * @param tag     Log的Tag
     * @param content 需要输出的内容
     */
    public static void e(String tag, String content) {
        if (!isDebug) {
            return;
        }
        // The caller location is appended before the length check, so it counts toward the
        // 4000-character limit.
        content = content + callMethodAndLine(0);
        // 内容长度不超过最大长度时直接输出
        if (CHUNK_SIZE >= content.length()) {
            Log.e(tag, content);
            Log.e(tag, BOTTOM_BORDER);
            return;
        }

        // 分块输出日志
        int chunkCount = content.length();
        char[] charArray = content.toCharArray();
        for (int i = 0; i < chunkCount; i += CHUNK_SIZE) {
            // Taking the minimum keeps the last piece from reading past the end of the array.
            int max = Math.min(chunkCount - i, CHUNK_SIZE);
            Log.e(tag, PREFIX_BORDER + new String(charArray, i, max));
        }
        Log.e(tag, BOTTOM_BORDER);
    }

    /**
     * 显示调试信息，Verbose等级
     *
     * @param tag     Log的Tag
     * @param content 需要输出的内容
     */
    public static void v(String tag, String content) {
        if (!isDebug) {
            return;
        }
        // Same flow as e(tag, content) at verbose level, except that the single-piece message also
        // gets the prefix border.
        content = content + callMethodAndLine(0);
        // 内容长度不超过最大长度时直接输出
        if (CHUNK_SIZE >= content.length()) {
            Log.v(tag, PREFIX_BORDER + content);
            Log.v(tag, BOTTOM_BORDER);
            return;
        }

        // 分块输出日志
        int chunkCount = content.length();
        char[] charArray = content.toCharArray();
        for (int i = 0; i < chunkCount; i += CHUNK_SIZE) {
            int max = Math.min(chunkCount - i, CHUNK_SIZE);
            Log.v(tag, PREFIX_BORDER + new String(charArray, i, max));
        }
        Log.v(tag, BOTTOM_BORDER);
    }

    /**
     * 显示调试信息，Info等级
     *
     * @param tag     Log的Tag
     * @param content 需要输出的内容
     */
    public static void i(String tag, String content) {
        if (!isDebug) {
            return;
        }
        // Same flow as the verbose version at info level; d and body end up here.
        content = content + callMethodAndLine(0);
        // 内容长度不超过最大长度时直接输出
        if (CHUNK_SIZE >= content.length()) {
            Log.i(tag, PREFIX_BORDER + content);
            Log.i(tag, BOTTOM_BORDER);
            return;
        }

        // 分块输出日志
        int chunkCount = content.length();
        char[] charArray = content.toCharArray();
        for (int i = 0; i < chunkCount; i += CHUNK_SIZE) {
            int max = Math.min(chunkCount - i, CHUNK_SIZE);
            Log.i(tag, PREFIX_BORDER + new String(charArray, i, max));
        }
        Log.i(tag, BOTTOM_BORDER);
    }

    /**
     * 显示调试信息，Warming！
     *
     * @param tag     Log的Tag
     * @param content 需要输出的内容
     */
    public static void w(String tag, String content) {
        if (!isDebug) {
            return;
        }
        // Same flow at warning level.
        content = content + callMethodAndLine(0);
        // 内容长度不超过最大长度时直接输出
        if (CHUNK_SIZE >= content.length()) {
            Log.w(tag, PREFIX_BORDER + content);
            Log.w(tag, BOTTOM_BORDER);
            return;
        }

        // 分块输出日志
        int chunkCount = content.length();
        char[] charArray = content.toCharArray();
        for (int i = 0; i < chunkCount; i += CHUNK_SIZE) {
            int max = Math.min(chunkCount - i, CHUNK_SIZE);
            Log.w(tag, PREFIX_BORDER + new String(charArray, i, max));
        }
        Log.w(tag, BOTTOM_BORDER);
    }

    /**
     * 显示List调试信息
     *
     * @param tag  Log的Tag
     * @param list 需要输出的List
     */
    public static void list(String tag, List list) {
        if (!isDebug) {
            return;
        }
        // A null list logs a fixed note instead of throwing.
        if (list == null) {
            Log.d(tag, " meals is null ");
            Log.d(tag, BOTTOM_BORDER);
            return;
        }
        Log.d(tag, "List: ");
        for (int i = 0; i < list.size(); i++) {
            // Each element is printed through string concatenation, so null elements appear as
            // "null".
            Log.d(tag, "[" + i + "]: " + list.get(i));
        }
        Log.d(tag, BOTTOM_BORDER);
    }

    /**
     * 显示Map调试信息
     *
     * @param meals  需要输出的Map
     * @param params 附加输出的内容
     */
    public static void map(Map meals, String params) {
        map(DEFAULT_TAG, meals, params);
    }

    /**
     * 显示Map调试信息
     *
     * @param tag    Log的Tag
     * @param meals  需要输出的Map
     * @param params 附加输出的内容
     */
    public static void map(String tag, Map meals, String params) {
        if (!isDebug) {
            return;
        }
        if (meals == null) {
            Log.d(tag, " map is null ");
            Log.d(tag, BOTTOM_BORDER);
            return;
        }
        // The whole map is built into one string and written as a single debug entry, in the entry
        // order of the map's own iteration.
        StringBuilder caches = new StringBuilder();
        Set<Map.Entry> set = meals.entrySet();
        caches.append(" \n");
        caches.append(PREFIX_BORDER);
        caches.append("Map: ");
        caches.append("\n");
        for (Map.Entry entry : set) {
            caches.append(PREFIX_BORDER);
            caches.append("【").append(entry.getKey()).append(" -> ").append(entry.getValue()).append("】");
            caches.append("\n");
        }
        Log.d(tag, caches.toString());
        // The params line is the one that carries the caller location.
        Log.d(tag, params + callMethodAndLine(0));
        Log.d(tag, BOTTOM_BORDER);

    }


    public static void body(String tag, String mRequestUrl, String params) {
        // Goes through d, so request logs appear only in debug mode and at info level.
        MLog.d(tag, "Request url=" + mRequestUrl + ",reuest params=" + params);

    }
}
