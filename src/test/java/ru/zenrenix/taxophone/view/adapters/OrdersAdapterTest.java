/*
 * Robolectric tests of how OrdersAdapter binds Order and PreOrder rows in the orders list of
 * OrdersActivity. setUp resets the shared managers: two crew types, one order source, visible
 * costs and destinations, long cost format, no estimate and server time set to now. It then builds
 * the activity and takes its adapter. Items come from JSON templates through Gson, and bind places
 * a single item in the adapter and returns the bound row.
 */
package ru.zenrenix.taxophone.view.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.zenrenix.taxophone.OrdersActivity;
import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.StartTest;
import ru.zenrenix.taxophone.managers.crewtypes.CrewTypesManager;
import ru.zenrenix.taxophone.managers.history.OrdersHistoryRepository;
import ru.zenrenix.taxophone.managers.order.Settings;
import ru.zenrenix.taxophone.managers.time.ServerTime;
import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;
import ru.zenrenix.taxophone.provider.order_provider.models.OrderSource;
import ru.zenrenix.taxophone.provider.order_provider.models.order_models.Order;
import ru.zenrenix.taxophone.provider.order_provider.models.order_models.OrderItem;
import ru.zenrenix.taxophone.provider.order_provider.models.order_models.PreOrder;
import ru.zenrenix.taxophone.provider.order_provider.models.preliminary_cost_calculating_models.OrderPreliminaryInfo;

@RunWith(RobolectricTestRunner.class)
public class OrdersAdapterTest {

    private static final Gson GSON = new Gson();
    /**
     * The %s takes the crew arrival time. The stop's house ends in a comma, which the bound row
     * drops, showing Mira Ave 12.
     */
    private static final String ORDER = "{'id':1201,'sourceId':4,'crewTypeId':2,'cost':350,'state':'crew_assigned',"
            + "'crewArrivalTime':'%s',"
            + "'departureAddress':{'title':'Central Station','subtitle':'Moscow','street':'Lenina St','house':'5','porch':'2'},"
            + "'stops':[{'title':'Pharmacy','street':'Mira Ave','house':'12,'}],"
            + "'destinationAddress':{'title':'Airport','subtitle':'Moscow region','street':'Airport Rd','house':'1'},"
            + "'crew':{'carModel':'Kia Rio','carNumber':'A123BC','crewNumber':'17'}}";
    /**
     * The departure has no subtitle while the stop and destination do, so rows exercise both the
     * placeholder and the title-and-subtitle layout.
     */
    private static final String PRE_ORDER = "{'crewTypeId':1,"
            + "'departureAddress':{'title':'Home','street':'Gagarina St','house':'3'},"
            + "'stops':[{'title':'School','subtitle':'Moscow','street':'Pushkina St','house':'9'}],"
            + "'destinationAddress':{'title':'Office','subtitle':'Moscow','street':'Tverskaya St','house':'7'}}";

    private OrdersActivity activity;
    private RecyclerView list;
    private OrdersAdapter adapter;

