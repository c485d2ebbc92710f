/*
 * Vertical view that turns an OrdersHistoryItem into stacked address rows. Callers set the item
 * and display type, then call refresh; the setters alone change nothing on screen. refresh clears
 * and re-inflates every row, giving the first route entry the DEPARTURE kind and each later one
 * ARRIVAL, and bindAddress fills each row.
 */
package ru.zenrenix.taxophone.view.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.managers.order.models.address.Address;
import ru.zenrenix.taxophone.provider.orders_history_provider.models.OrdersHistoryItem;

/**
 * A past order's route: one address row each for its departure, its stops and its destination,
 * in that order.
 */
public class OrdersHistoryAddressView extends LinearLayout {

    /**
     * LIST is the row of the history list, where stop times are hidden.
     */
    public enum DisplayType {
        LIST
    }

    private OrdersHistoryItem item;
    /**
     * With LIST, the only enum value, stop times are hidden; a null passed to setDisplayType makes
     * them visible.
     */
    private DisplayType displayType = DisplayType.LIST;

    public OrdersHistoryAddressView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setOrdersHistoryItem(OrdersHistoryItem item) {
        this.item = item;
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
    }

    /**
     * Rebuilds the rows from the item set last.
     */
    public void refresh() {
        // Clearing first makes a second refresh replace rows rather than add to them; a null item
        // leaves the view empty.
        removeAllViews();
        if (item == null) {
            return;
        }
        List<Address> route = new ArrayList<>();
        route.add(item.getDepartureAddress());
        route.addAll(item.getStops());
        route.add(item.getDestinationAddress());

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < route.size(); i++) {
            Address address = route.get(i);
            // A missing address is skipped, but its index still counts. So with no departure, the
            // first row drawn gets the ARRIVAL kind.
            if (address == null) continue;

            Address.AddressKind kind = (i == 0) ? Address.AddressKind.DEPARTURE : Address.AddressKind.ARRIVAL;
            // Inflated against this view for its layout params but not attached, since addView
            // attaches it next.
            View row = inflater.inflate(R.layout.layout_order_history_detail_single_address, this, false);
            bindAddress(row, address, kind);
            addView(row);
        }
    }

    /**
     * As OrdersAdapter sets a stop: title and subtitle when the address has a subtitle, else the
     * whole address in the placeholder line, without a trailing comma; the built address string
     * when the street-level parts are empty.
     */
    private void bindAddress(View row, Address address, Address.AddressKind kind) {
        TextView placeholderView = row.findViewById(R.id.address_placeholder);
        TextView titleView = row.findViewById(R.id.address_title);
        TextView subtitleView = row.findViewById(R.id.address_subtitle);

        String fullAddress = address.getFullAddress(kind, " ").trim();
        // A length above 1 leaves a lone comma untouched. Only one trailing comma is cut, e.g.
        // Lenina St 5, becomes Lenina St 5.
        if (fullAddress.length() > 1 && fullAddress.endsWith(",")) {
            fullAddress = fullAddress.substring(0, fullAddress.length() - 1);
        }
        if (fullAddress.isEmpty()) {
            // Reached when getFullAddress yields nothing but whitespace, or only a comma.
            fullAddress = Address.buildAddressString(address, kind, ", ");
        }
        boolean hasSubtitle = !TextUtils.isEmpty(address.getSubtitle());
        placeholderView.setText(hasSubtitle ? null : fullAddress);
        titleView.setText(hasSubtitle ? fullAddress : null);
        subtitleView.setText(hasSubtitle ? address.getSubtitle() : null);

        int stopTimeVisibility = (displayType == DisplayType.LIST) ? GONE : VISIBLE;
        row.findViewById(R.id.stop_time_start).setVisibility(stopTimeVisibility);
        row.findViewById(R.id.stop_time_end).setVisibility(stopTimeVisibility);
    }
}
