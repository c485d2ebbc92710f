/*
 * Route and crew type of an order still being assembled, held as RawAddress values and filled
 * reflectively like Order, with no cost, state or crew.
 */
package ru.zenrenix.taxophone.provider.order_provider.models.order_models;

import java.util.Collections;
import java.util.List;

import ru.zenrenix.taxophone.managers.order.models.address.RawAddress;

/**
 * An order the user is still putting together, not yet created on the server.
 */
public class PreOrder implements OrderItem {

    private int crewTypeId;
    private RawAddress departureAddress;
    private RawAddress destinationAddress;
    private List<RawAddress> stops;

    public int getCrewTypeId() {
        return crewTypeId;
    }

    public RawAddress getDepartureAddress() {
        return departureAddress;
    }

    public RawAddress getDestinationAddress() {
        return destinationAddress;
    }

    /**
     * Never null: a pre-order without stops gives an empty list.
     */
    public List<RawAddress> getStops() {
        // Gives the held list itself when set; the empty fallback is immutable.
        return (stops != null) ? stops : Collections.emptyList();
    }
}
