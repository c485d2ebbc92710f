/*
 * Singleton of mutable display flags and the latest cost estimate, all held in memory without
 * synchronization and back at their defaults on every process start.
 */
package ru.zenrenix.taxophone.managers.order;

import ru.zenrenix.taxophone.provider.order_provider.models.preliminary_cost_calculating_models.OrderPreliminaryInfo;

/**
 * How orders are shown, as the server's settings give it, and the current cost estimates.
 */
public class Settings {

    private static final Settings instance = new Settings();

    /**
     * Costs are shown and the destination is enabled by default until a setter turns them off; the
     * short cost format starts off.
     */
    private boolean costVisible = true;
    private boolean shortCostFormat;
    private boolean destinationEnabled = true;
    /**
     * Null until setPreliminaryInfo is called, so readers must handle that case.
     */
    private OrderPreliminaryInfo preliminaryInfo;

    public static Settings getInstance() {
        return instance;
    }

    public boolean isCostVisible() {
        return costVisible;
    }

    public void setCostVisible(boolean costVisible) {
        this.costVisible = costVisible;
    }

    public boolean isShortCostFormat() {
        return shortCostFormat;
    }

    /**
     * Only a flag: CostFormatter.formatShortCost is a separate method, and nothing here chooses
     * between the two.
     */
    public void setShortCostFormat(boolean shortCostFormat) {
        this.shortCostFormat = shortCostFormat;
    }

    public boolean isDestinationEnabled() {
        return destinationEnabled;
    }

    public void setDestinationEnabled(boolean destinationEnabled) {
        this.destinationEnabled = destinationEnabled;
    }

    public OrderPreliminaryInfo getPreliminaryInfo() {
        return preliminaryInfo;
    }

    public void setPreliminaryInfo(OrderPreliminaryInfo preliminaryInfo) {
        this.preliminaryInfo = preliminaryInfo;
    }
}
