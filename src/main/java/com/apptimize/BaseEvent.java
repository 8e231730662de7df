/*
 * Holds the fixed fields of an analytics event, copied from a RequestBuilder at construction, and
 * turns them into a JSONObject that is cached for upload. prepare writes the common fields and
 * then lets the subclass add its own through populateJson. toJson builds that form on first use.
 * The static helpers read single fields back out of a stored JSON form, so code holding only the
 * JSON need not rebuild the event.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An analytics event, built by a RequestBuilder and stored until it is uploaded.
 */
public abstract class BaseEvent {
    static boolean flowFlag;
    static boolean VERBOSE;

    private static final String KEY_KIND = "";
    private static final String KEY_USER_ID = "";
    private static final String KEY_TIMESTAMP = "";
    private static final String KEY_ELAPSED = "";
    private static final String KEY_SEQUENCE = "";
    private static final String KEY_START_TIME = "";
    private static final String KEY_ATTRIBUTES = "";

    private final EventContext kind;
    private final String userId;
    final long timestamp;
    private final long elapsed;
    private final long sequenceNumber;
    private final long startTime;
    private final Map<String, Object> attributes;
    private JSONObject json;

    protected BaseEvent(RequestBuilder<?, ?> builder) {
        this.kind = builder.kind();
        this.userId = builder.userId();
        this.timestamp = builder.timestamp();
        this.elapsed = builder.elapsed();
        this.sequenceNumber = builder.sequenceNumber();
        this.startTime = builder.startTime();
        Map<String, Object> attributes = builder.attributes();
        // Copies the builder's map and wraps it read-only, so later changes to the builder's map
        // do not reach this event; a null map stays null, and then no attributes key is written.
        this.attributes = attributes == null ? null : Collections.unmodifiableMap(new HashMap<>(attributes));
    }

    protected abstract void populateJson(JSONObject json) throws JSONException;

    /**
     * Builds the JSON form now, so that a bad value fails before the event is queued.
     */
    void prepare() throws JSONException {
        JSONObject json = new JSONObject();
        // String.valueOf turns a null kind into the text "null" rather than failing.
        json.put(KEY_KIND, String.valueOf(this.kind));
        // A null user id is written as JSONObject.NULL so the key is still present; userIdOf maps
        // it back to null.
        json.put(KEY_USER_ID, this.userId == null ? JSONObject.NULL : this.userId);
        json.put(KEY_TIMESTAMP, this.timestamp);
        json.put(KEY_ELAPSED, this.elapsed);
        json.put(KEY_SEQUENCE, this.sequenceNumber);
        json.put(KEY_START_TIME, this.startTime);
        if (this.attributes != null) {
            json.put(KEY_ATTRIBUTES, new JSONObject(this.attributes));
        }
        // The subclass writes after the common fields, so a put under the same key replaces the
        // common value.
        this.populateJson(json);
        // Assigned only after populateJson returns, so an exception leaves the cached form
        // unchanged and a later toJson tries again.
        this.json = json;
    }

    public JSONObject toJson() throws JSONException {
        // Builds lazily; after a successful prepare the same JSONObject is returned each time, so
        // changes a caller makes to it show up in later calls.
        if (this.json == null) {
            this.prepare();
        }
        return this.json;
    }

    static long sequenceNumberOf(JSONObject json) throws JSONException {
        // getLong throws JSONException when the key is missing or its value cannot be read as a
        // number.
        return json.getLong(KEY_SEQUENCE);
    }

    static long timestampOf(JSONObject json) throws JSONException {
        return json.getLong(KEY_TIMESTAMP);
    }

    /**
     * Gives the same result as timestampOf, to which it only delegates.
     */
    static long getTimestampFromJson(JSONObject json) throws JSONException {
        return timestampOf(json);
    }

    /**
     * Returns a new, mutable map that is empty when no attributes object is stored; values come
     * back as the JSON holds them, so a nested map appears as a JSONObject.
     */
    static Map<String, Object> attributesOf(JSONObject json) throws JSONException {
        Map<String, Object> attributes = new HashMap<>();
        JSONObject stored = json.optJSONObject(KEY_ATTRIBUTES);
        if (stored != null) {
            for (Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
                String key = keys.next();
                attributes.put(key, stored.get(key));
            }
        }
        return attributes;
    }

    static String userIdOf(JSONObject json) throws JSONException {
        // isNull is true both for JSONObject.NULL and for a missing key, so either gives null.
        return json.isNull(KEY_USER_ID) ? null : json.getString(KEY_USER_ID);
    }
}
