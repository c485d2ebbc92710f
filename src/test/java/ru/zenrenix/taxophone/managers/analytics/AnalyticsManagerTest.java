/*
 * Robolectric tests of the AnalyticsManager singleton, observed through the log messages that
 * ShadowLog captures under the FirebaseAnalytics tag. Counter methods go through AnalyticsTracker
 * and write a user property with the new value before the matching event; plain and session events
 * go out directly. Every test expects zero counters and an empty log at its start, and checks
 * exact counts, amounts, monthly resets, rejected input and message order.
 */
package ru.zenrenix.taxophone.managers.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import ru.zenrenix.taxophone.OrdersActivity;
import ru.zenrenix.taxophone.managers.analytics.tracker.AnalyticsTracker;
import ru.zenrenix.taxophone.managers.analytics.tracker.counters.AmountCounterState;
import ru.zenrenix.taxophone.managers.analytics.tracker.counters.CounterState;
import ru.zenrenix.taxophone.managers.cost.CostFormatter;
import ru.zenrenix.taxophone.provider.payment_provider.models.PaymentMethod;
import ru.zenrenix.taxophone.provider.vtm_group_provider.models.VtmGroupInfo;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    private final AnalyticsManager analytics = AnalyticsManager.getInstance();

    @Test
    public void trackerCountsAndReportsUserProperties() {
        analytics.logGPayUsed();
        analytics.logGPayUsed();
        analytics.logOrderCreated();
        analytics.logPromoApplied();
        analytics.setOrderAmount(120.5);
        // Amounts accumulate: 120.5 then 30 gives 150.5, and each call reports the running total.
        analytics.setOrderAmount(30);
        analytics.logBankCardAdded();
        // A one-entry method list gives has_bank_card=true on the next update and an empty list
        // gives false. The property follows the list when updateHasBankCard runs; logBankCardAdded
        // only logs its event.
        CostFormatter.getInstance().setPaymentMethods(
                Collections.singletonList(new Gson().fromJson("{'id':1,'type':'card'}", PaymentMethod.class)));
        analytics.updateHasBankCard();
        CostFormatter.getInstance().setPaymentMethods(new ArrayList<>());
        analytics.updateHasBankCard();

        assertEquals(2, analytics.getPayCounter().getCount());
        assertEquals(1, analytics.getOrdersCounter().getCount());
        assertEquals(1, analytics.getPromoApplyCounter().getCount());
        // A delta of 0.0 works because 120.5, 30 and 150.5 are all exact in binary floating point.
        assertEquals(150.5, analytics.getOrdersTotalAmountCounter().getAmount(), 0.0);
        // setOrderAmount writes only the property, with no event after it.
        assertEquals(Arrays.asList(
                "setUserProperty g_pay_counter=1", "logEvent g_pay_used",
                "setUserProperty g_pay_counter=2", "logEvent g_pay_used",
                "setUserProperty orders_counter=1", "logEvent order_created",
                "setUserProperty promo_apply_counter=1", "logEvent promo_applied",
                "setUserProperty orders_total_amount=120.5",
                "setUserProperty orders_total_amount=150.5",
                "logEvent bank_card_added",
                "setUserProperty has_bank_card=true",
                "setUserProperty has_bank_card=false"), firebaseLog());
    }

    @Test
    public void monthlyResetZeroesOnlyCountersOfEarlierMonths() {
        Calendar monthStart = Calendar.getInstance();
        monthStart.set(Calendar.DAY_OF_MONTH, 1);
        monthStart.set(Calendar.HOUR_OF_DAY, 0);
        monthStart.set(Calendar.MINUTE, 0);
        monthStart.set(Calendar.SECOND, 0);
        monthStart.set(Calendar.MILLISECOND, 0);
        // Start of the current month in the default time zone; one millisecond earlier is the last
        // instant of the previous month.
        long thisMonth = monthStart.getTimeInMillis();
        long lastDayOfPreviousMonth = thisMonth - 1;
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.setPayCounter(new CounterState(4, lastDayOfPreviousMonth));
        tracker.setOrdersCounter(new CounterState(3, thisMonth));
        // 400 days of milliseconds before that, so a counter stamped in an earlier year is also
        // reset.
        tracker.setPromoApplyCounter(new CounterState(2, lastDayOfPreviousMonth - 86_400_000L * 400));
        // Counters stamped this month keep their values: orders stays 3 and referral shares 5.
        tracker.setReferralShareCounter(new CounterState(5, thisMonth));
        tracker.setOrdersTotalAmountCounter(new AmountCounterState(99.0, lastDayOfPreviousMonth));

        analytics.resetPayCounter();
        analytics.resetOrdersCounter();
        analytics.resetPromoCounter();
        analytics.resetReferralCounter();
        analytics.resetOrdersTotalAmount();

        assertEquals(0, analytics.getPayCounter().getCount());
        // A reset counter is restamped with a time in the current month.
        assertTrue(analytics.getPayCounter().getTimestamp() >= thisMonth);
        assertEquals(3, analytics.getOrdersCounter().getCount());
        assertEquals(0, analytics.getPromoApplyCounter().getCount());
        assertEquals(5, analytics.getReferralShareCounter().getCount());
        assertEquals(0.0, analytics.getOrdersTotalAmountCounter().getAmount(), 0.0);
        // Only the three reset counters write a property; the amount is written as the double 0.0.
        assertEquals(Arrays.asList("setUserProperty g_pay_counter=0", "setUserProperty promo_apply_counter=0",
                "setUserProperty orders_total_amount=0.0"), firebaseLog());
    }

    @Test
    public void plainAndSessionEventsReachFirebaseWithoutTheTracker() throws Exception {
        stopTracker();
        analytics.logAppLaunch();
        analytics.logSearchQuery("airport");
        analytics.logError(new IllegalStateException("no route"));
        analytics.logVtmGroupInfo(new Gson().fromJson("{'id':3,'name':'Partners'}", VtmGroupInfo.class));
        analytics.logSessionStart();
        analytics.logSessionEnd();
        analytics.logTripCompleted();
        analytics.setUserProperty("language", "en");

        List<String> log = firebaseLog();
        // Ten messages from eight calls: logVtmGroupInfo and logTripCompleted each add a session_
        // event right after their own.
        assertEquals(10, log.size());
        assertEquals("logEvent app_launch", log.get(0));
        assertEquals("logEvent search_query query=airport", log.get(1));
        // Error events carry the exception's class name and message as parameters; their event
        // name is not checked here.
        assertTrue(log.get(2).contains("error_class=java.lang.IllegalStateException"));
        assertTrue(log.get(2).contains("error_message=no route"));
        assertTrue(log.get(3).startsWith("logEvent vtm_group_info") && log.get(3).contains("group_name=Partners"));
        assertEquals("logEvent session_vtm_group_info", log.get(4));
        assertEquals("logEvent session_start", log.get(5));
        // length_ms depends on the time between start and end, so only the prefix is checked.
        assertTrue(log.get(6).startsWith("logEvent session_end length_ms="));
        assertEquals("logEvent trip_completed", log.get(7));
        assertEquals("logEvent session_trip_completed", log.get(8));
        assertEquals("setUserProperty language=en", log.get(9));
    }

    @Test
    public void trackerCallsDoNothingWhileTheTrackerIsAbsent() throws Exception {
        stopTracker();
        analytics.logGPayUsed();
        analytics.setOrderAmount(10);
        analytics.setHasBankCard(1);
        analytics.resetPayCounter();

        // Without a tracker the counter getters give null, and no counter or bank-card call writes
        // anything.
        assertNull(analytics.getPayCounter());
        assertNull(analytics.getOrdersTotalAmountCounter());
        assertEquals(Collections.emptyList(), firebaseLog());
    }

    @Test
    public void amountsOfZeroBelowZeroOrNaNAreDropped() {
        analytics.setOrderAmount(0.0);
        analytics.setOrderAmount(-5.0);
        analytics.setOrderAmount(Double.NaN);

        // The total was 0.0 before, so any accepted amount would have changed it; with all three
        // dropped nothing is written.
        assertEquals(0.0, analytics.getOrdersTotalAmountCounter().getAmount(), 0.0);
        assertEquals(Collections.emptyList(), firebaseLog());
    }

    @Test
    public void nullEventOrBundleIsDropped() {
        analytics.logEvent(null, new Bundle());
        analytics.logEvent("promo_shown", null);
        analytics.logEvent("promo_shown", new Bundle());

        // Only the call with both a name and a bundle is logged; an empty bundle suffices and adds
        // no parameters.
        assertEquals(Collections.singletonList("logEvent promo_shown"), firebaseLog());
    }

    @Test
    public void currentScreenIsReportedOnlyForAnAppCompatActivityWithABundle() {
        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        // The application is not an AppCompatActivity, and the second call has a null bundle, so
        // only the third is reported, with the screen name and the class's simple name.
        analytics.setCurrentScreen(RuntimeEnvironment.getApplication(), "orders", OrdersActivity.class, new Bundle());
        analytics.setCurrentScreen(activity, "orders", OrdersActivity.class, null);
        analytics.setCurrentScreen(activity, "orders", OrdersActivity.class, new Bundle());

        assertEquals(Collections.singletonList("setCurrentScreen orders OrdersActivity"), firebaseLog());
    }

    @Test
    public void payAndOrdersEventsMarkTheMonthsFirstUntilReset() {
        // Resetting first makes the first events here count as the month's first whatever earlier
        // state held.
        analytics.resetPayEvents();
        analytics.resetOrdersEvents();
        analytics.logPaymentMethodSelected(2);
        analytics.logPaymentMethodSelected(2);
        analytics.logOrderPlaced();
        analytics.logOrderPlaced();
        analytics.resetPayEvents();
        analytics.resetOrdersEvents();
        analytics.logPaymentMethodSelected(2);
        analytics.logOrderPlaced();

        List<Boolean> firstInMonth = new ArrayList<>();
        for (String line : firebaseLog()) {
            if (line.contains("first_in_month=")) {
                firstInMonth.add(line.contains("first_in_month=true"));
            }
        }
        // Pay gives true then false, orders true then false, and after the resets each gives true
        // once more.
        assertEquals(Arrays.asList(true, false, true, false, true, true), firstInMonth);
    }

    private static void stopTracker() throws Exception {
        // Clears AnalyticsTracker's private static field instance by reflection, so the manager
        // finds no tracker from then on.
        Field instance = AnalyticsTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static List<String> firebaseLog() {
        List<String> messages = new ArrayList<>();
        // Keeps only the message text of calls logged under this tag, in call order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
