/*
 * Immutable list of Condition rules read from and written to JSON. fromJson parses each object of
 * the array under KEYS[0], passing the HookContext to Condition.parse, and a missing array gives
 * an empty list. toJson writes the conditions as an array under KEYS[1] and writes nothing for an
 * empty list. The constructor copies its input into an unmodifiable list, so no RuleList changes
 * after construction.
 */
package com.apptimize;

import lombok.SneakyThrows;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RuleList {

    private final List<Condition> items;
    /**
     * Its list can't be modified, so this one instance can be shared by every caller that needs no
     * rules.
     */
    public static final RuleList EMPTY = new RuleList(Collections.<Condition>emptyList());

    public RuleList(List<Condition> items) {
        this.items = Collections.unmodifiableList(new ArrayList<Condition>(items));
    }

    @SneakyThrows
    static RuleList fromJson(JSONObject json, HookContext config) {
        boolean skipRemaining = Flags.skipRemaining;
        List<Condition> items = new ArrayList<Condition>();
        // optJSONArray returns null when the key is absent or holds no array, which takes the
        // empty-list path.
        JSONArray itemsJson = json.optJSONArray(KEYS[0]);
        int index = 0;
        if (itemsJson != null) {
            for (;;) {
                if (index == itemsJson.length()) break;
                // A non-object element makes getJSONObject throw; SneakyThrows lets the
                // JSONException out unchecked and no RuleList is built.
                items.add(Condition.parse(itemsJson.getJSONObject(index), config));
                if (skipRemaining) break;
                index++;
            }
        }
        return new RuleList(items);
    }

    @SneakyThrows
    void toJson(JSONObject json) {
        boolean skipRemaining = Flags.skipRemaining;
        // An empty list leaves json untouched rather than adding an empty array.
        if (!items.isEmpty()) {
            JSONArray itemsJson = new JSONArray();
            Iterator<Condition> itemsIter = items.iterator();
            for (;;) {
                if (!itemsIter.hasNext()) break;
                itemsJson.put(itemsIter.next().toJson());
                if (skipRemaining) break;
            }
            json.put(KEYS[1], itemsJson);
        }
    }

    /**
     * Returns the unmodifiable list itself, so callers can read it but any add or remove throws.
     */
    List<Condition> get() {
        return items;
    }

    private static final String[] KEYS = new String[2];

    static {
        KEYS[0] = decode("");
        KEYS[1] = decode("");
    }

    /** Decodes an XOR-obfuscated string constant. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // Each character is XORed with a key picked by index modulo 5, from this file's own set of
        // five keys.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
