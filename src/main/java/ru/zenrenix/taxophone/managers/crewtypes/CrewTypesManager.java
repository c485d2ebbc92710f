/*
 * Singleton that holds the crew type list and the selection in memory; lookups scan the list by
 * id, and the selection is stored as given, without being checked against the list.
 */
package ru.zenrenix.taxophone.managers.crewtypes;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;

/**
 * The crew types the server offers and the one the user has selected.
 */
public class CrewTypesManager {

    private static final CrewTypesManager instance = new CrewTypesManager();

    /**
     * Starts empty, so getCrewType called before any setCrewTypes just returns null.
     */
    private List<CrewType> crewTypes = new ArrayList<>();
    private CrewType selectedCrewType;

    public static CrewTypesManager getInstance() {
        return instance;
    }

    public void setCrewTypes(List<CrewType> crewTypes) {
        this.crewTypes = crewTypes;
    }

    /**
     * Null when no crew type has that id.
     */
    public CrewType getCrewType(int id) {
        // When ids repeat, the first match in list order wins.
        for (CrewType crewType : crewTypes) {
            if (crewType.getId() == id) {
                return crewType;
            }
        }
        return null;
    }

    public CrewType getSelectedCrewType() {
        return selectedCrewType;
    }

    public void setSelectedCrewType(CrewType selectedCrewType) {
        this.selectedCrewType = selectedCrewType;
    }
}
