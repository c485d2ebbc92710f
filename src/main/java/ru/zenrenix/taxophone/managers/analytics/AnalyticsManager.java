/*
 * Gives the app one singleton entry point for analytics and routes each call one of two ways.
 * Tracker-backed calls go through AnalyticsTracker.getInstance() and do nothing, or return null,
 * while that instance is null. Other calls forward directly to the static AnalyticsEvents and
 * AnalyticsSession. Five monthly counters (pay, orders, promo apply, referral share and total
 * order amount) are reset only by the reset* methods, and only when the counter's timestamp is
 * earlier than the start of the current month. A reset installs a fresh state object and zeroes
 * the value stored under that counter's key.
 */
package ru.zenrenix.taxophone.managers.analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.List;

import ru.zenrenix.taxophone.managers.analytics.events.AnalyticsEvents;
import ru.zenrenix.taxophone.managers.analytics.session.AnalyticsSession;
import ru.zenrenix.taxophone.managers.analytics.tracker.AnalyticsTracker;
import ru.zenrenix.taxophone.managers.analytics.tracker.counters.AmountCounterState;
import ru.zenrenix.taxophone.managers.analytics.tracker.counters.CounterState;
import ru.zenrenix.taxophone.managers.cost.CostFormatter;
import ru.zenrenix.taxophone.provider.payment_provider.models.PaymentMethod;
import ru.zenrenix.taxophone.provider.vtm_group_provider.models.VtmGroupInfo;

public class AnalyticsManager {

    /**
     * Created lazily by getInstance. The class keeps no other fields, so all counter state lives
     * in AnalyticsTracker.
     */
    private static AnalyticsManager instance;

    /**
     * Double-checked locking takes the class lock only while the instance is still null, so later
     * calls return without synchronizing.
     */
    public static AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    // Day 0 rolls back to the last day of the previous month, so adding one day
    // yields midnight of the first day of the current month.
    private long getMonthStartMillis() {
        // Uses the default time zone, so the boundary is local midnight. For example, a call made
        // on the 17th returns the 1st of that month at 00:00:00.000.
        final Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.set(Calendar.DAY_OF_MONTH, 0);
        dateCalendar.set(Calendar.HOUR_OF_DAY, 0);
        dateCalendar.set(Calendar.MINUTE, 0);
        dateCalendar.set(Calendar.SECOND, 0);
        dateCalendar.set(Calendar.MILLISECOND, 0);
        dateCalendar.add(Calendar.DAY_OF_MONTH, 1);
        return dateCalendar.getTimeInMillis();
    }

    public AmountCounterState getOrdersTotalAmountCounter() {
        if (AnalyticsTracker.getInstance() != null) {
            return AnalyticsTracker.getInstance().getOrdersTotalAmountCounter();
        }
        return null;
    }

    /**
     * Only strictly positive amounts are added; zero, negative and NaN amounts are ignored, since
     * NaN > 0.0 is false.
     */
    public void setOrderAmount(double amount) {
        if (AnalyticsTracker.getInstance() != null && amount > 0.0)
            AnalyticsTracker.getInstance().addOrderAmount(amount);
    }

    /**
     * May return null both when the tracker is absent and when the tracker itself returns null.
     * The reset methods check for both.
     */
    public CounterState getPayCounter() {
        if (AnalyticsTracker.getInstance() != null) {
            return AnalyticsTracker.getInstance().getPayCounter();
        }
        return null;
    }

    /**
     * Like the other tracker-backed log methods, this silently drops the event when no tracker
     * exists.
     */
    public void logBankCardAdded() {
        if (AnalyticsTracker.getInstance() != null)
            AnalyticsTracker.getInstance().logBankCardAdded();
    }

