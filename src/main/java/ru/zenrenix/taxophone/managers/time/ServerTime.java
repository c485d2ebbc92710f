/*
 * Singleton that stores one offset, server milliseconds minus device milliseconds, and adds it to
 * device times.
 */
package ru.zenrenix.taxophone.managers.time;

import java.util.Date;

/**
 * The server's clock, kept as its offset from the device's. The offset is zero until a server
 * timestamp sets it.
 */
public class ServerTime {

    private static final ServerTime instance = new ServerTime();

    /**
     * volatile, so an offset set on one thread is seen by readers on others.
     */
    private volatile long offsetMillis;

    public static ServerTime getInstance() {
        return instance;
    }

    /**
     * Takes the server's current time, as it reports it, for the device's now.
     */
    public void setServerTime(Date serverNow) {
        // Example: the server reports 10:00:05 while the device reads 10:00:00, giving an offset
        // of 5000 ms, so toServerTime adds five seconds.
        offsetMillis = serverNow.getTime() - System.currentTimeMillis();
    }

    public Date toServerTime(Date deviceTime) {
        return new Date(deviceTime.getTime() + offsetMillis);
    }
}
