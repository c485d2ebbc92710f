/*
 * Server payment method record with no accessors; tests build it through Gson.
 */
package ru.zenrenix.taxophone.provider.payment_provider.models;

/**
 * One of the user's payment methods as the server sends it.
 */
public class PaymentMethod {

    private int id;
    private String type;
}
