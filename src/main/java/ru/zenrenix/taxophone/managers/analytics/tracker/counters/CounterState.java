/*
 * Immutable pair of an int count and its start time in epoch milliseconds;
 * AnalyticsTracker.increment builds the next state from the stored one.
 */
package ru.zenrenix.taxophone.managers.analytics.tracker.counters;

/**
 * A monthly count and the time its month's counting began.
 */
public class CounterState {

    /**
     * An int, to match the getInt and putInt calls that AnalyticsTracker uses for the _value key.
     */
    private final int count;
    private final long timestamp;

    public CounterState(int count, long timestamp) {
        this.count = count;
        this.timestamp = timestamp;
    }

    /**
     * Zero, stamped with the current time.
     */
    public static CounterState create() {
        return new CounterState(0, System.currentTimeMillis());
    }

    public int getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
