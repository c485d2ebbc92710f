/*
 * Date helpers for orders: parseDate reads the server's timestamp text, and formatOrderDate
 * applies it to an order's pre-order booked time to produce display text in the device locale.
 */
package ru.zenrenix.taxophone.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.zenrenix.taxophone.managers.time.preorder.PreOrderDetails;
import ru.zenrenix.taxophone.provider.order_provider.models.order_models.Order;

public final class OrderUtils {

    /**
     * The one timestamp format the server sends, on the server's clock.
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private OrderUtils() {
    }

    /**
     * Null when the text is not a server timestamp.
     */
    public static Date parseDate(String timestamp) {
        try {
            // A new formatter is made on each call, so callers share no SimpleDateFormat state.
            // Locale.US fixes the digits the parser expects, and parse reads from the start of the
            // text, ignoring anything after the seconds.
            return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(timestamp);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The time the order is booked for, with its day when withDate is set; "" when the order has
     * no readable booked time.
     */
    public static String formatOrderDate(Order order, boolean withDate) {
        PreOrderDetails details = order.getPreOrderDetails();
        Date bookedTime = (details != null) ? parseDate(details.getBookedTime()) : null;
        if (bookedTime == null) {
            return "";
        }
        // With a booked time of 09:30:00, the result is 09:30 without the date, or 09:30 preceded
        // by day, month and year with it.
        String pattern = withDate ? "dd.MM.yyyy HH:mm" : "HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(bookedTime);
    }
}
