/*
 * Immutable record of the app key, user, session, two device ids, config, requested and excluded
 * id sets, SDK info and a flag, which can be written to and read from JSON. toJson writes each
 * field under its entry in KEYS. fromJson reads the same keys back, treats every field except the
 * app key as optional, and rebuilds the config through ConfigNode.parse with the given
 * HookContext. withConfigSource is the only way to get a changed copy.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * For whom, and from which config, a result was computed.
 */
public class Audience {
    private final String appKey;
    private final String userId;
    private final String sessionId;
    private final String primaryId;
    private final String secondaryId;
    private final ConfigNode config;
    private final Set<Long> requestedIds;
    private final Set<Long> excludedIds;
    private final String sdkInfo;
    private final boolean flag;

    public Audience(String appKey, String userId, String sessionId, String primaryId, String secondaryId,
                    ConfigNode config, Set<Long> requestedIds, Set<Long> excludedIds, String sdkInfo, boolean flag) {
        this.appKey = appKey;
        this.userId = userId;
        this.sessionId = sessionId;
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        this.config = config;
        // Both sets are copied and then wrapped as unmodifiable, so later changes to the caller's
        // sets never show here, and a null set becomes an empty one.
        this.requestedIds = Collections.unmodifiableSet(requestedIds == null ? new HashSet<Long>() : new HashSet<Long>(requestedIds));
        this.excludedIds = Collections.unmodifiableSet(excludedIds == null ? new HashSet<Long>() : new HashSet<Long>(excludedIds));
        this.sdkInfo = sdkInfo;
        this.flag = flag;
    }

    public ConfigNode getConfig() {
        return config;
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getFlag() {
        return Boolean.valueOf(flag);
    }

    public Set<Long> getRequestedIds() {
        return requestedIds;
    }

    public Set<Long> getExcludedIds() {
        return excludedIds;
    }

    /** A copy of this audience with the config replaced. */
    public Audience withConfigSource(ConfigNode source) {
        // Passes the already-unmodifiable sets, and the constructor copies them again.
        return new Audience(appKey, userId, sessionId, primaryId, secondaryId, source, requestedIds, excludedIds, sdkInfo, flag);
    }

    public JSONObject toJson() throws JSONException {
        return toJson(false);
    }

    public JSONObject toJson(boolean excludeCodeBlocks) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEYS[0], appKey);
        // putOpt skips null values, so a null string leaves no key at all, and fromJson's
        // optString with a null fallback reads it back as null.
        json.putOpt(KEYS[1], userId);
        json.putOpt(KEYS[2], sessionId);
        json.putOpt(KEYS[3], primaryId);
        json.putOpt(KEYS[4], secondaryId);
        // The config is left out when excludeCodeBlocks is true or there is no config, and
        // fromJson then rebuilds it as null.
        if (config != null && !excludeCodeBlocks) {
            json.put(KEYS[5], config.toJson());
        }
        json.put(KEYS[6], toArray(requestedIds));
        json.put(KEYS[7], toArray(excludedIds));
        json.putOpt(KEYS[8], sdkInfo);
        json.put(KEYS[9], flag);
        return json;
    }

    /**
     * SneakyThrows lets a JSONException, such as one from getString when the app key is missing,
     * escape unchecked without being declared.
     */
    @SneakyThrows
    public static Audience fromJson(JSONObject json, HookContext context) {
        if (json == null) {
            return null;
        }
        JSONObject configJson = json.optJSONObject(KEYS[5]);
        return new Audience(
                json.getString(KEYS[0]),
                json.optString(KEYS[1], null),
                json.optString(KEYS[2], null),
                json.optString(KEYS[3], null),
                json.optString(KEYS[4], null),
                configJson != null ? ConfigNode.parse(configJson, context) : null,
                toSet(json.optJSONArray(KEYS[6])),
                toSet(json.optJSONArray(KEYS[7])),
                json.optString(KEYS[8], null),
                json.optBoolean(KEYS[9], false));
    }

    private static JSONArray toArray(Set<Long> ids) {
        JSONArray array = new JSONArray();
        // The set is a HashSet, so the order of ids in the array is not fixed.
        for (Long id : ids) {
            array.put(id.longValue());
        }
        return array;
    }

    @SneakyThrows
    private static Set<Long> toSet(JSONArray array) {
        Set<Long> ids = new HashSet<Long>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ids.add(Long.valueOf(array.getLong(i)));
            }
        }
        return ids;
    }

    /**
     * Indexes 0 to 9 name the ten JSON fields, and toJson and fromJson must use the same index for
     * each field.
     */
    private static final String[] KEYS = {"", "", "", "", "", "", "", "", "", ""};
}
