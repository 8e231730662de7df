package com.apptimize;

import java.util.Map;
import java.util.Set;

/**
 * Supplies extra values for evaluating conditions.
 */
public interface RequestFilter {
    Map<String, Set<String>> getValues();
}