    /**
     * The reset only happens when the stored timestamp falls before this month's start. A counter
     * stamped last month is replaced, and "g_pay_counter" is set to 0. A counter stamped this
     * month is left untouched, so repeated calls within a month are harmless.
     */
    public void resetPayCounter() {
        if (AnalyticsTracker.getInstance() != null) {
            final CounterState payCounter = getPayCounter();
            if (payCounter != null) {
                if (getMonthStartMillis() > payCounter.getTimestamp()) {
                    AnalyticsTracker.getInstance().setPayCounter(CounterState.create());
                    AnalyticsTracker.getInstance().setCounterValue("g_pay_counter", 0);
                }
            }
        }
    }

    /**
     * Unlike the counter resets, this delegates with no month check here.
     */
    public void resetPayEvents() {
        AnalyticsEvents.resetPayEvents();
    }

    public void logBankCardRemoved() {
        if (AnalyticsTracker.getInstance() != null)
            AnalyticsTracker.getInstance().logBankCardRemoved();
    }

    public CounterState getOrdersCounter() {
        if (AnalyticsTracker.getInstance() != null) {
            return AnalyticsTracker.getInstance().getOrdersCounter();
        }
        return null;
    }

    /**
     * Uses the same month-boundary rule as resetPayCounter, with the key "orders_counter".
     */
    public void resetOrdersCounter() {
        if (AnalyticsTracker.getInstance() != null) {
            final CounterState ordersCounter = getOrdersCounter();
            if (ordersCounter != null) {
                if (getMonthStartMillis() > ordersCounter.getTimestamp()) {
                    AnalyticsTracker.getInstance().setOrdersCounter(CounterState.create());
                    AnalyticsTracker.getInstance().setCounterValue("orders_counter", 0);
                }
            }
        }
    }

    public void resetOrdersEvents() {
        AnalyticsEvents.resetOrdersEvents();
    }

    public void logGPayUsed() {
        if (AnalyticsTracker.getInstance() != null)
            AnalyticsTracker.getInstance().logGPayUsed();
    }

    public void logOrderCreated() {
        if (AnalyticsTracker.getInstance() != null)
            AnalyticsTracker.getInstance().logOrderCreated();
    }

    public void logPromoApplied() {
        if (AnalyticsTracker.getInstance() != null)
            AnalyticsTracker.getInstance().logPromoApplied();
    }

    public CounterState getPromoApplyCounter() {
        if (AnalyticsTracker.getInstance() != null) {
            return AnalyticsTracker.getInstance().getPromoApplyCounter();
        }
        return null;
    }

    /**
     * Uses the same month-boundary rule, with the key "promo_apply_counter".
     */
    public void resetPromoCounter() {
        if (AnalyticsTracker.getInstance() != null) {
            final CounterState promoApplyCounter = getPromoApplyCounter();
            if (promoApplyCounter != null) {
                if (getMonthStartMillis() > promoApplyCounter.getTimestamp()) {
                    AnalyticsTracker.getInstance().setPromoApplyCounter(CounterState.create());
                    AnalyticsTracker.getInstance().setCounterValue("promo_apply_counter", 0);
                }
            }
        }
    }

    /**
     * Any positive count gives "true"; zero or a negative count gives "false". The property is
     * written through the tracker, not through AnalyticsEvents.
     */
    public void setHasBankCard(int paymentMethods) {
        if (AnalyticsTracker.getInstance() != null) {
            final String propertyValue = (paymentMethods > 0) ? "true" : "false";
            AnalyticsTracker.getInstance().setUserProperty("has_bank_card", propertyValue);
        }
    }

    public CounterState getReferralShareCounter() {
        if (AnalyticsTracker.getInstance() != null) {
            return AnalyticsTracker.getInstance().getReferralShareCounter();
        }
        return null;
    }

    /**
     * Uses the same month-boundary rule, with the key "referral_share_counter".
     */
    public void resetReferralCounter() {
        if (AnalyticsTracker.getInstance() != null) {
            final CounterState referralShareCounter = getReferralShareCounter();
            if (referralShareCounter != null) {
                if (getMonthStartMillis() > referralShareCounter.getTimestamp()) {
                    AnalyticsTracker.getInstance().setReferralShareCounter(CounterState.create());
                    AnalyticsTracker.getInstance().setCounterValue("referral_share_counter", 0);
                }
            }
        }
    }

