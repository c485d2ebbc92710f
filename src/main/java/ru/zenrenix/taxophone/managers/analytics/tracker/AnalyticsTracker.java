/*
 * Stores each named counter in the analytics_tracker preferences file as two keys, the name plus
 * _value and the name plus _timestamp. It reads them back into CounterState or AmountCounterState
 * and pushes new totals to Firebase as user properties named after the counter. increment and
 * addOrderAmount each read, add, write and report, in that order, and the counting log methods
 * call increment before logging their event. start creates the single instance and getInstance
 * returns it, null before the first start.
 */
package ru.zenrenix.taxophone.managers.analytics.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import ru.zenrenix.taxophone.managers.analytics.tracker.counters.AmountCounterState;
import ru.zenrenix.taxophone.managers.analytics.tracker.counters.CounterState;

/**
 * Keeps the monthly counters in the app's SharedPreferences, so they outlive a restart, reports
 * each counter as the Firebase user property of its name and logs the tracked events. Absent
 * until the application starts it.
 */
public class AnalyticsTracker {

    private static final String PAY_COUNTER = "g_pay_counter";
    private static final String ORDERS_COUNTER = "orders_counter";
    private static final String PROMO_APPLY_COUNTER = "promo_apply_counter";
    private static final String REFERRAL_SHARE_COUNTER = "referral_share_counter";
    private static final String ORDERS_TOTAL_AMOUNT = "orders_total_amount";

    /**
     * Suffixes for a counter's two preference keys; whether the timestamp key is present decides
     * whether the counter exists yet.
     */
    private static final String VALUE_SUFFIX = "_value";
    private static final String TIMESTAMP_SUFFIX = "_timestamp";

    /**
     * A second start replaces this instance with a new one over the same preferences file.
     */
    private static AnalyticsTracker instance;

    private final SharedPreferences preferences;
    private final FirebaseAnalytics firebaseAnalytics;

