/*
 * Formats cost doubles with String.format, taking the pattern from the app's string resources and
 * the locale from CurrencyManager, and keeps the payment method list in a shared singleton. Both
 * format methods read resources through TaxophoneApplication.instance(), so they need the
 * application to have been created.
 */
package ru.zenrenix.taxophone.managers.cost;

import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.managers.currency.CurrencyManager;
import ru.zenrenix.taxophone.provider.payment_provider.models.PaymentMethod;

/**
 * Formats costs with the currency sign, and holds the user's payment methods (null until the
 * payment loader sets them).
 */
public class CostFormatter {

    private static final CostFormatter instance = new CostFormatter();

    private List<PaymentMethod> paymentMethods;

    public static CostFormatter getInstance() {
        return instance;
    }

    /**
     * A String.format pattern for one cost, with its currency sign.
     */
    public String getCostFormat() {
        return TaxophoneApplication.instance().getString(R.string.cost_format);
    }

    public String formatCost(double cost) {
        // Example: with a pattern such as "%.2f" and a cost of 150.0, the result is 150.00 in an
        // English locale or 150,00 in a Russian one; the placeholder in the pattern decides the
        // rounding.
        return String.format(CurrencyManager.getInstance().getLocale(), getCostFormat(), cost);
    }

    /**
     * The cost rounded to whole units.
     */
    public String formatShortCost(double cost) {
        return String.format(CurrencyManager.getInstance().getLocale(),
                TaxophoneApplication.instance().getString(R.string.cost_short_format), cost);
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        // The list is stored as passed, not copied, so later changes made by the caller show
        // through getPaymentMethods.
        this.paymentMethods = paymentMethods;
    }
}