    /**
     * Amount version of the monthly reset: it installs a fresh AmountCounterState and writes 0.0
     * under "orders_total_amount".
     */
    public void resetOrdersTotalAmount() {
        if (AnalyticsTracker.getInstance() != null) {
            final AmountCounterState ordersTotalAmountCounter = getOrdersTotalAmountCounter();
            if (ordersTotalAmountCounter != null) {
                if (getMonthStartMillis() > ordersTotalAmountCounter.getTimestamp()) {
                    AnalyticsTracker.getInstance().setOrdersTotalAmountCounter(AmountCounterState.create());
                    AnalyticsTracker.getInstance().setAmountValue("orders_total_amount", 0.0);
                }
            }
        }
    }

    /**
     * Passes the size of the whole payment-method list, so "has_bank_card" becomes "true" whenever
     * the list is non-empty, whatever the entries are. A null list leaves the property unchanged.
     */
    public void updateHasBankCard() {
        if (AnalyticsTracker.getInstance() != null) {
            final List<PaymentMethod> paymentMethods = CostFormatter.getInstance().getPaymentMethods();
            if (paymentMethods != null)
                setHasBankCard(paymentMethods.size());
        }
    }

    /**
     * Nothing happens when screenName, screenClass or bundle is null, when the tracker or its
     * FirebaseAnalytics is missing, or when context is not an AppCompatActivity (for example, an
     * application context). The class is reported by its simple name only.
     */
    public void setCurrentScreen(Context context, String screenName, Class<?> screenClass, Bundle bundle) {
        if (screenName == null || screenClass == null) return;
        if (bundle == null) return;

        if (AnalyticsTracker.getInstance() != null) {
            final FirebaseAnalytics firebase = AnalyticsTracker.getInstance().getFirebaseAnalytics();
            if (firebase != null) {
                if (context instanceof AppCompatActivity)
                    firebase.setCurrentScreen((AppCompatActivity) context, screenName, screenClass.getSimpleName());
            }
        }
    }

    /**
     * Events with a null name or bundle are dropped before reaching the tracker.
     */
    public void logEvent(String event, Bundle bundle) {
        if (event == null || bundle == null) return;

        if (AnalyticsTracker.getInstance() != null)
            AnalyticsTracker.getInstance().logEvent(event, bundle);
    }

    /**
     * The tips and GPay payment events below follow the same rule: they are dropped while no
     * tracker exists.
     */
    public void logTipsAdded() {
        if (AnalyticsTracker.getInstance() != null)
            AnalyticsTracker.getInstance().logTipsAdded();
    }

    public void logTipsRemoved() {
        if (AnalyticsTracker.getInstance() != null)
            AnalyticsTracker.getInstance().logTipsRemoved();
    }

    public void logGPayPayment() {
        if (AnalyticsTracker.getInstance() != null)
            AnalyticsTracker.getInstance().logGPayPayment();
    }

    /**
     * The three limit-reached events go to the tracker and do not touch or check the monthly
     * counters here.
     */
    public void logOrdersLimitReached() {
        if (AnalyticsTracker.getInstance() != null)
            AnalyticsTracker.getInstance().logOrdersLimitReached();
    }

    public void logPromoApplyLimitReached() {
        if (AnalyticsTracker.getInstance() != null)
            AnalyticsTracker.getInstance().logPromoApplyLimitReached();
    }

    public void logReferralShareLimitReached() {
        if (AnalyticsTracker.getInstance() != null)
            AnalyticsTracker.getInstance().logReferralShareLimitReached();
    }

