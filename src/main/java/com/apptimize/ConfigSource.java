/*
 * Walks config elements with a running State inherited from the parent. enabled is ANDed with the
 * element's conditions and forced is ORed with its matchers, starting at the root from enabled and
 * not forced. isEnabled and isForced read the current State kept by BaseFilter.
 */
package com.apptimize;

import java.util.List;

/**
 * Evaluates the conditions of each visited element in a context.
 * An element is enabled when all its conditions, and its ancestors', hold;
 * it is forced when one of its matchers, or an ancestor's, holds.
 */
class ConfigSource extends BaseFilter<Expandable, ConfigSource.State> {
    static final class State {
        final boolean enabled;
        final boolean forced;

        State(boolean enabled, boolean forced) {
            this.enabled = enabled;
            this.forced = forced;
        }
    }

    private final Context2 context;

    ConfigSource(Context2 context) {
        // Root state is enabled with nothing forced, so an element with no conditions and no
        // matchers comes out enabled but not forced.
        super(Expandable.class, new State(true, false));
        this.context = context;
    }

    @Override
    protected State matches(Expandable element) {
        State parent = getValue();
        // For example, a parent that is enabled and not forced, with one condition returning true
        // and one matcher returning null, gives enabled true and forced false.
        return new State(parent.enabled && allHold(element.getConditions()),
                parent.forced || anyHolds(element.getMatchers()));
    }

    boolean isEnabled() {
        return getValue().enabled;
    }

    boolean isForced() {
        return getValue().forced;
    }

    private boolean allHold(List<Condition> conditions) {
        if (conditions != null) {
            for (Condition condition : conditions) {
                Boolean holds = condition.evaluate(context);
                // A null result counts as failing. Evaluation stops at the first failure, so later
                // conditions are not evaluated. A null list passes.
                if (holds == null || !holds) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean anyHolds(List<Condition> conditions) {
        if (conditions != null) {
            for (Condition condition : conditions) {
                Boolean holds = condition.evaluate(context);
                // Only an explicit true forces; null and false are skipped. A null list forces
                // nothing.
                if (holds != null && holds) {
                    return true;
                }
            }
        }
        return false;
    }
}
