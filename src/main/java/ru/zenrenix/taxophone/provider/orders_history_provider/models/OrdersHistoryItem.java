/*
 * Route of a finished order, which OrdersHistoryAddressView reads to show departure, then each
 * stop, then destination.
 */
package ru.zenrenix.taxophone.provider.orders_history_provider.models;

import java.util.Collections;
import java.util.List;

import ru.zenrenix.taxophone.managers.order.models.address.Address;

/**
 * A past order as the server sends it: its route.
 */
public class OrdersHistoryItem {

    private Address departureAddress;
    private List<Address> stops;
    private Address destinationAddress;

    public Address getDepartureAddress() {
        return departureAddress;
    }

    /**
     * Never null: an order without stops gives an empty list.
     */
    public List<Address> getStops() {
        // The held list itself when present; OrdersHistoryAddressView places its entries between
        // the two ends.
        return (stops != null) ? stops : Collections.emptyList();
    }

    public Address getDestinationAddress() {
        return destinationAddress;
    }
}