    /**
     * From here on, most methods forward straight to the static AnalyticsEvents or
     * AnalyticsSession, with no tracker null check in this class.
     */
    public void logAppLaunch() {
        AnalyticsEvents.logAppLaunch();
    }

    /**
     * Records the group in two places: events receive the group object first, then the session is
     * notified without it.
     */
    public void logVtmGroupInfo(VtmGroupInfo groupInfo) {
        AnalyticsEvents.logVtmGroupInfo(groupInfo);
        AnalyticsSession.logVtmGroupInfo();
    }

    public void logAddressSelected() {
        AnalyticsEvents.logAddressSelected();
    }

    public void logAddressSearch() {
        AnalyticsEvents.logAddressSearch();
    }

    public void logAuthorizationStart() {
        AnalyticsEvents.logAuthorizationStart();
    }

    public void logAuthorizationSuccess() {
        AnalyticsEvents.logAuthorizationSuccess();
    }

    public void logBonusesShown() {
        AnalyticsEvents.logBonusesShown();
    }

    public void logCallToDispatcher() {
        AnalyticsEvents.logCallToDispatcher();
    }

    public void logCarArrived() {
        AnalyticsEvents.logCarArrived();
    }

    public void logCarAssigned() {
        AnalyticsEvents.logCarAssigned();
    }

    public void logChatOpened() {
        AnalyticsEvents.logChatOpened();
    }

    public void logCardPaymentToggled(boolean enabled) {
        AnalyticsEvents.logCardPaymentToggled(enabled);
    }

    public void logCostShown() {
        AnalyticsEvents.logCostShown();
    }

    public void logDriverRated() {
        AnalyticsEvents.logDriverRated();
    }

    public void logDriverCalled() {
        AnalyticsEvents.logDriverCalled();
    }

    public void logDriverInfoShown() {
        AnalyticsEvents.logDriverInfoShown();
    }

    public void logEditOrder() {
        AnalyticsEvents.logEditOrder();
    }

    /**
     * The Throwable is passed through unchanged, including null.
     */
    public void logError(Throwable error) {
        AnalyticsEvents.logError(error);
    }

    public void logFavoriteAddressAdded() {
        AnalyticsEvents.logFavoriteAddressAdded();
    }

    public void logFeedbackSent() {
        AnalyticsEvents.logFeedbackSent();
    }

    public void logHistoryOpened() {
        AnalyticsEvents.logHistoryOpened();
    }

    public void logHelpOpened() {
        AnalyticsEvents.logHelpOpened();
    }

    public void logLanguageChanged() {
        AnalyticsEvents.logLanguageChanged();
    }

    public void logLogout() {
        AnalyticsEvents.logLogout();
    }

    public void logMapMoved() {
        AnalyticsEvents.logMapMoved();
    }

    public void logMenuOpened() {
        AnalyticsEvents.logMenuOpened();
    }

    public void logNewsOpened() {
        AnalyticsEvents.logNewsOpened();
    }

    public void logNotificationOpened() {
        AnalyticsEvents.logNotificationOpened();
    }

    public void logOrderCancelled() {
        AnalyticsEvents.logOrderCancelled();
    }

    public void logOrderCompleted() {
        AnalyticsEvents.logOrderCompleted();
    }

    /**
     * Session start and end go only to AnalyticsSession, not to the event log.
     */
    public void logSessionStart() {
        AnalyticsSession.logSessionStart();
    }

    public void logSessionEnd() {
        AnalyticsSession.logSessionEnd();
    }

    public void logOrderConfirmed() {
        AnalyticsSession.logOrderConfirmed();
    }

    public void logOrderPaid() {
        AnalyticsSession.logOrderPaid();
    }

    public void logPurchase() {
        AnalyticsSession.logPurchase();
    }

    public void logRegistration() {
        AnalyticsSession.logRegistration();
    }

    public void logTutorialCompleted() {
        AnalyticsSession.logTutorialCompleted();
    }

