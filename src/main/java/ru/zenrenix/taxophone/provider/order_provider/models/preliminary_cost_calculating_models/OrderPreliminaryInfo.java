/*
 * Looks up a price estimate per crew type: getCostFor walks the costs list in order and returns
 * the first entry whose crewTypeId equals the given type's id.
 */
package ru.zenrenix.taxophone.provider.order_provider.models.preliminary_cost_calculating_models;

import java.util.List;

import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;

/**
 * The server's cost estimates for a planned order, one per crew type.
 */
public class OrderPreliminaryInfo {

    private List<Cost> costs;

    /**
     * The estimate for that crew type, or null when there is none.
     */
    public Cost getCostFor(CrewType crewType) {
        if (costs != null) {
            for (Cost cost : costs) {
                // Null entries are skipped. crewType is dereferenced here, so it must be non-null
                // once any entry exists; with duplicate ids the first one wins.
                if (cost != null && cost.crewTypeId == crewType.getId()) {
                    return cost;
                }
            }
        }
        return null;
    }

    public static class Cost {

        private int crewTypeId;
        private double cost;

        public double getCost() {
            return cost;
        }
    }
}
