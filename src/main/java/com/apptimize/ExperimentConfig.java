/*
 * Holds one parsed experiment configuration of kind 4: fromJson validates a JSON object and builds
 * an instance with read-only lists, and toJson writes those fields into a new JSON object. The
 * scope conditions and rules are read from the same object as the other fields. The nested groups,
 * filters, extras and entries are exposed to visitors as children in that order. Items, hooks and
 * experiments are derived lazily: each getter that needs them calls ensureLoaded, which runs a
 * ConfigCollector over this instance once, under the object lock, and keeps the session results.
 */
package com.apptimize;

import lombok.SneakyThrows;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExperimentConfig extends ConfigNode implements Expandable, ConfigElement {

    private final int kind;
    private final String name;
    private final int priority;
    private final List<String> tags;
    private final List<String> keys;
    private final ConditionSet scope;
    private final RuleList rules;

    private final List<ParsedConfig> groups;
    private final List<FilterNode> filters;
    private final List<Element> extras;
    private final List<EntryNode> entries;

    /**
     * Set before the collector runs, so a getter called back on the same thread during collection
     * returns without starting a second run.
     */
    private boolean loaded = false;
    /**
     * Keyed by boxed Long ids; getItem looks up with Long.valueOf so the keys compare equal.
     */
    final Map<Long, Item> itemsById = new HashMap<>();
    List<Item> items = new ArrayList<>();
    List<Hook> hooks = new ArrayList<>();
    List<Experiment> experiments = new ArrayList<>();
    private ResultContext state;
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode("")
    };

    /**
     * Leaves every list and section null and the numbers at -1, so toJson, getChildren and the
     * condition getters need an instance built by fromJson.
     */
    public ExperimentConfig() {
        this.kind = -1;
        this.name = null;
        this.priority = -1;
        this.tags = null;
        this.keys = null;
        this.scope = null;
        this.rules = null;
        this.groups = null;
        this.filters = null;
        this.extras = null;
        this.entries = null;
    }

    /**
     * Each list is copied and wrapped unmodifiable, so the builder lists in fromJson cannot reach
     * this instance and getters hand out read-only views.
     */
    private ExperimentConfig(int kind, String name, int priority, List<String> tags, List<String> keys, ConditionSet scope, RuleList rules, List<ParsedConfig> groups, List<FilterNode> filters, List<Element> extras, List<EntryNode> entries) {
        this.kind = kind;
        this.name = name;
        this.priority = priority;
        this.tags = Collections.unmodifiableList(new ArrayList<String>(tags));
        this.keys = Collections.unmodifiableList(new ArrayList<String>(keys));
        this.scope = scope;
        this.rules = rules;
        this.groups = Collections.unmodifiableList(new ArrayList<>(groups));
        this.filters = Collections.unmodifiableList(new ArrayList<>(filters));
        this.extras = Collections.unmodifiableList(new ArrayList<Element>(extras));
        this.entries = Collections.unmodifiableList(new ArrayList<EntryNode>(entries));
    }

    public static ExperimentConfig fromJson(JSONObject json, HookContext context) {
        try {
            // Read once so the flag stays the same for every loop below; when it is set, each loop
            // stops after its first element.
            boolean singlePass = Flags.singlePass;
            final int kind = json.getInt(STRINGS[14]);
            // Only kind 4 is accepted, matching the dispatch in ConfigNode.parse.
            if (kind != 4) {
                throw new RuleException(STRINGS[16]);
            }

            final String name = json.getString(STRINGS[13]);
            // An empty name is rejected as well as a missing one.
            if (name == null || "".equals(name)) {
                throw new RuleException(STRINGS[9]);
            }

            // Priority is required; getInt throws when the key is absent or not a number.
            final int priority = json.getInt(STRINGS[12]);

            final List<String> tags = new ArrayList<>();
            // Tags are optional: optJSONArray returns null when the key is missing, which leaves
            // the list empty.
            final JSONArray jsonTags = json.optJSONArray(STRINGS[18]);
            if (jsonTags != null) {
                for (int i = 0; i != jsonTags.length(); i++) {
                    tags.add(jsonTags.getString(i));
                    if (singlePass) {
                        Config.counter++;
                        break;
                    }
                }
            }

            final List<String> keys = new ArrayList<>();
            // Keys, unlike tags, are required: each must be non-empty, and an empty array fails
            // the size check below.
            final JSONArray jsonKeys = json.getJSONArray(STRINGS[19]);
            for (int i = 0; i != jsonKeys.length(); i++) {
                final String key = jsonKeys.getString(i);
                if (key == null || "".equals(key)) {
                    throw new RuleException(STRINGS[17]);
                }
                keys.add(key);
                if (singlePass) {
                    break;
                }
            }
            if (keys.size() == 0) {
                throw new RuleException(STRINGS[20]);
            }

            // Scope and rules each read their own part from the whole object, not from a nested
            // object.
            final ConditionSet scope = ConditionSet.fromJson(json, context);
            final RuleList rules = RuleList.fromJson(json, context);

            final List<ParsedConfig> groups = new ArrayList<>();
            final JSONArray jsonGroups = json.optJSONArray(STRINGS[15]);
            if (jsonGroups != null) {
                for (int i = 0; i != jsonGroups.length(); i++) {
                    // Each group entry must be a JSON object; getJSONObject throws otherwise, and
                    // the catch rethrows that exception.
                    groups.add(ParsedConfig.fromJson(jsonGroups.getJSONObject(i), context));
                    if (singlePass) {
                        break;
                    }
                }
            }

            final List<FilterNode> filters = new ArrayList<>();
            final JSONArray jsonFilters = json.optJSONArray(STRINGS[21]);
            if (jsonFilters != null) {
                for (int i = 0; i != jsonFilters.length(); i++) {
                    filters.add(FilterNode.fromJson(jsonFilters.getJSONObject(i), context));
                    if (singlePass) {
                        break;
                    }
                }
            }

            final List<Element> extras = new ArrayList<>();
            final JSONArray jsonExtras = json.optJSONArray(STRINGS[10]);
            if (jsonExtras != null) {
                for (int i = 0; i != jsonExtras.length(); i++) {
                    extras.add(Element.fromJson(jsonExtras.getJSONObject(i), context));
                    if (singlePass) {
                        break;
                    }
                }
            }

            final List<EntryNode> entries = new ArrayList<>();
            final JSONArray jsonEntries = json.optJSONArray(STRINGS[11]);
            if (jsonEntries != null) {
                for (int i = 0; i < jsonEntries.length(); i++) {
                    entries.add(EntryNode.fromJson(jsonEntries.getJSONObject(i), context));
                    if (singlePass) {
                        break;
                    }
                }
            }

            return new ExperimentConfig(kind, name, priority, tags, keys, scope, rules, groups, filters, extras, entries);
        } catch (Throwable thrown) {
            // Any failure, including a RuleException or JSONException from a nested parser,
            // propagates unwrapped, so callers see the original exception type.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    @SneakyThrows
    public JSONObject toJson() {
        boolean singlePass = Flags.singlePass;
        final JSONObject json = new JSONObject();
        json.put(STRINGS[1], kind);
        json.put(STRINGS[2], name);
        json.put(STRINGS[5], priority);
        // Optional lists are written only when non-empty, mirroring fromJson, where a missing
        // array parses to an empty list; keys are always written because fromJson requires them.
        if (!tags.isEmpty()) {
            final JSONArray jsonTags = new JSONArray();
            for (String tag : tags) {
                jsonTags.put(tag);
                if (singlePass) {
                    break;
                }
            }
            json.put(STRINGS[3], jsonTags);
        }
        final JSONArray jsonKeys = new JSONArray();
        for (String key : keys) {
            jsonKeys.put(key);
            if (singlePass) {
                break;
            }
        }
        json.put(STRINGS[4], jsonKeys);
        // Scope and rules add their fields directly to this object, the same object fromJson read
        // them from.
        scope.toJson(json);
        rules.toJson(json);
        if (!groups.isEmpty()) {
            final JSONArray jsonGroups = new JSONArray();
            for (ParsedConfig child : groups) {
                jsonGroups.put(child.toJson());
                if (singlePass) {
                    break;
                }
            }
            json.put(STRINGS[0], jsonGroups);
        }
        if (!filters.isEmpty()) {
            final JSONArray jsonFilters = new JSONArray();
            for (FilterNode filter : filters) {
                jsonFilters.put(filter.toJson());
                if (singlePass) {
                    break;
                }
            }
            json.put(STRINGS[8], jsonFilters);
        }
        if (!extras.isEmpty()) {
            final JSONArray jsonExtras = new JSONArray();
            for (Element extra : extras) {
                jsonExtras.put(extra.toJson());
                if (singlePass) {
                    break;
                }
            }
            json.put(STRINGS[6], jsonExtras);
        }
        if (!entries.isEmpty()) {
            final JSONArray jsonEntries = new JSONArray();
            for (EntryNode entry : entries) {
                jsonEntries.put(entry.toJson());
                if (singlePass) {
                    break;
                }
            }
            json.put(STRINGS[7], jsonEntries);
        }
        return json;
    }

    /*
     * Getters
     */
    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public List<String> getKeys() {
        return keys;
    }

    @Override
    public List<Condition> getConditions() {
        // Conditions come from the scope section and matchers from the rules section, so both fail
        // on a default-constructed instance.
        return scope.get();
    }

    @Override
    public List<Condition> getMatchers() {
        return rules.get();
    }

    public List<EntryNode> getEntries() {
        return entries;
    }

    public List<FilterNode> getFilters() {
        return filters;
    }

    // Runs the collecting visitor over this config once.
    private synchronized void ensureLoaded() {
        if (!loaded) {
            loaded = true;
            Session session = Session.create();
            // The collector receives both this instance and the session, and the results are read
            // from the session only after the visitor has finished.
            accept(new StateAssembler(new ConfigCollector(this, session)));
            state = session.getResults();
        }
    }

    public Item getItem(long id) {
        ensureLoaded();
        // Returns null when no item has this id.
        return itemsById.get(Long.valueOf(id));
    }

    @Override
    public List<Experiment> getHooks() {
        ensureLoaded();
        // Returns the field's list itself, not a copy.
        return experiments;
    }

    public List<Element> getExtras() {
        return extras;
    }

    public List<Item> getItems() {
        ensureLoaded();
        return items;
    }

    public List<Hook> getGroups() {
        ensureLoaded();
        return hooks;
    }

    public ResultContext getState() {
        ensureLoaded();
        return state;
    }

    @Override
    public boolean accept(ElementVisitor visitor) {
        // Dispatches to visitScreen; whether the children are visited is up to the visitor, which
        // can get them from getChildren.
        return visitor.visitScreen(this);
    }

    @Override
    public List<ConfigElement> getChildren() {
        // Children come out in a fixed order (groups, filters, extras, entries), and a new
        // read-only list is built on each call.
        List<ConfigElement> result = new ArrayList<>();
        result.addAll(groups);
        result.addAll(filters);
        result.addAll(extras);
        result.addAll(entries);
        return Collections.unmodifiableList(result);
    }

    // Decodes a string constant stored in encoded form.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 4;
                    break;
            }
            // Same scheme as in ConfigNode, but with this class's own five keys.
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        return new String(chars).intern();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Same unchecked-cast rethrow as in ConfigNode.
        throw (T) thrown;
    }
}