    private AnalyticsTracker(Context context) {
        // MODE_PRIVATE keeps the file to this app; all five counters share this one file.
        preferences = context.getSharedPreferences("analytics_tracker", Context.MODE_PRIVATE);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void start(Context context) {
        instance = new AnalyticsTracker(context);
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    public CounterState getPayCounter() {
        return readCounter(PAY_COUNTER);
    }

    public void setPayCounter(CounterState state) {
        writeCounter(PAY_COUNTER, state);
    }

    public CounterState getOrdersCounter() {
        return readCounter(ORDERS_COUNTER);
    }

    public void setOrdersCounter(CounterState state) {
        writeCounter(ORDERS_COUNTER, state);
    }

    public CounterState getPromoApplyCounter() {
        return readCounter(PROMO_APPLY_COUNTER);
    }

    public void setPromoApplyCounter(CounterState state) {
        writeCounter(PROMO_APPLY_COUNTER, state);
    }

    public CounterState getReferralShareCounter() {
        return readCounter(REFERRAL_SHARE_COUNTER);
    }

    public void setReferralShareCounter(CounterState state) {
        writeCounter(REFERRAL_SHARE_COUNTER, state);
    }

    /**
     * A counter never stored before starts at zero in the current month and is stored at once,
     * so that its month stays the one it began in.
     */
    public AmountCounterState getOrdersTotalAmountCounter() {
        if (!preferences.contains(ORDERS_TOTAL_AMOUNT + TIMESTAMP_SUFFIX)) {
            setOrdersTotalAmountCounter(AmountCounterState.create());
        }
        // SharedPreferences has no double type, so the sum is kept as its raw bits in a long and
        // decoded here; setOrdersTotalAmountCounter encodes it the same way.
        return new AmountCounterState(
                Double.longBitsToDouble(preferences.getLong(ORDERS_TOTAL_AMOUNT + VALUE_SUFFIX, 0L)),
                preferences.getLong(ORDERS_TOTAL_AMOUNT + TIMESTAMP_SUFFIX, 0L));
    }

    public void setOrdersTotalAmountCounter(AmountCounterState state) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a read right after sees the new values.
        preferences.edit()
                .putLong(ORDERS_TOTAL_AMOUNT + VALUE_SUFFIX, Double.doubleToLongBits(state.getAmount()))
                .putLong(ORDERS_TOTAL_AMOUNT + TIMESTAMP_SUFFIX, state.getTimestamp())
                .apply();
    }

    /**
     * Firebase user properties are strings, so the count is sent as its decimal text.
     */
    public void setCounterValue(String name, int value) {
        firebaseAnalytics.setUserProperty(name, String.valueOf(value));
    }

    public void setAmountValue(String name, double value) {
        firebaseAnalytics.setUserProperty(name, String.valueOf(value));
    }

    /**
     * Keeps the stored timestamp, so adding never restarts the month. Example: a stored 150.5 plus
     * an amount of 49.5 stores 200.0 and sets the user property orders_total_amount to "200.0".
     */
    public void addOrderAmount(double amount) {
        AmountCounterState state = getOrdersTotalAmountCounter();
        double total = state.getAmount() + amount;
        setOrdersTotalAmountCounter(new AmountCounterState(total, state.getTimestamp()));
        setAmountValue(ORDERS_TOTAL_AMOUNT, total);
    }

    /**
     * Counter names double as user property names, so this updates the g_pay_counter property
     * before logging g_pay_used.
     */
    public void logGPayUsed() {
        increment(PAY_COUNTER);
        logEvent("g_pay_used");
    }

    public void logOrderCreated() {
        increment(ORDERS_COUNTER);
        logEvent("order_created");
    }

    public void logPromoApplied() {
        increment(PROMO_APPLY_COUNTER);
        logEvent("promo_applied");
    }

    /**
     * The events from here down only log; no counter changes.
     */
    public void logBankCardAdded() {
        logEvent("bank_card_added");
    }

    public void logBankCardRemoved() {
        logEvent("bank_card_removed");
    }

    public void logTipsAdded() {
        logEvent("tips_added");
    }

    public void logTipsRemoved() {
        logEvent("tips_removed");
    }

    public void logGPayPayment() {
        logEvent("g_pay_payment");
    }

    public void logOrdersLimitReached() {
        logEvent("orders_limit_reached");
    }

    public void logPromoApplyLimitReached() {
        logEvent("promo_apply_limit_reached");
    }

    public void logReferralShareLimitReached() {
        logEvent("referral_share_limit_reached");
    }

    public void setUserProperty(String name, String value) {
        firebaseAnalytics.setUserProperty(name, value);
    }

    public void logEvent(String event, Bundle bundle) {
        firebaseAnalytics.logEvent(event, bundle);
    }

    private void logEvent(String event) {
        logEvent(event, new Bundle());
    }

    /**
     * Example: a stored count of 4 becomes 5 in preferences and in the user property "5", and the
     * month's timestamp is carried over unchanged.
     */
    private void increment(String name) {
        CounterState state = readCounter(name);
        CounterState next = new CounterState(state.getCount() + 1, state.getTimestamp());
        writeCounter(name, next);
        setCounterValue(name, next.getCount());
    }

    /**
     * Same rule as the amount: a counter never stored before is stored at once.
     */
    private CounterState readCounter(String name) {
        // Writing a new zero counter first means the values read below come from preferences, with
        // the time of first use as the month's start.
        if (!preferences.contains(name + TIMESTAMP_SUFFIX)) {
            writeCounter(name, CounterState.create());
        }
        return new CounterState(preferences.getInt(name + VALUE_SUFFIX, 0),
                preferences.getLong(name + TIMESTAMP_SUFFIX, 0L));
    }

    /**
     * Both keys go through one editor, so they are applied together.
     */
    private void writeCounter(String name, CounterState state) {
        preferences.edit()
                .putInt(name + VALUE_SUFFIX, state.getCount())
                .putLong(name + TIMESTAMP_SUFFIX, state.getTimestamp())
                .apply();
    }
}
