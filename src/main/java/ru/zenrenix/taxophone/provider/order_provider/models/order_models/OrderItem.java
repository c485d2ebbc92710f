package ru.zenrenix.taxophone.provider.order_provider.models.order_models;

/**
 * A row of the active orders list: an Order the server holds, or a PreOrder not yet created.
 */
public interface OrderItem {
}
