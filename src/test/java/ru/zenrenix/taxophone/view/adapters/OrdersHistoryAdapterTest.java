/*
 * Checks that the orders history screen shows one row per past order, using Robolectric and no
 * device. The test seeds the shared OrdersHistoryRepository with two orders parsed from JSON, then
 * launches OrdersActivity. It compares the activity's text rendering from StartTest.describe with
 * the expected output. It then feeds the adapter a null list directly. clearHistory resets the
 * repository afterwards.
 */
package ru.zenrenix.taxophone.view.adapters;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.zenrenix.taxophone.OrdersActivity;
import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.StartTest;
import ru.zenrenix.taxophone.managers.history.OrdersHistoryRepository;
import ru.zenrenix.taxophone.provider.orders_history_provider.models.OrdersHistoryItem;

@RunWith(RobolectricTestRunner.class)
public class OrdersHistoryAdapterTest {

    /**
     * The repository is a process-wide singleton, so without this reset the seeded orders would
     * carry over into later tests in the same run.
     */
    @After
    public void clearHistory() {
        OrdersHistoryRepository.getInstance().setOrdersHistory(new ArrayList<>());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void historyListShowsEachPastOrdersRoute() {
        // Gson's fromJson reads leniently, which is why single-quoted JSON parses here.
        List<OrdersHistoryItem> history = new Gson().fromJson("["
                + "{'departureAddress':{'title':'Home','street':'Gagarina St','house':'3','porch':'1'},"
                + "'stops':[{'title':'School','subtitle':'Moscow','street':'Pushkina St','house':'9'}],"
                + "'destinationAddress':{'title':'Office','street':'Tverskaya St','house':'7,'}},"
                + "{'departureAddress':{'title':'Airport','subtitle':'Moscow region'}}]",
                new TypeToken<List<OrdersHistoryItem>>() { }.getType());
        OrdersHistoryRepository.getInstance().setOrdersHistory(history);

        // setup() drives the activity through create, start and resume, so the lists are populated
        // before describe reads them.
        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();

        // The expected text shows the house value '7,' rendered as '7', and the second order
        // repeating its subtitle.
        assertEquals("OrdersActivity — Taxophone\norders_list: 0 rows\nhistory_list: 2 rows\n"
                + "  1. [Gagarina St 3 1] [Pushkina St 9] [Moscow] [Tverskaya St 7]\n"
                + "  2. [Airport, Moscow region] [Moscow region]", StartTest.describe(activity));

        // The list may be cleared and a row bound before the adapter hears of it.
        RecyclerView list = activity.findViewById(R.id.history_list);
        OrdersHistoryAdapter adapter = (OrdersHistoryAdapter) list.getAdapter();
        // No notify call follows, so the bind below runs against stale positions and must not
        // throw; the count of 0 shows that null is treated as an empty list.
        adapter.setOrders(null);
        adapter.onBindViewHolder(adapter.onCreateViewHolder(list, 0), 0);
        assertEquals(0, adapter.getItemCount());
    }
}
