/*
 * Base for JSON-backed records that expose a kind string and a raw value; subclasses decide how
 * both come from the JSON handed to JsonModel.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * A config record that carries a typed property value.
 */
public abstract class TypedRecord extends JsonModel {

    protected TypedRecord(JSONObject json) {
        super(json);
    }

    // The kind of property: selects the handler that reads the value.
    public abstract String getKind();

    // The raw JSON value.
    public abstract Object getValue();
}
