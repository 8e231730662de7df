/*
 * Base type for attributes that evaluate against a context, serialize to JSON and reset.
 */
package com.apptimize;

import org.json.JSONObject;

abstract class Attribute
{

    public abstract Object evaluate(Context2 c);

    public abstract void writeTo(JSONObject json);

    public abstract void reset();

    /**
     * Default answer is no match; subclasses override to opt in.
     */
    public boolean matches(Context2 context) { return false; }
}
