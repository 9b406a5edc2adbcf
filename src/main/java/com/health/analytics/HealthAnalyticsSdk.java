/*
 * Records analytics events in SharedPreferences as one JSON array and sends them to the report
 * endpoint in batches. init must run first: until Configure has a context, reads return an empty
 * list and writes are dropped. addEvent and getAllEvent read and rewrite the whole stored list
 * under the class lock. The uploading flag allows one report at a time; removeEvents clears it on
 * success and finishUpload on error.
 */
package com.health.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.health.analytics.db.AnalyticsEvent;
import com.health.analytics.utils.Configure;
import com.health.analytics.utils.HttpUtils;
import com.health.analytics.utils.IResultListener;
import com.health.analytics.utils.MLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Analytics entry point: events are kept on the device as they happen and sent in one signed
 * report to Configure.getPreUrl() + REPORT_PATH; they are dropped only once the server accepts them.
 */
public class HealthAnalyticsSdk {
    private static final String REPORT_PATH = "v1/event/report.do";
    private static final String SP_NAME = "health_analytics";
    private static final String KEY_EVENTS = "events";
    private static String sessionUserId;
    private static boolean uploading;

    public static void init(Context context, String appId, String privateKey, boolean debug) {
        // The application context is stored rather than the caller's, so the static field does not
        // hold on to an activity.
        Configure.setContext(context.getApplicationContext());
        Configure.setAppId(appId);
        Configure.setPrivateKey(privateKey);
        Configure.setDebug(debug);
    }

    public static void setDeviceId(String deviceId) {
        Configure.setDeviceId(deviceId);
    }

    /**
     * The session of this user, started on the first call for them; later events carry its id.
     */
    public static synchronized String getSessionId(String userId) {
        // A new UUID session starts when there is none or when the user differs from the last one:
        // user A, then B, then A again gives three sessions.
        if (TextUtils.isEmpty(Configure.getSessionId()) || !TextUtils.equals(userId, sessionUserId)) {
            sessionUserId = userId;
            Configure.setSessionId(Configure.getUUID());
        }
        return Configure.getSessionId();
    }

    public static synchronized void addEvent(String userId, String eventType, Map<String, String> attrs) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventId = Configure.getUUID();
        event.userId = userId;
        // Takes the session as stored in Configure and never starts one itself.
        event.sessionId = Configure.getSessionId();
        event.eventType = eventType;
        event.eventTime = String.valueOf(System.currentTimeMillis());
        event.eventAttrs = attrs;
        // Each event costs a parse and a serialization of every stored event.
        List<AnalyticsEvent> events = readEvents();
        events.add(event);
        writeEvents(events);
    }

    public static void uploadEvents() {
        getAllEvent();
    }

    /**
     * Returns the events kept so far and sends them, unless a report is already on its way.
     */
    public static synchronized List<AnalyticsEvent> getAllEvent() {
        final List<AnalyticsEvent> events = readEvents();
        // An empty list sends nothing. While a report is in flight the caller still gets the
        // stored events, but no second request starts.
        if (events.isEmpty() || uploading) {
            return events;
        }
        uploading = true;
        HttpUtils.requestSignedAsync(Configure.getPreUrl() + REPORT_PATH, events, new IResultListener() {
            @Override
            public void onComplete(String message) {
                // Removal is by eventId, so events added while the report was in flight stay
                // stored for the next upload.
                removeEvents(events);
            }

            @Override
            public void onError(String errorMsg) {
                // Nothing is removed on error, so the same events go out again on the next call.
                MLog.d(HttpUtils.TAG, "report failed: " + errorMsg);
                finishUpload();
            }
        });
        return events;
    }

    private static synchronized void removeEvents(List<AnalyticsEvent> sent) {
        Set<String> ids = new HashSet<>();
        for (AnalyticsEvent event : sent) {
            ids.add(event.eventId);
        }
        List<AnalyticsEvent> left = new ArrayList<>();
        for (AnalyticsEvent event : readEvents()) {
            if (!ids.contains(event.eventId)) {
                left.add(event);
            }
        }
        writeEvents(left);
        uploading = false;
    }

    private static synchronized void finishUpload() {
        uploading = false;
    }

    private static SharedPreferences sp() {
        return Configure.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static List<AnalyticsEvent> readEvents() {
        if (Configure.getContext() == null) {
            return new ArrayList<>();
        }
        String json = sp().getString(KEY_EVENTS, null);
        // Missing JSON, empty JSON and a null parse result all become an empty list, so callers
        // can always add to the result.
        List<AnalyticsEvent> events = TextUtils.isEmpty(json) ? null : JSON.parseArray(json, AnalyticsEvent.class);
        return events == null ? new ArrayList<AnalyticsEvent>() : events;
    }

    private static void writeEvents(List<AnalyticsEvent> events) {
        if (Configure.getContext() != null) {
            // apply() writes to disk asynchronously, and the in-memory preferences already hold
            // the new list for the next read.
            sp().edit().putString(KEY_EVENTS, JSON.toJSONString(events)).apply();
        }
    }
}
