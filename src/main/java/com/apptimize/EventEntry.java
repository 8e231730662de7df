/*
 * Builds a JSON object describing one hook. The id is always written; for an Item it also writes
 * the key and two booleans, computed by evaluating the Item's conditions and matchers in the given
 * context.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The description of one config item for the preview client: its id and key, and whether its
 * conditions hold (enabled) or one of its matchers forces it (forced) in the given context.
 */
class EventEntry extends JSONObject {
    private static final String[] KEYS = {"", "", "", ""};

    final SessionOwner owner;

    EventEntry(SessionOwner owner, Long id, Hook hook, Context2 context) throws JSONException {
        this.owner = owner;
        put(KEYS[0], id);
        // Hooks that are not Items get only the id.
        if (hook instanceof Item) {
            Item item = (Item) hook;
            put(KEYS[1], item.getKey());
            put(KEYS[2], allHold(item, context));
            put(KEYS[3], anyForces(item, context));
        }
    }

    private static boolean allHold(Item item, Context2 context) {
        if (item.getConditions() == null) {
            return true;
        }
        for (Condition condition : item.getConditions()) {
            Boolean passed = condition.evaluate(context);
            // Evaluation stops at the first false or null result. A null list counts as passing,
            // so an Item with no conditions is enabled.
            if (passed == null || !passed) {
                return false;
            }
        }
        return true;
    }

    private static boolean anyForces(Item item, Context2 context) {
        if (item.getMatchers() == null) {
            return false;
        }
        for (Condition condition : item.getMatchers()) {
            Boolean match = condition.evaluate(context);
            // Only an explicit true from a matcher forces the item; a null list forces nothing.
            if (match != null && match) {
                return true;
            }
        }
        return false;
    }
}
