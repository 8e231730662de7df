/*
 * Experiment configuration element read from and written to JSON. fromJson pulls optional ranges,
 * triggers, actions and metadata from keys in the decoded string table and hands the whole object
 * to ConditionSet and RuleList. The private constructor stores the parts and builds the children
 * list. toJson writes the parts back, omitting empty lists and null metadata. Visitors reach it
 * through accept and tree walkers through getChildren.
 */
package com.apptimize;

import lombok.SneakyThrows;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExperimentConfig3 implements Expandable, ConfigElement {
    private final JsonListWrapper ranges;
    private final ConditionSet conditions;
    private final RuleList matchers;
    private final List<Item> triggers;
    private final List<ParsedConfig> actions;
    /**
     * Null when the source JSON had no metadata object; toJson then writes no metadata key.
     */
    private final ResultContext metadata;
    /**
     * A copy of triggers followed by actions, made once in the constructor, so later edits to the
     * lists returned by getTriggers or getActions do not change it.
     */
    private final List<ConfigElement> children;

    private static final String[] strings;

    // Decodes the XOR-obfuscated string table.
    static {
        String[] encoded = {"", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            // Each character is XORed with one of five fixed keys chosen by its index modulo 5, so
            // the key sequence repeats every five characters.
            while (i < chars.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 62;
                        break;
                    case 1:
                        key = 92;
                        break;
                    case 2:
                        key = 95;
                        break;
                    case 3:
                        key = 110;
                        break;
                    default:
                        key = 4;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

    /**
     * Lombok's SneakyThrows lets the checked JSONException from getJSONObject escape without a
     * throws clause.
     */
    @SneakyThrows
    public static ExperimentConfig3 fromJson(JSONObject json, HookContext context) {
        // optJSONArray returns null for a missing or non-array value, so ranges falls back to an
        // empty wrapper and is never null.
        JsonListWrapper ranges = JsonListWrapper.empty();
        JSONArray rangesJson = json.optJSONArray(strings[1]);
        if (rangesJson != null) {
            ranges = JsonListWrapper.fromJson(rangesJson);
        }

        // Both parsers get the whole object, not a nested value, and pick out their own keys.
        ConditionSet conditions = ConditionSet.fromJson(json, context);
        RuleList matchers = RuleList.fromJson(json, context);

        List<Item> triggers = new ArrayList<Item>();
        JSONArray triggersJson = json.optJSONArray(strings[2]);
        if (triggersJson != null) {
            for (int i = 0; i < triggersJson.length(); i++) {
                triggers.add(Item.fromJson(triggersJson.getJSONObject(i), context));
                // When Flags.active is set, only the first element is kept; the actions loop and
                // both loops in toJson follow the same rule.
                if (Flags.active) {
                    break;
                }
            }
        }

        List<ParsedConfig> actions = new ArrayList<ParsedConfig>();
        JSONArray actionsJson = json.optJSONArray(strings[3]);
        if (actionsJson != null) {
            for (int i = 0; i < actionsJson.length(); i++) {
                actions.add(ParsedConfig.fromJson(actionsJson.getJSONObject(i), context));
                if (Flags.active) {
                    break;
                }
            }
        }

        ResultContext metadata = null;
        JSONObject metadataJson = json.optJSONObject(strings[0]);
        if (metadataJson != null) {
            metadata = ResultContext.fromJson(metadataJson);
        }

        return new ExperimentConfig3(ranges, conditions, matchers, triggers, actions, metadata);
    }

    /**
     * Reached only through fromJson.
     */
    private ExperimentConfig3(JsonListWrapper ranges, ConditionSet conditions, RuleList matchers, List<Item> triggers, List<ParsedConfig> actions, ResultContext metaData) {
        this.ranges = ranges;
        this.conditions = conditions;
        this.matchers = matchers;
        this.triggers = triggers;
        this.actions = actions;
        this.metadata = metaData;

        List<ConfigElement> children = new ArrayList<ConfigElement>();
        children.addAll(getTriggers());
        children.addAll(getActions());

        this.children = Collections.unmodifiableList(children);
    }

    @SneakyThrows
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        // An empty ranges list writes no key at all.
        if (!ranges.getItems().isEmpty()) {
            json.put(strings[7], ranges.toJson());
        }

        // These write their fields straight into json rather than under a nested key.
        conditions.toJson(json);
        matchers.toJson(json);

        if (!triggers.isEmpty()) {
            JSONArray triggersJson = new JSONArray();
            for (Item trigger : triggers) {
                triggersJson.put(trigger.toJson());
                if (Flags.active) {
                    break;
                }
            }
            json.put(strings[4], triggersJson);
        }

        if (!actions.isEmpty()) {
            JSONArray actionsJson = new JSONArray();
            for (ParsedConfig action : actions) {
                actionsJson.put(action.toJson());
                if (Flags.active) {
                    break;
                }
            }
            json.put(strings[6], actionsJson);
        }

        if (metadata != null) {
            json.put(strings[5], metadata.toJson());
        }

        return json;
    }

    @Override
    public List<Condition> getConditions() {
        return conditions.get();
    }

    @Override
    public List<Condition> getMatchers() {
        return matchers.get();
    }

    public JsonListWrapper getRanges() {
        return ranges;
    }

    public List<Item> getTriggers() {
        return triggers;
    }

    public List<ParsedConfig> getActions() {
        return actions;
    }

    public ResultContext getMetadata() {
        return metadata;
    }

    @Override
    public boolean accept(ElementVisitor visitor) {
        // Returns whatever the visitor's visitGesture returns for this element.
        return visitor.visitGesture(this);
    }

    @Override
    public List<ConfigElement> getChildren() {
        // The same unmodifiable list on every call; add or remove throws
        // UnsupportedOperationException.
        return children;
    }
}
