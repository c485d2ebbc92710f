/*
 * Logs Firebase Analytics events and user properties, looking up FirebaseAnalytics for the
 * application context anew on every call. Most methods send a fixed event name with an empty
 * Bundle, and a few add one or two parameters taken from their argument. The pay and orders events
 * also carry a first_in_month flag. It is driven by two static booleans that the synchronized
 * reset methods clear and the synchronized log methods set, so exactly one event after each reset
 * reports true. Every call passes TaxophoneApplication.instance() as the context, which is null
 * before the application's onCreate.
 */
package ru.zenrenix.taxophone.managers.analytics.events;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.vtm_group_provider.models.VtmGroupInfo;

/**
 * Plain analytics events: each call logs one Firebase event named after it, its argument as the
 * event's parameters. Firebase is reached through the application, so these work while the
 * tracker is absent.
 */
public final class AnalyticsEvents {

    /**
     * Parameter key shared by the pay and orders events; its value is the negation of the matching
     * sent flag, read before that flag is set.
     */
    private static final String FIRST_IN_MONTH = "first_in_month";

    /**
     * Whether this month's first pay event (a payment method selected) has gone out. The first
     * one of a month carries first_in_month=true; resetPayEvents starts a new month.
     */
    private static boolean payEventSent;

    /**
     * Whether this month's first orders event (an order placed) has gone out, under the same rule
     * as payEventSent; resetOrdersEvents starts a new month.
     */
    private static boolean ordersEventSent;

    private AnalyticsEvents() {
    }

    /**
     * Also the entry point AnalyticsSession uses for all its events; the FirebaseAnalytics
     * instance is fetched here each time, not cached in a field.
     */
    public static void logEvent(String event, Bundle params) {
        FirebaseAnalytics.getInstance(TaxophoneApplication.instance()).logEvent(event, params);
    }

    /**
     * Shorthand for events without parameters; it sends an empty Bundle rather than null.
     */
    private static void logEvent(String event) {
        logEvent(event, new Bundle());
    }

    /**
     * Sets a Firebase user property by name, passing the value as given.
     */
    public static void setUserProperty(String name, String value) {
        FirebaseAnalytics.getInstance(TaxophoneApplication.instance()).setUserProperty(name, value);
    }

    /**
     * The next payment method selected counts as the month's first again.
     */
    public static synchronized void resetPayEvents() {
        payEventSent = false;
    }

    /**
     * The next order placed counts as the month's first again.
     */
    public static synchronized void resetOrdersEvents() {
        ordersEventSent = false;
    }

    /**
     * Synchronized on the class object together with resetPayEvents, so reading payEventSent and
     * setting it happen as one step and two threads cannot both report true. Example: after a
     * reset, two selections log first_in_month=true and then false, and every later one logs false
     * until the next reset.
     */
    public static synchronized void logPaymentMethodSelected(int value) {
        Bundle params = new Bundle();
        params.putInt("value", value);
        // The flag must be read before it is set on the next line; swapping the two lines would
        // make every event report false.
        params.putBoolean(FIRST_IN_MONTH, !payEventSent);
        payEventSent = true;
        logEvent("payment_method_selected", params);
    }

    /**
     * Same pattern as logPaymentMethodSelected, under the same class lock, but with its own flag,
     * so pay and orders events count their firsts independently.
     */
    public static synchronized void logOrderPlaced() {
        Bundle params = new Bundle();
        params.putBoolean(FIRST_IN_MONTH, !ordersEventSent);
        ordersEventSent = true;
        logEvent("order_placed", params);
    }

    /**
     * A null groupInfo still logs the event, just with no parameters; otherwise both the id and
     * the name are added.
     */
    public static void logVtmGroupInfo(VtmGroupInfo groupInfo) {
        Bundle params = new Bundle();
        if (groupInfo != null) {
            params.putInt("group_id", groupInfo.getId());
            params.putString("group_name", groupInfo.getName());
        }
        logEvent("vtm_group_info", params);
    }

    public static void logCardPaymentToggled(boolean enabled) {
        Bundle params = new Bundle();
        params.putBoolean("enabled", enabled);
        logEvent("card_payment_toggled", params);
    }

    /**
     * Records the error's runtime class name and its message, which may be null for a Throwable.
     * The error itself must not be null, since getClass is called on it.
     */
    public static void logError(Throwable error) {
        Bundle params = new Bundle();
        params.putString("error_class", error.getClass().getName());
        params.putString("error_message", error.getMessage());
        logEvent("error", params);
    }

    public static void logRateAppAnswered(boolean value) {
        Bundle params = new Bundle();
        params.putBoolean("value", value);
        logEvent("rate_app_answered", params);
    }

    public static void logSearchQuery(String query) {
        logText("search_query", "query", query);
    }

    public static void logShareClicked(String target) {
        logText("share_clicked", "target", target);
    }

