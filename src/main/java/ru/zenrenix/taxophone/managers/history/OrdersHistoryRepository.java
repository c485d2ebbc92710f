/*
 * Singleton that holds the history list and the source list in memory; each is empty until its
 * setter replaces it whole. getSource finds a source by id, and getSourceTitle turns the result,
 * null included, into display text, so getSourceTitle(getSource(id)) gives the default text for an
 * unknown id. Order numbers come from a format string resource.
 */
package ru.zenrenix.taxophone.managers.history;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.order_provider.models.OrderSource;
import ru.zenrenix.taxophone.provider.order_provider.models.order_models.Order;
import ru.zenrenix.taxophone.provider.orders_history_provider.models.OrdersHistoryItem;

/**
 * The user's past orders and the order sources, as their loaders set them, and how an order's
 * number and source read.
 */
public class OrdersHistoryRepository {

    private static final OrdersHistoryRepository instance = new OrdersHistoryRepository();

    private List<OrdersHistoryItem> ordersHistory = new ArrayList<>();
    private List<OrderSource> sources = new ArrayList<>();

    public static OrdersHistoryRepository getInstance() {
        return instance;
    }

    public List<OrdersHistoryItem> getOrdersHistory() {
        return ordersHistory;
    }

    public void setOrdersHistory(List<OrdersHistoryItem> ordersHistory) {
        this.ordersHistory = ordersHistory;
    }

    public void setSources(List<OrderSource> sources) {
        this.sources = sources;
    }

    /**
     * Null when no source has that id.
     */
    public OrderSource getSource(int sourceId) {
        // Linear scan; the first source with a matching id wins.
        for (OrderSource source : sources) {
            if (source.getId() == sourceId) {
                return source;
            }
        }
        return null;
    }

    public String getSourceTitle(OrderSource source) {
        // A missing source falls back to the order_source_default string rather than to null.
        return (source != null)
                ? source.getTitle()
                : TaxophoneApplication.instance().getString(R.string.order_source_default);
    }

    public String getOrderNumberText(Order order) {
        // The order id fills the placeholder of the order_number_format resource through
        // getString's format arguments.
        return TaxophoneApplication.instance().getString(R.string.order_number_format, order.getId());
    }
}
