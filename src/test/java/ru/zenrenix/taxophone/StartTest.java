/*
 * Robolectric smoke test of start-up. It resolves the launcher activity from the manifest's launch
 * intent, drives it through its lifecycle, and checks that the orders and history lists carry
 * their adapters and show no rows. describe renders a screen as text: the action-bar title, then
 * every RecyclerView found by walking the view tree. OrdersAdapterTest reuses describe to compare
 * a whole screen with one expected string.
 */
package ru.zenrenix.taxophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.zenrenix.taxophone.view.adapters.OrdersAdapter;
import ru.zenrenix.taxophone.view.adapters.OrdersHistoryAdapter;

/**
 * The start: boots the app from its manifest, the application and then the launcher activity,
 * and prints what the screen shows, row by row. The README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsBothLists() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Confirms Robolectric created the manifest's application class rather than a plain
        // Application.
        assertTrue(context instanceof TaxophoneApplication);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is read from the launch intent, not named, so the later equality check proves
        // the manifest points at OrdersActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible, so the lists are laid out
        // before they are read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        String screen = describe(activity);
        System.out.println(screen);

        assertEquals(OrdersActivity.class, launcher);
        RecyclerView orders = activity.findViewById(R.id.orders_list);
        RecyclerView history = activity.findViewById(R.id.history_list);
        assertTrue(orders.getAdapter() instanceof OrdersAdapter);
        assertTrue(history.getAdapter() instanceof OrdersHistoryAdapter);
        assertTrue(screen.contains("orders_list: 0 rows"));
        assertTrue(screen.contains("history_list: 0 rows"));
    }

    /**
     * The action bar's title, then each list with the shown text of each of its rows.
     */
    public static String describe(Activity activity) {
        StringBuilder screen = new StringBuilder(activity.getClass().getSimpleName());
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            // Joined with a spaced dash, giving e.g. OrdersActivity — Taxophone as
            // OrdersAdapterTest expects.
            screen.append(" — ").append(((AppCompatActivity) activity).getSupportActionBar().getTitle());
        }
        describeLists(activity.getWindow().getDecorView(), screen);
        return screen.toString();
    }

    private static void describeLists(View view, StringBuilder screen) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            // Counts attached child views, the rows actually laid out, not the adapter's item
            // count; OrdersAdapterTest uses a taller h1200dp configuration for its screen check.
            // The list needs an id, or getResourceEntryName throws.
            screen.append('\n').append(list.getResources().getResourceEntryName(list.getId()))
                    .append(": ").append(list.getChildCount()).append(" rows");
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                collectText(list.getChildAt(i), row);
                screen.append("\n  ").append(i + 1).append('.').append(row);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describeLists(group.getChildAt(i), screen);
            }
        }
    }

    private static void collectText(View view, StringBuilder row) {
        // Views that are invisible or gone are skipped along with their children, and empty texts
        // add nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) row.append(" [").append(text).append(']');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), row);
            }
        }
    }
}
