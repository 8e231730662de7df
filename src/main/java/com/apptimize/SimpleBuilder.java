/*
 * As the config is walked, each setting under an enabled hook is either stored as a Variant in the
 * caller's maps or asked to add its hooks to the experiments list. stage supplies the current hook
 * and configSource the on/off switch, and both must be set before the walk.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * Collects the setting values of the enabled winner groups, without bucketing.
 */
class SimpleBuilder extends AcceptAllVisitor {
    private final Map<String, Variant> variants;
    private final Map<String, Long> lookup;
    private final List<Experiment> experiments;
    private final HookContext hookContext;
    SimpleStage stage;
    ConfigSource configSource;

    SimpleBuilder(Map<String, Variant> variants, Map<String, Long> lookup, List<Experiment> experiments,
                  HookContext hookContext) {
        this.variants = variants;
        this.lookup = lookup;
        this.experiments = experiments;
        this.hookContext = hookContext;
    }

    @Override
    public boolean visitScroll(SettingValue value) {
        Hook owner = stage.getHook();
        // Settings outside any hook, or every setting while configSource is disabled, are skipped
        // while the walk goes on.
        if (owner == null || !configSource.isEnabled()) {
            return true;
        }
        if (value instanceof Variant) {
            Variant variant = (Variant) value;
            String key = variant.getKey();
            // A duplicate key is logged and recorded, yet the later variant still replaces the
            // earlier one, and lookup then maps the key to the later owner's id.
            if (variants.containsKey(key)) {
                ApptimizeLogger.warningForced(RequestDispatcher.TAG, MESSAGES[0] + SettingValue.formatKey(key));
                hookContext.getErrorLog().recordEvent(ErrorCategory.DUPLICATE_KEY);
            }
            variants.put(key, variant);
            lookup.put(key, owner.getId());
        } else {
            value.addHooksTo(experiments);
        }
        return true;
    }

    private static final String[] MESSAGES = {""};
}
