/*
 * Builds the launcher screen from the activity_orders layout and fills its two vertical lists,
 * each with a new adapter on every onCreate.
 */
package ru.zenrenix.taxophone;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.zenrenix.taxophone.view.adapters.OrdersAdapter;
import ru.zenrenix.taxophone.view.adapters.OrdersHistoryAdapter;

/**
 * The launcher screen: the active orders above, the order history below.
 */
public class OrdersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById; otherwise both lookups return null and the
        // setLayoutManager calls below throw.
        setContentView(R.layout.activity_orders);

        RecyclerView ordersList = findViewById(R.id.orders_list);
        // A RecyclerView shows nothing without a layout manager, so each list gets its own.
        ordersList.setLayoutManager(new LinearLayoutManager(this));
        ordersList.setAdapter(new OrdersAdapter());

        RecyclerView historyList = findViewById(R.id.history_list);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyList.setAdapter(new OrdersHistoryAdapter());
    }
}