    public void logOrderDetailsShown() {
        AnalyticsEvents.logOrderDetailsShown();
    }

    public void logOrderRepeated() {
        AnalyticsEvents.logOrderRepeated();
    }

    /**
     * Sent to both sinks, events first and then session.
     */
    public void logFirstOrder() {
        AnalyticsEvents.logFirstOrder();
        AnalyticsSession.logFirstOrder();
    }

    public void logPaymentMethodsOpened() {
        AnalyticsEvents.logPaymentMethodsOpened();
    }

    /**
     * The int is forwarded as given; this class does no mapping of it.
     */
    public void logPaymentMethodSelected(int value) {
        AnalyticsEvents.logPaymentMethodSelected(value);
    }

    public void logPhoneConfirmed() {
        AnalyticsEvents.logPhoneConfirmed();
    }

    /**
     * Sent to both sinks in the same order as logFirstOrder.
     */
    public void logOrderPlaced() {
        AnalyticsEvents.logOrderPlaced();
        AnalyticsSession.logOrderPlaced();
    }

    public void logPreorderCreated() {
        AnalyticsEvents.logPreorderCreated();
    }

    public void logProfileOpened() {
        AnalyticsEvents.logProfileOpened();
    }

    public void logProfileSaved() {
        AnalyticsEvents.logProfileSaved();
    }

    public void logPromoCodeOpened() {
        AnalyticsEvents.logPromoCodeOpened();
    }

    public void logPromoCodeRejected() {
        AnalyticsEvents.logPromoCodeRejected();
    }

    public void logPushReceived() {
        AnalyticsEvents.logPushReceived();
    }

    public void logRateAppShown() {
        AnalyticsEvents.logRateAppShown();
    }

    public void logRateAppAnswered(boolean value) {
        AnalyticsEvents.logRateAppAnswered(value);
    }

    public void logReferralOpened() {
        AnalyticsEvents.logReferralOpened();
    }

    public void logReferralShared() {
        AnalyticsEvents.logReferralShared();
    }

    public void logRouteBuilt() {
        AnalyticsEvents.logRouteBuilt();
    }

    /**
     * The query string is forwarded without null or empty checks.
     */
    public void logSearchQuery(String query) {
        AnalyticsEvents.logSearchQuery(query);
    }

    public void logSettingsOpened() {
        AnalyticsEvents.logSettingsOpened();
    }

    public void logShareClicked(String target) {
        AnalyticsEvents.logShareClicked(target);
    }

    public void logSplashShown() {
        AnalyticsEvents.logSplashShown();
    }

    public void logTariffSelected(String tariff) {
        AnalyticsEvents.logTariffSelected(tariff);
    }

    /**
     * This generic setter goes to AnalyticsEvents, whereas setHasBankCard writes through the
     * tracker.
     */
    public void setUserProperty(String name, String value) {
        AnalyticsEvents.setUserProperty(name, value);
    }

    /**
     * Sent to both events and session, like logOrderPlaced.
     */
    public void logTripCompleted() {
        AnalyticsEvents.logTripCompleted();
        AnalyticsSession.logTripCompleted();
    }

    public void logTripRated() {
        AnalyticsEvents.logTripRated();
    }

    public void logWaitingStarted() {
        AnalyticsEvents.logWaitingStarted();
    }

    public void logWalletOpened() {
        AnalyticsEvents.logWalletOpened();
    }

    public void logWalletRefilled() {
        AnalyticsEvents.logWalletRefilled();
    }

    public void logWidgetUsed() {
        AnalyticsEvents.logWidgetUsed();
    }

    public void logZoneChanged() {
        AnalyticsEvents.logZoneChanged();
    }

    public void logAppUpdated() {
        AnalyticsEvents.logAppUpdated();
    }

    /**
     * Like the other trailing methods, this is a direct forward with no tracker dependency.
     */
    public void logAppClosed() {
        AnalyticsEvents.logAppClosed();
    }

}
