/*
 * Read-only holder of three strings about the car and crew, with the numbers kept as text too.
 */
package ru.zenrenix.taxophone.provider.crews_provider.models;

/**
 * The crew assigned to an order as the server sends it.
 */
public class Crew {

    private String carModel;
    private String carNumber;
    private String crewNumber;

    public String getCarModel() {
        return carModel;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getCrewNumber() {
        return crewNumber;
    }
}
