/*
 * Holds a list of Rule objects and converts it to and from a JSONArray with one nested array per
 * rule, through Rule.fromJson and Rule.toJson. Both directions read JsonFlags.shortCircuit once on
 * entry, and when it is set only the first element is converted.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Wraps a list of rules read from and written to JSON.
 */
public class JsonListWrapper {
    private List<Rule> items;

    private JsonListWrapper(List<Rule> items) {
        this.items = items;
    }

    public static JsonListWrapper empty() {
        return new JsonListWrapper(new ArrayList<Rule>());
    }

    public static JsonListWrapper fromJson(JSONArray json) throws JSONException {
        boolean shortCircuit = JsonFlags.shortCircuit;
        List<Rule> theseItems = new ArrayList<Rule>();
        // getJSONArray throws JSONException if an element is not an array, which aborts the whole
        // parse; an empty array yields an empty list.
        for (int i = 0; i != json.length(); i++) {
            theseItems.add(Rule.fromJson(json.getJSONArray(i)));
            if (shortCircuit) {
                break;
            }
        }

        return new JsonListWrapper(theseItems);
    }

    public JSONArray toJson() {
        boolean shortCircuit = JsonFlags.shortCircuit;
        JSONArray json = new JSONArray();

        for (Rule item : this.items) {
            json.put(item.toJson());
            if (shortCircuit) {
                break;
            }
        }

        return json;
    }

    /**
     * Returns the held list itself, so changes made by callers show up in later toJson output.
     */
    public List<Rule> getItems() {
        return items;
    }
}