    public static void logTariffSelected(String tariff) {
        logText("tariff_selected", "tariff", tariff);
    }

    /**
     * Shared by the three single-string events: one event name, one key and the value as given,
     * null included.
     */
    private static void logText(String event, String key, String value) {
        Bundle params = new Bundle();
        params.putString(key, value);
        logEvent(event, params);
    }

    /**
     * Every method from here on sends an empty Bundle through the private logEvent, so none of
     * them reads or changes the first_in_month flags.
     */
    public static void logAddressSearch() {
        logEvent("address_search");
    }

    public static void logAddressSelected() {
        logEvent("address_selected");
    }

    public static void logAppClosed() {
        logEvent("app_closed");
    }

    public static void logAppLaunch() {
        logEvent("app_launch");
    }

    public static void logAppUpdated() {
        logEvent("app_updated");
    }

    public static void logAuthorizationStart() {
        logEvent("authorization_start");
    }

    public static void logAuthorizationSuccess() {
        logEvent("authorization_success");
    }

    public static void logBonusesShown() {
        logEvent("bonuses_shown");
    }

    public static void logCallToDispatcher() {
        logEvent("call_to_dispatcher");
    }

    public static void logCarArrived() {
        logEvent("car_arrived");
    }

    public static void logCarAssigned() {
        logEvent("car_assigned");
    }

    public static void logChatOpened() {
        logEvent("chat_opened");
    }

    public static void logCostShown() {
        logEvent("cost_shown");
    }

    public static void logDriverCalled() {
        logEvent("driver_called");
    }

    public static void logDriverInfoShown() {
        logEvent("driver_info_shown");
    }

    public static void logDriverRated() {
        logEvent("driver_rated");
    }

    public static void logEditOrder() {
        logEvent("edit_order");
    }

    public static void logFavoriteAddressAdded() {
        logEvent("favorite_address_added");
    }

    public static void logFeedbackSent() {
        logEvent("feedback_sent");
    }

    /**
     * Unrelated to the first_in_month flag of logOrderPlaced; this sends only the event name.
     */
    public static void logFirstOrder() {
        logEvent("first_order");
    }

    public static void logHelpOpened() {
        logEvent("help_opened");
    }

    public static void logHistoryOpened() {
        logEvent("history_opened");
    }

    public static void logLanguageChanged() {
        logEvent("language_changed");
    }

    public static void logLogout() {
        logEvent("logout");
    }

    public static void logMapMoved() {
        logEvent("map_moved");
    }

    public static void logMenuOpened() {
        logEvent("menu_opened");
    }

    public static void logNewsOpened() {
        logEvent("news_opened");
    }

    public static void logNotificationOpened() {
        logEvent("notification_opened");
    }

    public static void logOrderCancelled() {
        logEvent("order_cancelled");
    }

    public static void logOrderCompleted() {
        logEvent("order_completed");
    }

    public static void logOrderDetailsShown() {
        logEvent("order_details_shown");
    }

    public static void logOrderRepeated() {
        logEvent("order_repeated");
    }

    public static void logPaymentMethodsOpened() {
        logEvent("payment_methods_opened");
    }

    public static void logPhoneConfirmed() {
        logEvent("phone_confirmed");
    }

    public static void logPreorderCreated() {
        logEvent("preorder_created");
    }

    public static void logProfileOpened() {
        logEvent("profile_opened");
    }

    public static void logProfileSaved() {
        logEvent("profile_saved");
    }

    public static void logPromoCodeOpened() {
        logEvent("promo_code_opened");
    }

    public static void logPromoCodeRejected() {
        logEvent("promo_code_rejected");
    }

    public static void logPushReceived() {
        logEvent("push_received");
    }

    public static void logRateAppShown() {
        logEvent("rate_app_shown");
    }

    public static void logReferralOpened() {
        logEvent("referral_opened");
    }

    public static void logReferralShared() {
        logEvent("referral_shared");
    }

    public static void logRouteBuilt() {
        logEvent("route_built");
    }

    public static void logSettingsOpened() {
        logEvent("settings_opened");
    }

    public static void logSplashShown() {
        logEvent("splash_shown");
    }

    /**
     * A different event from AnalyticsSession.logTripCompleted, which logs session_trip_completed
     * instead.
     */
    public static void logTripCompleted() {
        logEvent("trip_completed");
    }

    public static void logTripRated() {
        logEvent("trip_rated");
    }

    public static void logWaitingStarted() {
        logEvent("waiting_started");
    }

    public static void logWalletOpened() {
        logEvent("wallet_opened");
    }

    public static void logWalletRefilled() {
        logEvent("wallet_refilled");
    }

    public static void logWidgetUsed() {
        logEvent("widget_used");
    }

    public static void logZoneChanged() {
        logEvent("zone_changed");
    }
}
