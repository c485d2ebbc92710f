/*
 * Read-only id and title; OrdersHistoryRepository finds a source by id and shows its title,
 * falling back to default text when none matches.
 */
package ru.zenrenix.taxophone.provider.order_provider.models;

/**
 * Where orders come from (the app, a partner, a phone call), as the server sends it.
 */
public class OrderSource {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
