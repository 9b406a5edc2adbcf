/*
 * Plain public fields, so the JSON library can serialize the list for storage and for the report,
 * and parse it back.
 */
package com.health.analytics.db;

import java.util.Map;

/**
 * One recorded event, as kept on the device and sent in the report's eventData list.
 */
public class AnalyticsEvent {
    public String eventId;
    public String userId;
    public String sessionId;
    public String eventType;
    // epoch milliseconds
    public String eventTime;
    public Map<String, String> eventAttrs;
}
