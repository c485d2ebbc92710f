/*
 * Five strings read only through getters. Address copies all of them, and any may be null, which
 * Address's join treats as empty.
 */
package ru.zenrenix.taxophone.managers.order.models.address;

/**
 * An address as the user picked it for an order not yet created: the place's name (title), its
 * city or area (subtitle) and the street-level parts.
 */
public class RawAddress {

    private String title;
    private String subtitle;
    private String street;
    private String house;
    /**
     * Only a departure's display text uses the porch.
     */
    private String porch;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getStreet() {
        return street;
    }

    public String getHouse() {
        return house;
    }

    public String getPorch() {
        return porch;
    }
}
