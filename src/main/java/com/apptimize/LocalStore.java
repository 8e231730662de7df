/*
 * Holds the true or false result of each config entry for this process, computed by load and read
 * through getValues, next to an Attributes source that supplies the user's attribute snapshot.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The config's entries evaluated in this process, as named flags, together with the user attributes
 * they were evaluated with. AdlerChecksum sums both, so that other processes can detect a mismatch.
 */
class LocalStore {
    volatile Map<String, Boolean> data = Collections.emptyMap();
    final Attributes attributes;

    LocalStore(Attributes attributes) {
        this.attributes = attributes;
    }

    /** Evaluates each entry: its flag is true when all of its conditions match the context. */
    synchronized void load(List<EntryNode> entries, Context2 context) {
        // A fresh map is filled and then published in one volatile write, so getValues sees either
        // the old map or the complete new one; load is synchronized, so two loads never
        // interleave.
        Map<String, Boolean> values = new HashMap<String, Boolean>();
        for (EntryNode entry : entries) {
            List<Condition> conditions = entry.getConditions();
            // An entry is true only when no condition is reported as non-matching; if two entries
            // share a key, the later one wins.
            values.put(entry.getKey(), Condition.nonMatchingRules(conditions, context).isEmpty());
        }
        this.data = Collections.unmodifiableMap(values);
    }

    Map<String, Boolean> getValues() {
        return data;
    }

    /** The user attributes, read as an immutable copy. */
    interface Attributes {
        Map<String, Object> snapshot();
    }
}
