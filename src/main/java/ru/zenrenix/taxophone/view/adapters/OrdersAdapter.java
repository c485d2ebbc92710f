/*
 * Binds a RecyclerView list of order items, each either a created Order or a PreOrder, into rows
 * inflated from list_item_orders. setOrders swaps in a new list and redraws every row, and
 * onBindViewHolder passes each item to OrderViewHolder.bind. That method picks a branch by the
 * item's runtime type and calls a fixed sequence of helpers, which fill or clear the id, cost,
 * departure, stops, arrival, status and crew views. Rows are recycled, so most helpers either set
 * or clear each view they own. Display rules and data come from the Settings, CrewTypesManager,
 * CostFormatter and OrdersHistoryRepository singletons, and strings and inflation go through the
 * application context.
 */
package ru.zenrenix.taxophone.view.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.managers.time.ServerTime;
import ru.zenrenix.taxophone.managers.time.preorder.PreOrderDetails;
import ru.zenrenix.taxophone.managers.crewtypes.CrewTypesManager;
import ru.zenrenix.taxophone.managers.currency.CurrencyManager;
import ru.zenrenix.taxophone.managers.order.Settings;
import ru.zenrenix.taxophone.managers.order.models.address.Address;
import ru.zenrenix.taxophone.managers.order.models.address.RawAddress;
import ru.zenrenix.taxophone.managers.history.OrdersHistoryRepository;
import ru.zenrenix.taxophone.managers.cost.CostFormatter;
import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;
import ru.zenrenix.taxophone.provider.crews_provider.models.Crew;
import ru.zenrenix.taxophone.provider.order_provider.models.order_models.Order;
import ru.zenrenix.taxophone.provider.order_provider.models.order_models.OrderItem;
import ru.zenrenix.taxophone.provider.order_provider.models.order_models.PreOrder;
import ru.zenrenix.taxophone.provider.order_provider.models.preliminary_cost_calculating_models.OrderPreliminaryInfo;
import ru.zenrenix.taxophone.utils.BitmapUtils;
import ru.zenrenix.taxophone.utils.OrderUtils;
import ru.zenrenix.taxophone.view.adapters.base.BaseListAdapter;

public class OrdersAdapter extends BaseListAdapter<OrdersAdapter.OrderViewHolder> {

    /**
     * The application context, not an Activity's, supplies strings, dimensions and the inflater
     * for stop views, so it carries the application theme rather than a screen's.
     */
    private final Context context = TaxophoneApplication.instance();

