/*
 * A setting source that adds a list of feature flags to the id and weight kept by SettingSource.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

/**
 * A setting whose value is a list of experiments, grouped by feature flag.
 */
public class ListSource extends SettingSource {
    private final List<FeatureFlag> featureFlags;

    public ListSource(long settingId, double weight, List<FeatureFlag> featureFlags) {
        super(settingId, weight);
        // The list is wrapped, not copied: it cannot be changed through this object, but later
        // changes to the passed list still show.
        this.featureFlags = Collections.unmodifiableList(featureFlags);
    }

    public List<FeatureFlag> getFeatureFlags() {
        return featureFlags;
    }
}
