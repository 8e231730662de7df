/*
 * A visitor that gathers item keys into a set during a config walk; filter and configSource must
 * be assigned before the walk starts.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/**
 * Collects the keys of the Items that are enabled and, when a selection is given, selected.
 */
class KeyCollector extends AcceptAllVisitor {
    SetFilter filter;
    ConfigSource configSource;
    final Set<String> keys = new HashSet<String>();

    KeyCollector() {
    }

    @Override
    public boolean visitText(Item item) {
        // A set filter decides on its own, and only an unset filter falls back to the config
        // source's enabled state; neither depends on the item.
        boolean included = filter.isSet() ? filter.getValue() : configSource.isEnabled();
        if (included) {
            keys.add(item.getKey());
        }
        return true;
    }
}
