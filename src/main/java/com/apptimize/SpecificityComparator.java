/*
 * Orders MatchRules by ascending specificity, as looked up in the supplied map.
 */
package com.apptimize;

import java.util.Comparator;
import java.util.Map;

class SpecificityComparator implements Comparator<MatchRule> {
    final Result result;

    final Map matchSpecificities;

    SpecificityComparator(Result result, Map matchSpecificities) {
        this.result = result;
        this.matchSpecificities = matchSpecificities;
    }

    @Override public int compare(MatchRule p, MatchRule q) {
        // Both rules must map to Integer values; a missing rule yields null, and the call throws
        // NullPointerException.
        return ((Integer)matchSpecificities.get(p)).compareTo((Integer)matchSpecificities.get(q));
    }
}
