/*
 * Id and name of the user's VTM group, filled from server JSON, as the analytics test does with
 * Gson.
 */
package ru.zenrenix.taxophone.provider.vtm_group_provider.models;

/**
 * The user's VTM group as the server sends it.
 */
public class VtmGroupInfo {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
