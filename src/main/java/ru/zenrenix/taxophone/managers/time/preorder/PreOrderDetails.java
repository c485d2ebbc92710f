/*
 * Holds one string behind a getter only; nothing here parses it into a date.
 */
package ru.zenrenix.taxophone.managers.time.preorder;

/**
 * A pre-order's booking: the time the car is booked for, in the server's timestamp format.
 */
public class PreOrderDetails {

    private String bookedTime;

    public String getBookedTime() {
        return bookedTime;
    }
}
