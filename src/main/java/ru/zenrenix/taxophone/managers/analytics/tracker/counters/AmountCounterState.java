/*
 * Immutable pair of a running double sum and its start time in epoch milliseconds; a change means
 * building a new instance, as AnalyticsTracker.addOrderAmount does.
 */
package ru.zenrenix.taxophone.managers.analytics.tracker.counters;

/**
 * A monthly sum and the time its month's counting began.
 */
public class AmountCounterState {

    private final double amount;
    /**
     * Epoch milliseconds from System.currentTimeMillis when built by create.
     */
    private final long timestamp;

    public AmountCounterState(double amount, long timestamp) {
        this.amount = amount;
        this.timestamp = timestamp;
    }

    /**
     * Zero, stamped with the current time.
     */
    public static AmountCounterState create() {
        return new AmountCounterState(0.0, System.currentTimeMillis());
    }

    public double getAmount() {
        return amount;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
