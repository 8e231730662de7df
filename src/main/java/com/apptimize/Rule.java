package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A bucket range [start, end), written in JSON as [start, end].
 */
public class Rule {
    private final int start;
    private final int end;

    private Rule(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static Rule fromJson(JSONArray json) throws JSONException {
        return new Rule(json.getInt(0), json.getInt(1));
    }

    public JSONArray toJson() {
        JSONArray json = new JSONArray();
        json.put(start);
        json.put(end);
        return json;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
