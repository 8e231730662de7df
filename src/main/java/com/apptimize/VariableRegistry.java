/*
 * Keeps, under the class lock, one list of variables per name; several variables with the same
 * name all stay in that name's list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every dynamic variable declared by the app, by name; variables register themselves when created.
 */
final class VariableRegistry {
    /**
     * The linked map keeps names in first-registration order, but getAll copies into a HashMap, so
     * the snapshot does not keep that order.
     */
    private static final Map<String, List<ApptimizeVar>> variables = new LinkedHashMap<String, List<ApptimizeVar>>();

    private VariableRegistry() {
    }

    static synchronized void register(ApptimizeVar<?> variable) {
        List<ApptimizeVar> list = variables.get(variable.name);
        if (list == null) {
            list = new ArrayList<ApptimizeVar>();
            variables.put(variable.name, list);
        }
        list.add(variable);
    }

    /** A snapshot of the registered variables. */
    static synchronized Map<String, List<ApptimizeVar>> getAll() {
        Map<String, List<ApptimizeVar>> copy = new HashMap<String, List<ApptimizeVar>>();
        for (Map.Entry<String, List<ApptimizeVar>> entry : variables.entrySet()) {
            // Each list is copied as well, so callers can change the snapshot without touching the
            // registry; the variables in it are shared.
            copy.put(entry.getKey(), new ArrayList<ApptimizeVar>(entry.getValue()));
        }
        return copy;
    }
}
