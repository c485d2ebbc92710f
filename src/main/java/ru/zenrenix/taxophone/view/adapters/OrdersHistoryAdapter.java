/*
 * Lists order history entries in a RecyclerView, each row an OrdersHistoryAddressView created in
 * code. The list starts as the repository's history and can be replaced by setOrders. Each holder
 * hands its item to the view, sets the list display type, refreshes it and animates the row.
 */
package ru.zenrenix.taxophone.view.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.zenrenix.taxophone.managers.history.OrdersHistoryRepository;
import ru.zenrenix.taxophone.provider.orders_history_provider.models.OrdersHistoryItem;
import ru.zenrenix.taxophone.view.adapters.base.BaseListAdapter;
import ru.zenrenix.taxophone.view.view.OrdersHistoryAddressView;

public class OrdersHistoryAdapter extends BaseListAdapter<OrdersHistoryAdapter.OrdersHistoryViewHolder> {

    /**
     * Read once when the adapter is built; later changes in the repository show only if setOrders
     * is called.
     */
    private List<OrdersHistoryItem> orders = OrdersHistoryRepository.getInstance().getOrdersHistory();

    @Override
    public void onBindViewHolder(OrdersHistoryViewHolder holder, int position) {
        // Out-of-range positions are ignored instead of throwing.
        if (position < 0 || position >= getItemCount()) return;
        holder.bind(orders.get(position), position);
    }

    @Override
    public OrdersHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OrdersHistoryAddressView view = new OrdersHistoryAddressView(parent.getContext());

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        view.setLayoutParams(layoutParams);

        return new OrdersHistoryViewHolder(view);
    }

    public void setOrders(List<OrdersHistoryItem> orders) {
        // No notify call is made here, so the caller must notify the adapter for rows to redraw.
        this.orders = orders;
    }

    @Override
    public int getItemCount() {
        return orders != null ? orders.size() : 0;
    }

    class OrdersHistoryViewHolder extends RecyclerView.ViewHolder {
        private final OrdersHistoryAddressView addressView;

        OrdersHistoryViewHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder only creates OrdersHistoryAddressView
            // rows.
            addressView = (OrdersHistoryAddressView)itemView;
        }

        void bind(OrdersHistoryItem item, int position) {
            // A null entry leaves the recycled row showing its earlier item.
            if (item == null) return;

            addressView.setOrdersHistoryItem(item);
            addressView.setDisplayType(OrdersHistoryAddressView.DisplayType.LIST);
            addressView.refresh();
            animateItem(addressView, position);
        }
    }
}