    /**
     * Starts empty so getItemCount returns 0 before setOrders is called. setOrders keeps the given
     * list itself rather than copying it, and the list must not be null because getItemCount calls
     * size on it.
     */
    private List<OrderItem> orders = new ArrayList<>();

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        // The position both indexes the list and is passed on to drive the row's entry animation.
        holder.bind(orders.get(position), position);
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row layout params from
        // the RecyclerView, which attaches the view itself later.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_orders, parent, false);
        return new OrderViewHolder(view);
    }

    public void setOrders(List<OrderItem> orders) {
        this.orders = orders;
        // With no per-item diff, every visible row is rebound after the list is replaced.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * An inner, non-static class, so its helpers can reach the adapter's context. Each view is
     * looked up once in the constructor and reused on every bind of a recycled row.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {

        private final ViewGroup itemContainer;
        private final TextView idView;
        private final TextView headerView;
        private final TextView totalAmountView;
        private final ImageView departureIcon;
        private final ImageView destinationIcon;
        private final TextView departureTitle;
        private final TextView departureSubtitle;
        private final TextView departurePlaceholder;
        private final TextView arrivalTitle;
        private final TextView arrivalSubtitle;
        private final TextView arrivalPlaceholder;
        private final LinearLayout stopsBlock;
        private final TextView statusView;
        private final TextView assignedCrewView;
        private final TextView assignedCrewNumberView;

        OrderViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.item_orders_view);
            idView = itemView.findViewById(R.id.order_item_id);
            headerView = itemView.findViewById(R.id.order_item_header);
            totalAmountView = itemView.findViewById(R.id.total_amount);
            departureIcon = itemView.findViewById(R.id.departure_icon);
            destinationIcon = itemView.findViewById(R.id.destination_icon);
            departureTitle = itemView.findViewById(R.id.departure_title);
            departureSubtitle = itemView.findViewById(R.id.departure_subtitle);
            departurePlaceholder = itemView.findViewById(R.id.departure_placeholder);
            arrivalTitle = itemView.findViewById(R.id.arrival_title);
            arrivalSubtitle = itemView.findViewById(R.id.arrival_subtitle);
            arrivalPlaceholder = itemView.findViewById(R.id.arrival_placeholder);
            stopsBlock = itemView.findViewById(R.id.stops_block);
            statusView = itemView.findViewById(R.id.order_status);
            assignedCrewView = itemView.findViewById(R.id.assigned_crew);
            assignedCrewNumberView = itemView.findViewById(R.id.assigned_crew_number);
        }

        /**
         * Rebuilds the stops block from scratch on each bind. It shows the block and drops child
         * views left by the row's earlier item, then inflates one view per non-null address. A
         * stop with a subtitle shows the address as title plus subtitle; a stop without one puts
         * the whole address into the placeholder and clears the other two.
         */
        private void addStopViews(List<Address> stops) {
            stopsBlock.setVisibility(View.VISIBLE);
            // Without this the stops of a previously bound item would stay above the new ones.
            if (stopsBlock.getChildCount() > 0) {
                stopsBlock.removeAllViews();
            }
            final int size = stops.size();
            for (int i = 0; i < size; i ++) {
                Address currentAddress = stops.get(i);
                // Null entries are skipped, so the number of views added can be smaller than
                // stops.size().
                if (currentAddress == null) continue;

                View view = createStopView();
                // createStopView returns null when no inflater service is available; that stop is
                // then left out.
                if (view == null) continue;

                final TextView addressPlaceholderView = view.findViewById(R.id.address_placeholder);
                final TextView addressTitleView = view.findViewById(R.id.address_title);
                final TextView addressSubtitleView = view.findViewById(R.id.address_subtitle);
                final TextView stopTimeStartView = view.findViewById(R.id.stop_time_start);
                final TextView stopTimeEndView = view.findViewById(R.id.stop_time_end);

                final String fullArrivalAddress = currentAddress
                        .getFullAddress(Address.AddressKind.ARRIVAL, " ").trim();

                // A trailing comma is cut after trimming. For example, "Main St 5," becomes "Main
                // St 5". The length > 1 check keeps a lone "," unchanged rather than turning it
                // into an empty string.
                String stopFullAddress = fullArrivalAddress.length() > 1 && fullArrivalAddress.endsWith(",")
                        ? fullArrivalAddress.substring(0, fullArrivalAddress.length() - 1)
                        : fullArrivalAddress;
                // No subtitle: the arrival address, with the same trim and comma cut, goes into
                // the placeholder. If that leaves it empty, it is rebuilt with buildAddressString
                // and ", " as separator.
                if (TextUtils.isEmpty(currentAddress.getSubtitle())) {
                    String arrivalAddress = currentAddress.getFullAddress(Address.AddressKind.ARRIVAL, " ").trim();
                    arrivalAddress = arrivalAddress.length() > 1 && arrivalAddress.endsWith(",")
                            ? arrivalAddress.substring(0, arrivalAddress.length() - 1)
                            : arrivalAddress;

                    if (arrivalAddress.isEmpty())
                        arrivalAddress = Address.buildAddressString(currentAddress, Address.AddressKind.ARRIVAL, ", ");

                    // The title and subtitle are cleared explicitly because the inflated layout
                    // may carry default text in them.
                    addressTitleView.setText(null);
                    addressSubtitleView.setText(null);
                    addressPlaceholderView.setText(arrivalAddress);
                } else {
                    // Same fallback as the placeholder branch: an empty full address is rebuilt
                    // from the address parts joined with ", ".
                    if (stopFullAddress.isEmpty())
                        stopFullAddress = Address.buildAddressString(currentAddress, Address.AddressKind.ARRIVAL, ", ");

                    addressPlaceholderView.setText(null);
                    addressTitleView.setText(stopFullAddress);
                    addressSubtitleView.setText(currentAddress.getSubtitle());
                }

                stopsBlock.addView(view);

                // The shared stop layout also has time fields, which this list never fills, so
                // they are hidden.
                stopTimeStartView.setVisibility(View.GONE);
                stopTimeEndView.setVisibility(View.GONE);

                // The cast assumes the title sits directly in a ConstraintLayout. getDimension
                // returns pixels as a float, which is truncated to int for the margin.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)addressTitleView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.leftMargin = (int)context.getResources().getDimension(R.dimen.small_margin);
                    addressTitleView.setLayoutParams(layoutParams);
                }
            }
        }

        /**
         * Inflating with a null root means the layout's root layout_ attributes are not applied.
         * stopsBlock.addView then gives the view default LinearLayout params.
         */
        private View createStopView() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater != null ? inflater
                        .inflate(R.layout.layout_order_history_detail_single_address, null)
                        : null;
        }

        /**
         * Formats a created order's cost with the currency locale and the formatter's pattern. A
         * "~" prefix marks crew types whose cost is not fixed. When the crew type id is unknown to
         * CrewTypesManager, the result is an empty string, so the cost view shows nothing.
         */
        private String formatCost(Order order) {
            int crewTypeId = order.getCrewTypeId();
            CrewType crewType = CrewTypesManager.getInstance().getCrewType(crewTypeId);
            if (crewType != null) {
                String costPrefix = crewType.isFixedCost() ? "" : "~";
                String costStr = String.format(CurrencyManager.getInstance().getLocale(),
                        CostFormatter.getInstance().getCostFormat(),
                        order.getCost());
                return costPrefix + costStr;
            }
            return "";
        }

        /**
         * True only when a crew type is currently selected and that type hides destinations. It
         * reads the globally selected type, not the crew type stored on the pre-order.
         */
        private boolean isDestinationHiddenBySelectedCrewType()
        {
            CrewType curCrewType = CrewTypesManager.getInstance().getSelectedCrewType();
            if (curCrewType != null && curCrewType.isDestinationHidden())
                return true;
            return false;
        }

        /**
         * The title joins address parts with a space and the placeholder joins them with ", ".
         * When the order has no destination, the arrival texts are cleared.
         */
        private void bindArrival(Order order) {
            // All arrival views are made visible first because bindPreOrderArrival may have set
            // them to GONE on this recycled row. This method never hides them.
            destinationIcon.setImageDrawable(BitmapUtils.getTintedDrawableCompat(R.drawable.ic_arrival, R.color.accent));
            arrivalTitle.setVisibility(View.VISIBLE);
            arrivalSubtitle.setVisibility(View.VISIBLE);
            arrivalPlaceholder.setVisibility(View.VISIBLE);
            destinationIcon.setVisibility(View.VISIBLE);

            Address destinationAddress = order.getDestinationAddress();
            if (destinationAddress != null) {
                if (!TextUtils.isEmpty(destinationAddress.getSubtitle())) {
                    String arrivalTitleText = destinationAddress.getFullAddress(Address.AddressKind.ARRIVAL, " ");
                    String arrivalSubtitleText = destinationAddress.getSubtitle();

                    // When the space-joined address is empty, the title is rebuilt from the
                    // address parts with ", ".
                    if (arrivalTitleText.isEmpty())
                        arrivalTitleText = Address.buildAddressString(destinationAddress, Address.AddressKind.ARRIVAL, ", ");

                    arrivalPlaceholder.setText(null);
                    arrivalTitle.setText(arrivalTitleText);
                    arrivalSubtitle.setText(arrivalSubtitleText);
                } else {
                    String arrivalPlaceholderText = destinationAddress.getFullAddress(Address.AddressKind.ARRIVAL, ", ");
                    // With no full address, the plain title of the address is used as the
                    // placeholder text.
                    if (arrivalPlaceholderText.isEmpty())
                        arrivalPlaceholderText = destinationAddress.getTitle();

                    arrivalTitle.setText(null);
                    arrivalSubtitle.setText(null);
                    arrivalPlaceholder.setText(arrivalPlaceholderText);
                }

            } else {
                arrivalTitle.setText(null);
                arrivalSubtitle.setText(null);
                arrivalPlaceholder.setText(null);
            }
        }

        /**
         * The destination is shown only when destinations are enabled in settings and
         * isDestinationHiddenBySelectedCrewType returns false. Otherwise all arrival views and the
         * stops block are hidden.
         */
        private void bindPreOrderArrival(PreOrder preOrder)
        {
            if (Settings.getInstance().isDestinationEnabled() && !isDestinationHiddenBySelectedCrewType())
            {
                // Visibility is restored here for the same reason as in bindArrival: the else
                // branch below may have hidden these views on an earlier bind.
                destinationIcon.setImageDrawable(BitmapUtils.getTintedDrawableCompat(R.drawable.ic_arrival, R.color.accent));
                arrivalTitle.setVisibility(View.VISIBLE);
                arrivalSubtitle.setVisibility(View.VISIBLE);
                arrivalPlaceholder.setVisibility(View.VISIBLE);
                destinationIcon.setVisibility(View.VISIBLE);
                RawAddress destinationAddress = preOrder.getDestinationAddress();
                if (destinationAddress != null) {
                    // The RawAddress is wrapped in an Address so the same subtitle and
                    // full-address rules as for created orders apply.
                    Address calculatedDestinationAddress = new Address(destinationAddress);
                    if (!TextUtils.isEmpty(calculatedDestinationAddress.getSubtitle())) {
                        String arrivalTitleText = calculatedDestinationAddress.getFullAddress(Address.AddressKind.ARRIVAL, " ");
                        String arrivalSubtitleText = calculatedDestinationAddress.getSubtitle();

                        if (arrivalTitleText.isEmpty())
                            arrivalTitleText = Address.buildAddressString(calculatedDestinationAddress, Address.AddressKind.ARRIVAL, ", ");

                        arrivalPlaceholder.setText(null);
                        arrivalTitle.setText(arrivalTitleText);
                        arrivalSubtitle.setText(arrivalSubtitleText);
                    } else {
                        String arrivalPlaceholderText = calculatedDestinationAddress.getFullAddress(Address.AddressKind.ARRIVAL, ", ");
                        if (arrivalPlaceholderText.isEmpty())
                            arrivalPlaceholderText = calculatedDestinationAddress.getTitle();

                        arrivalTitle.setText(null);
                        arrivalSubtitle.setText(null);
                        arrivalPlaceholder.setText(arrivalPlaceholderText);
                    }
                } else
                {
                    // Unlike bindArrival, which clears the texts, a pre-order with no destination
                    // shows the empty-address string in the placeholder.
                    arrivalPlaceholder.setText(R.string.orders_activity_empty_address);
                    arrivalTitle.setText(null);
                    arrivalSubtitle.setText(null);
                }
            }
            else
            {
                arrivalTitle.setText(null);
                arrivalSubtitle.setText(null);
                arrivalPlaceholder.setText(null);
                destinationIcon.setImageDrawable(null);

                arrivalTitle.setVisibility(View.GONE);
                arrivalSubtitle.setVisibility(View.GONE);
                arrivalPlaceholder.setVisibility(View.GONE);
                destinationIcon.setVisibility(View.GONE);
                // The stops block is hidden here as well. bind calls bindPreOrderStops before this
                // method, so this overrides any stops it just showed.
                stopsBlock.setVisibility(View.GONE);
            }
        }


        /**
         * The car line is built with "%s %s" from the parts that are set, and is hidden when both
         * are missing. The crew number line is hidden when the crew has no number.
         */
        private void bindCrew(Order order) {
            Crew crew = order.getCrew();
            if (crew != null) {
                String carModel = crew.getCarModel() != null ? crew.getCarModel() : "";
                String carNumber = crew.getCarNumber() != null ? crew.getCarNumber() : "";
                // Missing parts become "" before formatting, and trim removes the spare space. For
                // example, model "Sedan" with no number gives "Sedan " and then "Sedan". Both
                // missing gives " ", then "", and the view is hidden.
                String carData = String.format("%s %s", carModel, carNumber).trim();
                if (carData != null && !carData.isEmpty()) {
                    assignedCrewView.setText(carData);
                    assignedCrewView.setVisibility(View.VISIBLE);
                } else {
                    assignedCrewView.setText(null);
                    assignedCrewView.setVisibility(View.GONE);
                }

                String driverNumber = crew.getCrewNumber();
                if (driverNumber != null && !driverNumber.isEmpty()) {
                    assignedCrewNumberView.setText(driverNumber);
                    assignedCrewNumberView.setVisibility(View.VISIBLE);
                } else {
                    assignedCrewNumberView.setText(null);
                    assignedCrewNumberView.setVisibility(View.GONE);
                }
            } else {
                assignedCrewView.setText(null);
                assignedCrewView.setVisibility(View.GONE);
                assignedCrewNumberView.setText(null);
                assignedCrewNumberView.setVisibility(View.GONE);
            }
        }

        /**
         * Pre-orders have no assigned crew yet, so both crew lines are emptied and hidden rather
         * than read from the item.
         */
        private void clearCrew() {
            assignedCrewView.setText(null);
            assignedCrewView.setVisibility(View.GONE);
            assignedCrewNumberView.setText(null);
            assignedCrewNumberView.setVisibility(View.GONE);
        }

        /**
         * Unlike the arrival title, the departure title joins address parts with ", ". When the
         * order has no departure address, the departure texts are cleared.
         */
        private void bindDeparture(Order order) {
            // The tinted departure icon is set on every bind, whether or not the order has a
            // departure address.
            departureIcon.setImageDrawable(BitmapUtils.getTintedDrawableCompat(R.drawable.ic_departure, R.color.accent));

            Address departureAddress = order.getDepartureAddress();
            if (departureAddress != null) {
                if (!TextUtils.isEmpty(departureAddress.getSubtitle())) {
                    // Both branches join the departure parts with ", ", so the title and the
                    // placeholder read the same way.
                    String departureTitleText = departureAddress.getFullAddress(Address.AddressKind.DEPARTURE, ", ");
                    String departureSubtitleText = departureAddress.getSubtitle();

                    if (departureTitleText.isEmpty())
                        departureTitleText = Address.buildAddressString(departureAddress, Address.AddressKind.DEPARTURE, ", ");

                    departurePlaceholder.setText(null);
                    departureTitle.setText(departureTitleText);
                    departureSubtitle.setText(departureSubtitleText);
                } else {
                    String departurePlaceholderText = departureAddress.getFullAddress(Address.AddressKind.DEPARTURE, ", ");
                    if (departurePlaceholderText.isEmpty())
                        departurePlaceholderText = departureAddress.getTitle();

                    departureTitle.setText(null);
                    departureSubtitle.setText(null);
                    departurePlaceholder.setText(departurePlaceholderText);
                }
            } else {
                departureTitle.setText(null);
                departureSubtitle.setText(null);
                departurePlaceholder.setText(null);
            }
        }

        /**
         * Applies the bindDeparture rules to a pre-order after wrapping its RawAddress in an
         * Address. A null departure clears all three texts.
         */
        private void bindPreOrderDeparture(PreOrder preOrder) {
            departureIcon.setImageDrawable(BitmapUtils.getTintedDrawableCompat(R.drawable.ic_departure, R.color.accent));

            RawAddress calculatedDepartureRawAddress = preOrder.getDepartureAddress();
            if (calculatedDepartureRawAddress != null) {
                Address calculatedDepartureAddress = new Address(calculatedDepartureRawAddress);
                if (!TextUtils.isEmpty(calculatedDepartureAddress.getSubtitle())) {
                    String departureTitleText = calculatedDepartureAddress.getFullAddress(Address.AddressKind.DEPARTURE, ", ");
                    String departureSubtitleText = calculatedDepartureAddress.getSubtitle();

                    if (departureTitleText.isEmpty())
                        departureTitleText = Address.buildAddressString(calculatedDepartureAddress, Address.AddressKind.DEPARTURE, ", ");

                    departurePlaceholder.setText(null);
                    departureTitle.setText(departureTitleText);
                    departureSubtitle.setText(departureSubtitleText);
                } else {
                    String departurePlaceholderText = calculatedDepartureAddress.getFullAddress(Address.AddressKind.DEPARTURE, ", ");
                    if (departurePlaceholderText.isEmpty())
                        departurePlaceholderText = calculatedDepartureAddress.getTitle();

                    departureTitle.setText(null);
                    departureSubtitle.setText(null);
                    departurePlaceholder.setText(departurePlaceholderText);
                }
            } else {
                departureTitle.setText(null);
                departureSubtitle.setText(null);
                departurePlaceholder.setText(null);
            }
        }

        /**
         * The order number text and the header come from the history repository; the header is the
         * title of the source found by the order's source id. Both views are made visible again
         * because clearOrderId leaves them INVISIBLE on rows that showed a pre-order.
         */
        private void bindOrderId(Order order) {
            OrdersHistoryRepository repository = OrdersHistoryRepository.getInstance();

            String orderIdText = repository.getOrderNumberText(order);
            idView.setText(orderIdText);
            idView.setVisibility(View.VISIBLE);

            String headerText = repository.getSourceTitle(repository.getSource(order.getSourceId()));
            headerView.setText(headerText);
            headerView.setVisibility(View.VISIBLE);
        }

        private void clearOrderId() {
            idView.setText(null);
            // INVISIBLE rather than GONE keeps the space of the id and header, so pre-order rows
            // keep the same layout as order rows.
            idView.setVisibility(View.INVISIBLE);
            headerView.setText(null);
            headerView.setVisibility(View.INVISIBLE);
        }

        /**
         * Maps the order's state string to a status text. When the state is null, or an accepted
         * pre-order lacks a crew id or pre-order details, the method returns without setting
         * anything. statusView then keeps its earlier text, and its visibility is not changed
         * here.
         */
        private void bindStatus(Order order) {
            if (order.isPreOrder()) {
                String status = order.getState();
                if (status == null) return;

                // For pre-orders only "aborted" has its own text. Any other state shows the
                // accepted message with the formatted order date, once a crew is assigned and
                // details exist.
                switch (status) {
                    case "aborted":
                        statusView.setText(
                                context.getString(R.string.special_transport_work_status_client_aborted));
                        break;
                    default:
                        final String assignedCrewId = order.getAssignedCrewId();
                        final PreOrderDetails preOrderDetails = order.getPreOrderDetails();

                        if (assignedCrewId == null || preOrderDetails == null)
                            return;

                        String preOrderText = context.getString(R.string.pre_order_accepted_message,
                            OrderUtils.formatOrderDate(order, true));
                        statusView.setText(preOrderText);
                        break;
                }
            } else {
                String orderStatus = order.getState();
                if (orderStatus == null) return;

                // State strings as received are matched exactly and are case-sensitive. States not
                // listed fall to the default, which shows the same auto-search text as "new".
                switch (orderStatus) {
                    case "new":
                        statusView.setText(context.getString(R.string.order_list_state_auto_search));
                        break;
                    case "in_queue":
                        statusView.setText(context.getString(R.string.order_in_queue));
                        break;
                    case "waiting_confirm":
                        statusView.setText(context.getString(R.string.available_crews_status_checking_availability));
                        break;
                    case "driver_refused":
                        statusView.setText(context.getString(R.string.order_state_driver_refused_desc));
                        break;
                    case "crew_assigned":
                        // When the crew is due within a minute, the "now" text is shown on its
                        // own. Otherwise the elapsed-time label goes in front, unless the order
                        // hides that label. With the label hidden, the text starts with the space
                        // from the "%s %s" format. With no arrival time set, the status is left
                        // blank.
                        String timeToArrive = getTimeToArrive(order);
                        if (timeToArrive == null || timeToArrive.equalsIgnoreCase(context.getString(R.string.available_crews_time_to_arrive_now_2)))
                        {
                            statusView.setText(getTimeToArrive(order));
                            break;
                        }
                        String elapsedTime = order.isElapsedTimeLabelHidden() ? "" : context.getString(R.string.available_crews_status_elapsed_time);
                        statusView.setText(String.format("%s %s", elapsedTime, getTimeToArrive(order)));
                        break;
                    case "moving_to_source_address":
                        // Here the fixed "now" text is shown, without computing the arrival time.
                        statusView.setText(context.getString(R.string.available_crews_time_to_arrive_now_2));
                        break;
                    case "crew_at_place":
                        statusView.setText(context.getString(R.string.available_crews_status_crew_arrived_to_departure_address));
                        break;
                    case "client_inside":
                        statusView.setText(context.getString(R.string.available_crews_status_on_the_way));
                        break;
                    case "aborted":
                        statusView.setText(context.getString(R.string.special_transport_work_status_client_aborted));
                        break;
                    case "finished":
                        statusView.setText(context.getString(R.string.order_list_state_complete));
                        break;
                    // Both states share one text, so they read the same in the list.
                    case "calc_completed":
                    case "pay_type_defined":
                        statusView.setText(context.getString(R.string.order_state_pay_type_defined_desc));
                        break;
                    default:
                        statusView.setText(context.getString(R.string.order_list_state_auto_search));
                        break;
                }
            }
        }

        /**
         * Pre-orders always show the uncreated text. The view is forced visible because bindStatus
         * never sets visibility.
         */
        private void bindUncreatedStatus() {
            statusView.setText(context.getString(R.string.order_list_state_uncreated));
            statusView.setVisibility(View.VISIBLE);
        }

        /**
         * The stops list must not be null. Null entries are dropped first, and the block is hidden
         * both when the list is empty and when every entry is null.
         */
        private void bindStops(Order order) {
            List<Address> stops = order.getStops();
            if (!stops.isEmpty()) {
                List<Address> cleanStops = new ArrayList<>();

                for (Address stop : stops) {
                    if (stop != null)
                        cleanStops.add(stop);
                }
                // Only a non-empty filtered list reaches addStopViews, which is what makes the
                // block visible.
                if (!cleanStops.isEmpty()) {
                    addStopViews(cleanStops);
                    return;
                }
            }
            stopsBlock.setVisibility(View.GONE);
        }

        /**
         * Same rules as bindStops, except that each non-null RawAddress is wrapped in an Address
         * before the views are built.
         */
        private void bindPreOrderStops(PreOrder preOrder) {
            List<RawAddress> stops = preOrder.getStops();
            if (!stops.isEmpty()) {
                List<Address> cleanStops = new ArrayList<>();

                for (RawAddress rawStop : stops) {
                    if (rawStop != null)
                        cleanStops.add(new Address(rawStop));
                }
                if (!cleanStops.isEmpty()) {
                    addStopViews(cleanStops);
                    return;
                }
            }
            stopsBlock.setVisibility(View.GONE);
        }

        /**
         * When costs are visible, the short format or the full formatCost is used depending on
         * Settings. A null order returns early and leaves the previous text. Hidden costs use
         * INVISIBLE so the row keeps its layout.
         */
        private void bindCost(Order order) {
            if (Settings.getInstance().isCostVisible()) {
                if (order == null) return;

                if (Settings.getInstance().isShortCostFormat())
                    totalAmountView.setText(
                            CostFormatter.getInstance().formatShortCost(
                                    order.getCost()));
                else
                    totalAmountView.setText(formatCost(order));

                totalAmountView.setVisibility(View.VISIBLE);
            } else {
                totalAmountView.setText(null);
                totalAmountView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * A pre-order's cost comes from the preliminary calculation for its crew type when that
         * exists. Otherwise a "from" caption with the crew type's minimal cost is shown. Whenever
         * neither yields a value, including when the preliminary info has no cost for this type,
         * control falls through to clearing the view.
         */
        private void bindPreOrderCost(PreOrder preOrder) {
            if (Settings.getInstance().isCostVisible()) {
                CostFormatter costFormatter = CostFormatter.getInstance();
                int crewTypeId = preOrder.getCrewTypeId();
                CrewType crewType = CrewTypesManager.getInstance().getCrewType(crewTypeId);
                OrderPreliminaryInfo preliminaryInfo = Settings.getInstance().getPreliminaryInfo();
                if (preliminaryInfo != null && crewType != null) {
                    OrderPreliminaryInfo.Cost cost = preliminaryInfo.getCostFor(crewType);
                    if (cost != null) {
                        boolean fixed = crewType.isFixedCost();
                        // The "~" is dropped both for fixed-cost types and when the cost is 0. For
                        // example, a non-fixed type with cost 250 gets "~", while cost 0 gets no
                        // prefix.
                        String caption = !fixed && cost.getCost() > 0 ? "~" : "";
                        if (Settings.getInstance().isShortCostFormat()) {
                            String formatted = costFormatter.formatShortCost(cost.getCost());
                            totalAmountView.setText(String.format("%s%s", caption, formatted));
                            totalAmountView.setVisibility(View.VISIBLE);
                        } else {
                            String formatted = costFormatter.formatCost(cost.getCost());
                            totalAmountView.setText(String.format("%s%s", caption, formatted));
                            totalAmountView.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                } else {
                    //  checking cost mode first
                    if (Settings.getInstance().isShortCostFormat() && crewType != null) {
                        String caption = String.format(TaxophoneApplication.instance().getString(R.string.available_crew_minimal_cost_format_from),
                                costFormatter.formatShortCost(crewType.getMinimalCost()));
                        totalAmountView.setText(caption);
                        totalAmountView.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (crewType != null && crewType.getMinimalCost() > 0) {
                        String caption = String.format(TaxophoneApplication.instance().getString(R.string.available_crew_minimal_cost_format_from),
                                costFormatter.formatCost(crewType.getMinimalCost()));
                        totalAmountView.setText(caption);
                        totalAmountView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }
            // Reached when costs are hidden, when the crew type is unknown, or when no cost value
            // could be found.
            totalAmountView.setText(null);
            totalAmountView.setVisibility(View.INVISIBLE);
        }

        /**
         * The call order matters on the pre-order path. bindPreOrderStops runs before
         * bindPreOrderArrival so that a hidden destination also hides the stops. On the order
         * path, bindArrival never touches the stops block, so bindStops alone decides its
         * visibility. Items of any other type are not bound or animated, so the row keeps its
         * earlier content.
         */
        void bind(OrderItem orderItem, int position) {
            if (orderItem instanceof Order) {
                Order order = (Order)orderItem;
                bindOrderId(order);
                bindCost(order);
                bindDeparture(order);
                bindStops(order);
                bindArrival(order);
                bindStatus(order);
                bindCrew(order);
                // animateItem comes from the base adapter and receives the row container and its
                // list position.
                animateItem(itemContainer, position);
            }
            else if (orderItem instanceof PreOrder) {
                PreOrder preOrder = (PreOrder)orderItem;
                clearOrderId();
                bindPreOrderCost(preOrder);
                bindUncreatedStatus();
                clearCrew();
                bindPreOrderDeparture(preOrder);
                bindPreOrderStops(preOrder);
                bindPreOrderArrival(preOrder);
                animateItem(itemContainer, position);
            }
        }

        /**
         * Returns the crew's time to arrive as text, or null when the order has no arrival
         * timestamp. The device clock is converted to server time before subtracting. The minutes
         * are floored: arrival at 10:15:30 with server time 10:10:00 gives 330000 ms, which is 5
         * minutes. A delta of at most one minute, including a time already passed, gives the "now"
         * text.
         */
        public String getTimeToArrive(Order order) {
            String arrivalTimestamp = order.getCrewArrivalTime();
            if (!TextUtils.isEmpty(arrivalTimestamp)) {
                // The parsed date is used without a null check, so the timestamp must be in a
                // format OrderUtils.parseDate accepts.
                Date arrivalDate = OrderUtils.parseDate(arrivalTimestamp);
                Date currentDate = ServerTime.getInstance().toServerTime(new Date());
                long delta = arrivalDate.getTime() - currentDate.getTime();
                if (delta > DateUtils.MINUTE_IN_MILLIS) {
                    long minutes = delta / DateUtils.MINUTE_IN_MILLIS;
                    return context.getString(R.string.time_minutes_abbr, minutes);
                } else {
                    return context.getString(R.string.available_crews_time_to_arrive_now_2);
                }
            }
            return null;
        }
    }
}
