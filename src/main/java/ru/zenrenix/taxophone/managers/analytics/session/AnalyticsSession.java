/*
 * Logs session events through AnalyticsEvents.logEvent with empty parameters, except session_end,
 * which may carry the session's length. The start time lives in one static field shared by the
 * synchronized start and end methods: start stamps it, and end reads it and clears it.
 */
package ru.zenrenix.taxophone.managers.analytics.session;

import android.os.Bundle;

import ru.zenrenix.taxophone.managers.analytics.events.AnalyticsEvents;

/**
 * Events of the user's session, each reported as one Firebase event prefixed "session_". The
 * session's length is measured from logSessionStart to logSessionEnd.
 */
public final class AnalyticsSession {

    /**
     * Device clock milliseconds set by logSessionStart; zero means no session has begun, or the
     * last one has already ended.
     */
    private static long sessionStartMillis;

    private AnalyticsSession() {
    }

    public static synchronized void logSessionStart() {
        sessionStartMillis = System.currentTimeMillis();
        log("session_start");
    }

    /**
     * Reports the length in milliseconds of the session that logSessionStart began, or no length
     * when none was begun.
     */
    public static synchronized void logSessionEnd() {
        Bundle params = new Bundle();
        // Clearing to zero means a second logSessionEnd without a new start logs session_end with
        // no length_ms. Example: a start at 1000 and an end at 61000 give length_ms 60000.
        if (sessionStartMillis > 0) {
            params.putLong("length_ms", System.currentTimeMillis() - sessionStartMillis);
            sessionStartMillis = 0;
        }
        AnalyticsEvents.logEvent("session_end", params);
    }

    public static void logVtmGroupInfo() {
        log("session_vtm_group_info");
    }

    public static void logOrderConfirmed() {
        log("session_order_confirmed");
    }

    public static void logOrderPaid() {
        log("session_order_paid");
    }

    public static void logPurchase() {
        log("session_purchase");
    }

    public static void logRegistration() {
        log("session_registration");
    }

    public static void logTutorialCompleted() {
        log("session_tutorial_completed");
    }

    public static void logFirstOrder() {
        log("session_first_order");
    }

    public static void logOrderPlaced() {
        log("session_order_placed");
    }

    public static void logTripCompleted() {
        log("session_trip_completed");
    }

    private static void log(String event) {
        AnalyticsEvents.logEvent(event, new Bundle());
    }
}
