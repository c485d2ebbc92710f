/*
 * Singleton whose getLocale reads Locale.getDefault on every call, so a change to the default
 * locale shows in the next cost formatted.
 */
package ru.zenrenix.taxophone.managers.currency;

import java.util.Locale;

/**
 * The locale costs are formatted in: the device's.
 */
public class CurrencyManager {

    private static final CurrencyManager instance = new CurrencyManager();

    public static CurrencyManager getInstance() {
        return instance;
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }
}
