/*
 * matches answers recursively: an Item by whether ids contains its id, any other element by
 * whether any descendant Item does. false is the value handed to BaseFilter as its starting value,
 * and an empty ids makes every element answer false.
 */
package com.apptimize;

import java.util.Set;

/**
 * The explicitly selected variant ids. For an Item its value tells whether the Item is selected;
 * for any other element, whether its branch holds a selected Item (which forces the branch on).
 */
class SetFilter extends BaseFilter<ConfigElement, Boolean> {
    private final Set<Long> ids;

    SetFilter(Set<Long> ids) {
        super(ConfigElement.class, false);
        this.ids = ids;
    }

    /** True when a selection was given, so that it decides which Items are active. */
    boolean isSet() {
        return !ids.isEmpty();
    }

    boolean isForced() {
        return getValue();
    }

    @Override
    protected Boolean matches(ConfigElement element) {
        return holdsSelected(element);
    }

    /**
     * Example with ids {7}: a group holding Items 7 and 8 is true through 7, a group holding only
     * Item 8 is false, and a childless non-Item is false; the subtree is searched again for each
     * ancestor visited.
     */
    private boolean holdsSelected(ConfigElement element) {
        if (element instanceof Item) {
            return ids.contains(((Item) element).getId());
        }
        for (ConfigElement child : element.getChildren()) {
            if (holdsSelected(child)) {
                return true;
            }
        }
        return false;
    }
}
