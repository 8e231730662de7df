/*
 * Implemented by elements that ConfigSource evaluates. Either list may be null: null conditions
 * pass and null matchers force nothing.
 */
package com.apptimize;

import java.util.List;

/**
 * A config element with targeting conditions (all must hold) and matchers (any one forces it on).
 */
public interface Expandable {
    List<Condition> getConditions();

    List<Condition> getMatchers();
}
