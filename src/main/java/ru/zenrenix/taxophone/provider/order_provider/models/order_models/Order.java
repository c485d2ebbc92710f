/*
 * Read-only snapshot of one active order. It has no setters or constructor, so its fields are
 * filled reflectively; the tests do this with Gson from JSON whose keys match these field names.
 * As an OrderItem it shares the orders list with PreOrder, but its addresses are full Address
 * objects where PreOrder holds RawAddress.
 */
package ru.zenrenix.taxophone.provider.order_provider.models.order_models;

import java.util.Collections;
import java.util.List;

import ru.zenrenix.taxophone.managers.order.models.address.Address;
import ru.zenrenix.taxophone.managers.time.preorder.PreOrderDetails;
import ru.zenrenix.taxophone.provider.crews_provider.models.Crew;

/**
 * An active order as the dispatch server sends it.
 */
public class Order implements OrderItem {

    private long id;
    private int sourceId;
    private int crewTypeId;
    private double cost;
    /**
     * Server state code kept as plain text, such as crew_assigned, accepted or aborted in the
     * tests; nothing here checks it against a fixed set.
     */
    private String state;
    private boolean preOrder;
    private String assignedCrewId;
    private PreOrderDetails preOrderDetails;
    private boolean elapsedTimeLabelHidden;
    /**
     * Timestamp text, which the tests write in the yyyy-MM-dd HH:mm:ss form.
     */
    private String crewArrivalTime;
    private Address departureAddress;
    private Address destinationAddress;
    private List<Address> stops;
    private Crew crew;

    public long getId() {
        return id;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getCrewTypeId() {
        return crewTypeId;
    }

    public double getCost() {
        return cost;
    }

    public String getState() {
        return state;
    }

    public boolean isPreOrder() {
        return preOrder;
    }

    public String getAssignedCrewId() {
        return assignedCrewId;
    }

    public PreOrderDetails getPreOrderDetails() {
        return preOrderDetails;
    }

    public boolean isElapsedTimeLabelHidden() {
        return elapsedTimeLabelHidden;
    }

    public String getCrewArrivalTime() {
        return crewArrivalTime;
    }

    public Address getDepartureAddress() {
        return departureAddress;
    }

    public Address getDestinationAddress() {
        return destinationAddress;
    }

    /**
     * Never null: an order without stops gives an empty list.
     */
    public List<Address> getStops() {
        // Returns the held list itself when present, so changes made through it reach this order;
        // the empty fallback is immutable and throws on add.
        return (stops != null) ? stops : Collections.emptyList();
    }

    public Crew getCrew() {
        return crew;
    }
}
