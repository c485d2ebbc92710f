/*
 * Read-only holder of a tariff's id, flags and minimal cost; CrewTypesManager finds one by its id.
 */
package ru.zenrenix.taxophone.provider.crew_types_provider.models;

/**
 * A tariff (crew type) as the server sends it.
 */
public class CrewType {

    private int id;
    private boolean fixedCost;
    private boolean destinationHidden;
    /**
     * A double, like the costs that CostFormatter formats.
     */
    private double minimalCost;

    public int getId() {
        return id;
    }

    public boolean isFixedCost() {
        return fixedCost;
    }

    public boolean isDestinationHidden() {
        return destinationHidden;
    }

    public double getMinimalCost() {
        return minimalCost;
    }
}