    @Before
    public void setUp() {
        CrewTypesManager.getInstance().setCrewTypes(GSON.fromJson(
                "[{'id':1,'fixedCost':true,'minimalCost':150},{'id':2,'fixedCost':false,'minimalCost':300}]",
                new TypeToken<List<CrewType>>() { }.getType()));
        // No selected crew type at the start; one test later selects one with destinationHidden.
        CrewTypesManager.getInstance().setSelectedCrewType(null);
        OrdersHistoryRepository.getInstance().setSources(GSON.fromJson("[{'id':4,'title':'App'}]",
                new TypeToken<List<OrderSource>>() { }.getType()));
        Settings settings = Settings.getInstance();
        settings.setCostVisible(true);
        settings.setShortCostFormat(false);
        settings.setDestinationEnabled(true);
        settings.setPreliminaryInfo(null);
        // Server time now matches order()'s System.currentTimeMillis base, so a crew due in 330
        // seconds, 5 min 30 s, reads as 5 min.
        ServerTime.getInstance().setServerTime(new Date());

        activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        list = activity.findViewById(R.id.orders_list);
        adapter = (OrdersAdapter) list.getAdapter();
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void ordersListShowsOrdersAndPreOrders() {
        adapter.setOrders(Arrays.asList(order(""), GSON.fromJson(PRE_ORDER, PreOrder.class)));
        // Idling the main looper lets the RecyclerView lay out the new items before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The tilde marks the order's crew type 2, which is not fixed-cost. The pre-order has no
        // estimate, so it shows from with crew type 1's minimal cost of 150.
        assertEquals("OrdersActivity — Taxophone\norders_list: 2 rows\n"
                + "  1. [Order #1201] [App] [~350.00 ₽] [Lenina St, 5, 2] [Moscow] [Mira Ave 12] [Airport Rd 1]"
                + " [Moscow region] [The car arrives in 5 min] [Kia Rio A123BC] [17]\n"
                + "  2. [from 150.00 ₽] [Gagarina St, 3] [Pushkina St 9] [Moscow] [Tverskaya St 7] [Moscow]"
                + " [Not created yet]\nhistory_list: 0 rows", StartTest.describe(activity));
    }

    @Test
    public void statusTextFollowsTheOrderState() {
        assertEquals("The car arrives in 5 min", text(bind(order("")), R.id.order_status));
        // With the elapsed label hidden, only the time part remains, leading space included.
        assertEquals(" 5 min", text(bind(order(",'elapsedTimeLabelHidden':true")), R.id.order_status));
        // A crew 30 seconds away reads as arriving now, not 0 min.
        assertEquals("The car is arriving now", text(bind(order(30_000, "")), R.id.order_status));
        // An empty arrival time gives empty status text, and an unknown state falls back to
        // Looking for a car.
        assertEquals("", text(bind(order(",'crewArrivalTime':''")), R.id.order_status));
        assertEquals("Looking for a car", text(bind(order(",'state':'unknown'")), R.id.order_status));
        assertEquals("Trip finished, waiting for payment", text(bind(order(",'state':'calc_completed'")), R.id.order_status));
        // An accepted pre-order with an assigned crew shows its booked time in day.month.year
        // hours:minutes form.
        assertEquals("Pre-order accepted for 20.12.2026 09:30", text(bind(order(",'preOrder':true,'state':'accepted',"
                + "'assignedCrewId':'c1','preOrderDetails':{'bookedTime':'2026-12-20 09:30:00'}")), R.id.order_status));
        assertEquals("Cancelled by the client", text(bind(order(",'preOrder':true,'state':'aborted'")), R.id.order_status));
    }

    @Test
    public void costFollowsSettingsAndCrewType() {
        PreOrder preOrder = GSON.fromJson(PRE_ORDER.replace("'crewTypeId':1", "'crewTypeId':2"), PreOrder.class);
        // Crew type 1 is fixed-cost, so 350 has no tilde, and the unknown crew type 9 shows no
        // cost.
        assertEquals("350.00 ₽", text(bind(order(",'crewTypeId':1")), R.id.total_amount));
        assertEquals("", text(bind(order(",'crewTypeId':9")), R.id.total_amount));
        // Without an estimate, a pre-order shows from and crew type 2's minimal cost of 300.
        assertEquals("from 300.00 ₽", text(bind(preOrder), R.id.total_amount));

        Settings.getInstance().setPreliminaryInfo(GSON.fromJson("{'costs':[{'crewTypeId':2,'cost':420.4}]}",
                OrderPreliminaryInfo.class));
        // An estimate replaces the minimum and takes a tilde; the short format then drops the
        // decimals, so 420.4 shows as 420.
        assertEquals("~420.40 ₽", text(bind(preOrder), R.id.total_amount));
        Settings.getInstance().setShortCostFormat(true);
        assertEquals("~420 ₽", text(bind(preOrder), R.id.total_amount));
        assertEquals("350 ₽", text(bind(order("")), R.id.total_amount));
        Settings.getInstance().setPreliminaryInfo(null);
        assertEquals("from 300 ₽", text(bind(preOrder), R.id.total_amount));

        Settings.getInstance().setCostVisible(false);
        View row = bind(order(""));
        assertEquals("", text(row, R.id.total_amount));
        // A hidden cost is emptied and made INVISIBLE rather than GONE, so the row keeps its
        // space.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.total_amount).getVisibility());
    }

    @Test
    public void preOrderArrivalAndStopsHideWhenDestinationsAreOff() {
        PreOrder preOrder = GSON.fromJson(PRE_ORDER, PreOrder.class);
        // The regex cuts from the destination key to the end of the template, leaving a pre-order
        // with no destination.
        assertEquals("No destination", text(bind(GSON.fromJson(PRE_ORDER.replaceAll(",'destinationAddress'.*}}", "}"),
                PreOrder.class)), R.id.arrival_placeholder));

        Settings.getInstance().setDestinationEnabled(false);
        View row = bind(preOrder);
        for (int id : new int[] {R.id.arrival_title, R.id.arrival_subtitle, R.id.arrival_placeholder,
                R.id.destination_icon, R.id.stops_block}) {
            assertEquals(View.GONE, row.findViewById(id).getVisibility());
        }

        Settings.getInstance().setDestinationEnabled(true);
        CrewTypesManager.getInstance().setSelectedCrewType(GSON.fromJson("{'id':3,'destinationHidden':true}", CrewType.class));
        // Destinations are on, yet a selected crew type with destinationHidden still hides the
        // stops block.
        assertEquals(View.GONE, bind(preOrder).findViewById(R.id.stops_block).getVisibility());
    }

    @Test
    public void recycledRowShowsOnlyTheNewItemsAddresses() {
        // One holder is reused for every bind, as a recycled row would be.
        OrdersAdapter.OrderViewHolder holder = adapter.createViewHolder(list, 0);
        for (OrderItem item : new OrderItem[] {order(""), GSON.fromJson(PRE_ORDER, PreOrder.class)}) {
            Settings.getInstance().setDestinationEnabled(false);
            // Binding with destinations off first leaves views GONE, so the next bind must show
            // them again for both item kinds.
            bind(holder, GSON.fromJson(PRE_ORDER, PreOrder.class));
            Settings.getInstance().setDestinationEnabled(true);
            View row = bind(holder, item);
            assertEquals(View.VISIBLE, row.findViewById(R.id.arrival_title).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.destination_icon).getVisibility());
        }

        // A null destination must clear the arrival texts that the previous item left on this
        // holder.
        View row = bind(holder, order(",'destinationAddress':null"));
        for (int id : new int[] {R.id.arrival_title, R.id.arrival_subtitle, R.id.arrival_placeholder}) {
            assertEquals("", text(row, id));
        }
    }

    private Order order(String fields) {
        return order(330_000, fields);
    }

    /**
     * The order with its crew due in that many milliseconds, and the fields given replacing its own.
     */
    private Order order(long arrivalInMillis, String fields) {
        String arrival = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + arrivalInMillis));
        // The arrival time is formatted in the device time zone. replaceAll puts the extra fields
        // before the final brace, and a repeated key overrides the template's value, as the state
        // and crewTypeId cases rely on.
        return GSON.fromJson(String.format(ORDER, arrival).replaceAll("}$", fields + "}"), Order.class);
    }

    private View bind(OrderItem item) {
        return bind(adapter.createViewHolder(list, 0), item);
    }

    private View bind(OrdersAdapter.OrderViewHolder holder, OrderItem item) {
        // With one item in the adapter, position 0 is that item; bindViewHolder runs the adapter's
        // onBindViewHolder on the given holder.
        adapter.setOrders(Collections.singletonList(item));
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
