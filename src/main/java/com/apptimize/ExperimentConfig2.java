/*
 * Holds an immutable snapshot of experiment state: variants looked up by name and by id, key-to-id
 * mappings, enrolled and winner ids, enabled keys, an experiment list, an audience whose config
 * node supplies experiment items, plus a source id, enabled flag and version. The with* methods
 * leave the current instance alone and build a new one through the constructor, which copies every
 * collection into an unmodifiable wrapper. applyChanges compares two snapshots and reports
 * unenrollments before enrollments to a listener, using getExperimentsSection, getExperimentsByIds
 * and getMatchedKeys. toJson and fromJson, with their private build and parse helpers, write and
 * read the snapshot as a JSON object whose field names come from the STRINGS table.
 */
package com.apptimize;

import lombok.SneakyThrows;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentConfig2 {

    public static final String CLASS_NAME = ExperimentConfig2.class.getSimpleName();

    /**
     * Table of field names and log messages filled once by the static initializer; the class reads
     * indices 0 through 23, so the table must keep all 24 entries.
     */
    private static final String[] STRINGS;

    static {
        // Each entry is passed through decode in order, so STRINGS[i] always corresponds to
        // encoded[i]; inserting or reordering entries shifts every index used by toJson, fromJson
        // and the logging calls.
        String[] encoded = {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    // Strings are stored XOR-ed with a repeating five-value key
    private static String decode(String encoded) {
        // Works on a fresh character array and XORs position i with the key picked by i % 5, so
        // positions 0, 5, 10 share one key; running decode twice gives back the input because XOR
        // undoes itself.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }

    /**
     * Variant lookup keyed by name; getVariant checks this map first.
     */
    private final Map<String, Variant> variantsByName;
    /**
     * Second variant lookup, used by getVariant only when the name map has no entry; its values
     * are what getMatchedKeys compares filter values against.
     */
    private final Map<String, Variant> variantsById;
    /**
     * Key-to-id map, written and read as a JSON object with long values.
     */
    private final Map<String, Long> idsByKey;
    /**
     * Ids that applyChanges compares between two snapshots to decide who was unenrolled and who
     * was enrolled.
     */
    private final Set<Long> enrolledIds;
    private final Set<Long> winnerIds;
    private final Set<String> enabledKeys;
    /**
     * Source of the config node that getExperimentsSection casts to ExperimentConfig; withAudience
     * and withConfigSource replace it.
     */
    private final Audience audience;

    private final List<Experiment> experiments;
    private final boolean enabled;

    private final String sourceId;
    /**
     * Taken from the argument; withAudience may replace it with the new audience config's
     * priority.
     */
    private final int version;

    /**
     * Copies each collection into a fresh container wrapped as unmodifiable, so later changes to
     * the caller's collections do not reach this instance and the getters hand out read-only
     * views.
     */
    public ExperimentConfig2(Audience audience,
                             Map<String, Variant> variantsByName,
                             Map<String, Variant> variantsById,
                             Map<String, Long> idsByKey,
                             Set<Long> enrolledIds,
                             Set<Long> winnerIds,
                             Set<String> enabledKeys,
                             List<Experiment> experiments,
                             String sourceId,
                             boolean enabled,
                             int version) {
        this.variantsByName = Collections.unmodifiableMap(new HashMap<>(variantsByName));
        this.variantsById = Collections.unmodifiableMap(new HashMap<>(variantsById));
        this.idsByKey = Collections.unmodifiableMap(new HashMap<>(idsByKey));
        this.enrolledIds = Collections.unmodifiableSet(new HashSet<>(enrolledIds));
        this.winnerIds = Collections.unmodifiableSet(new HashSet<>(winnerIds));
        this.enabledKeys = Collections.unmodifiableSet(new HashSet<>(enabledKeys));
        this.audience = audience;

        this.experiments = Collections.unmodifiableList(new ArrayList<>(experiments));
        this.sourceId = sourceId;
        this.enabled = enabled;

        // Logs the copied experiment list, so the log reflects exactly what this instance holds.
        RemoteLogger.logList(STRINGS[23], this.experiments);

        // The audience is not copied, so this check is what rejects a null audience; a null
        // collection argument already fails above because the HashMap, HashSet and ArrayList copy
        // constructors throw NullPointerException.
        if (audience == null ||
                variantsByName == null ||
                variantsById == null ||
                idsByKey == null ||
                enrolledIds == null ||
                enabledKeys == null) {
            throw new NullPointerException();
        }

        // Version
        this.version = version;
    }

    /**
     * Returns a copy with the given audience; the version becomes that audience's config priority
     * when both are non-null, otherwise it stays. Example: version 3 and a config priority of 7
     * give a copy with version 7. A null audience makes the constructor throw
     * NullPointerException.
     */
    public ExperimentConfig2 withAudience(Audience audience) {
        int newVersion = version;
        if (audience != null && audience.getConfig() != null) {
            newVersion = audience.getConfig().getPriority();
        }
        return new ExperimentConfig2(
                audience,
                variantsByName,
                variantsById,
                idsByKey,
                enrolledIds,
                winnerIds,
                enabledKeys,
                experiments,
                sourceId,
                enabled,
                newVersion
        );
    }

    /**
     * Rebuilds the audience around a new config node and keeps the version unchanged, unlike
     * withAudience.
     */
    public ExperimentConfig2 withConfigSource(ConfigNode source) {
        Audience audience = this.audience;
        if (audience != null) {
            audience = audience.withConfigSource(source);
        }
        return new ExperimentConfig2(
                audience,
                variantsByName,
                variantsById,
                idsByKey,
                enrolledIds,
                winnerIds,
                enabledKeys,
                experiments,
                sourceId,
                enabled,
                version
        );
    }

    public List<Experiment> getExperiments() {
        // Logs a fixed message on every call before returning the unmodifiable list.
        RemoteLogger.logMessage(STRINGS[0]);
        return experiments;
    }

    public int getVersion() {
        return version;
    }

    public Audience getAudience() {
        return audience;
    }

    public Map<String, Variant> getVariantsByName() {
        return variantsByName;
    }

    public Map<String, Variant> getVariantsById() {
        return variantsById;
    }

    /** The value set for a key: the enrolled variant's, else the selected winner's. */
    public Variant getVariant(String key) {
        // A name-map hit wins even when the id map also holds the key; a key absent from both
        // returns null.
        Variant variant = variantsByName.get(key);
        return variant != null ? variant : variantsById.get(key);
    }

    public Set<String> getEnabledKeys() {
        return enabledKeys;
    }

    public Map<String, Long> getIdsByKey() {
        return idsByKey;
    }

    public String getSourceId() {
        return sourceId;
    }

    public Set<Long> getEnrolledIds() {
        return enrolledIds;
    }

    public Set<Long> getWinnerIds() {
        return winnerIds;
    }

    /**
     * Tells the listener how enrollment changed between two snapshots; a null snapshot counts as
     * having no enrollments, and a null listener means nothing is computed. Every unenrollment
     * callback is sent before any enrollment callback.
     */
    public static void applyChanges(ExperimentConfig2 prevConfig,
                                    ExperimentConfig2 newConfig,
                                    ExperimentListener listener) {
        if (listener == null) {
            return;
        }

        // Working copies, since the snapshot sets are unmodifiable.
        Set<Long> prevEnrolledIds = new HashSet<>();
        if (prevConfig != null) {
            prevEnrolledIds.addAll(prevConfig.getEnrolledIds());
        }

        Set<Long> newEnrolledIds = new HashSet<>();
        Set<Long> newEnrolledExperimentIds = new HashSet<>();
        // Ids of every item in the new snapshot's experiment section, used to tell a stopped
        // experiment from one the client merely left.
        Set<Long> availableExperimentIds = new HashSet<>();
        if (newConfig != null) {
            newEnrolledIds.addAll(newConfig.getEnrolledIds());

            ExperimentConfig experimentsData = newConfig.getExperimentsSection();
            if (experimentsData != null) {
                for (Item item : experimentsData.getItems()) {
                    availableExperimentIds.add(item.getId());
                }
            }
        }

        // Only enrolled ids that resolve to an item in that snapshot's own experiment section
        // become items; unresolved ids are dropped without notice.
        List<Item> prevExperiments = prevConfig != null ?
                prevConfig.getExperimentsByIds(prevEnrolledIds) : new ArrayList<>();
        Set<String> matchedExperimentKeys = newConfig != null ?
                newConfig.getMatchedKeys() : new HashSet<>();
        List<Item> newExperiments = newConfig != null ?
                newConfig.getExperimentsByIds(newEnrolledIds) : new ArrayList<>();

        Set<Long> removedExperimentIds = new HashSet<>(prevEnrolledIds);
        removedExperimentIds.removeAll(newEnrolledIds);

        for (Item experiment : newExperiments) {
            newEnrolledExperimentIds.add(experiment.getId());
        }

        // clients unenroll
        Set<Long> updatedItemIds = new HashSet<>();
        Set<Long> oldEnrollmentIds = new HashSet<>();
        // Each previous item gets at most one reason, tested in this order: its key matched by the
        // new variants means winner selected, absence from the new section means stopped,
        // otherwise other. Example: item 5 whose key is matched reports winner even if item 5 is
        // also gone from the new section. The variant-changed branch covers items that are still
        // among the new enrolled items.
        for (Item prevExperiment : prevExperiments) {
            oldEnrollmentIds.add(prevExperiment.getId());

            if (matchedExperimentKeys.contains(prevExperiment.getKey())) {
                listener.onUnenrolled(prevExperiment, Apptimize.UnenrollmentReason.EXPERIMENT_WINNER_SELECTED);
            } else if (!availableExperimentIds.contains(prevExperiment.getId())) {
                listener.onUnenrolled(prevExperiment, Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED);
            } else if (newEnrolledExperimentIds.contains(prevExperiment.getId())) {
                // Still enrolled in the experiment, but no longer under the same id
                if (!newEnrolledIds.contains(prevExperiment.getExperimentId())) {
                    listener.onUnenrolled(prevExperiment, Apptimize.UnenrollmentReason.VARIANT_CHANGED);
                    // Recorded so the enroll loop announces this item again even though it was
                    // enrolled before.
                    updatedItemIds.add(prevExperiment.getId());
                }
            } else {
                listener.onUnenrolled(prevExperiment, Apptimize.UnenrollmentReason.OTHER);
            }
        }

        // clients enroll
        for (Item newExperiment : newExperiments) {
            // Enrolls items absent from the previous enrollment plus those just unenrolled for a
            // variant change. Example: previous items {1,2} and new items {2,3} with item 2
            // changed fire onEnrolled for 2 and 3.
            if ((!oldEnrollmentIds.contains(newExperiment.getId())) ||
                    updatedItemIds.contains(newExperiment.getId())) {
                listener.onEnrolled(newExperiment);
            }
        }
    }

    /**
     * Returns the audience's config node only when it is an ExperimentConfig; any other node type,
     * or no audience, yields null, which callers treat as having no experiment items.
     */
    public ExperimentConfig getExperimentsSection() {
        Audience audience = getAudience();
        if (audience == null) {
            return null;
        }

        ConfigNode configSource = audience.getConfig();
        if (!(configSource instanceof ExperimentConfig)) {
            return null;
        }

        return (ExperimentConfig) configSource;
    }

    /**
     * Resolves ids in the set's iteration order; a null set, a missing section or an unknown id
     * adds nothing, so the list can be shorter than the input.
     */
    public List<Item> getExperimentsByIds(Set<Long> enrolledIds) {
        List<Item> items = new ArrayList<>();
        if (enrolledIds == null) {
            return items;
        }

        ExperimentConfig experimentsData = getExperimentsSection();
        if (experimentsData == null) {
            return items;
        }

        for (Long id : enrolledIds) {
            Item item = experimentsData.getItem(id.longValue());
            if (item != null) {
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Collects the key of every filter bucket that holds at least one value also present among the
     * variants keyed by id; the match uses Collection.contains, so it depends on how the value
     * classes define equals.
     */
    public Set<String> getMatchedKeys() {
        Set<String> keys = new HashSet<>();

        ExperimentConfig experimentsData = getExperimentsSection();
        if (experimentsData == null) {
            return keys;
        }

        Collection<Variant> selectedVariants = getVariantsById().values();
        for (FilterNode bucket : experimentsData.getFilters()) {
            // Buckets without values are skipped instead of failing on null.
            if (bucket.getValues() == null) {
                continue;
            }

            for (SettingValue value : bucket.getValues()) {
                if (selectedVariants.contains(value)) {
                    keys.add(bucket.getKey());
                    // One match is enough to record the key, so the rest of the bucket is not
                    // scanned.
                    break;
                }
            }
        }

        return keys;
    }

    public boolean isEnabled() {
        return enabled;
    }

    // Persistence

    public synchronized static String toJsonString(ExperimentConfig2 experimentConfig, boolean excludeCodeBlocks) {
        // A null config and a JSONException both come back as null, so callers cannot tell them
        // apart. This method and fromJsonString lock the class object, while toJson locks the
        // instance.
        if (experimentConfig == null) {
            return null;
        }
        try {
            return experimentConfig.toJson(excludeCodeBlocks).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public synchronized static ExperimentConfig2 fromJsonString(String jsonString, HookContext context) {
        // JSON syntax errors and rule errors both come back as null instead of being thrown.
        try {
            return fromJson(new JSONObject(jsonString), context);
        } catch (JSONException | RuleException e) {
            return null;
        }
    }

    /**
     * Writes each field under its own name from STRINGS; only audience.toJson receives
     * excludeCodeBlocks. It needs a non-null audience, which the constructor guarantees.
     */
    public synchronized JSONObject toJson(boolean excludeCodeBlocks) throws JSONException {
        JSONObject json = new JSONObject();

        json.put(STRINGS[8], audience.toJson(excludeCodeBlocks));
        json.put(STRINGS[10], buildVariantsByNameJson());
        json.put(STRINGS[5], buildVariantsByIdJson());
        json.put(STRINGS[6], buildExperimentsJson());
        json.put(STRINGS[9], buildEnrolledIdsJson());
        json.put(STRINGS[3], buildWinnerIdsJson());
        json.put(STRINGS[4], buildEnabledKeysJson());
        json.put(STRINGS[2], sourceId);
        json.put(STRINGS[11], enabled);
        json.put(STRINGS[1], buildIdsByKeyJson());
        json.put(STRINGS[7], version);

        return json;
    }

    @SneakyThrows
    private synchronized JSONObject buildVariantsByNameJson() {
        if (variantsByName == null) {
            return null;
        }

        JSONObject variantsJson = new JSONObject();
        // Each entry becomes a property named by its map key that holds the variant's JSON.
        for (Map.Entry<String, Variant> entry : variantsByName.entrySet()) {
            variantsJson.put(entry.getKey(), entry.getValue().toJson());
        }
        return variantsJson;
    }

    @SneakyThrows
    private synchronized JSONObject buildVariantsByIdJson() {
        if (variantsById == null) {
            return null;
        }

        JSONObject variantsJson = new JSONObject();
        for (Map.Entry<String, Variant> entry : variantsById.entrySet()) {
            variantsJson.put(entry.getKey(), entry.getValue().toJson());
        }
        return variantsJson;
    }

    private synchronized JSONArray buildExperimentsJson() {
        if (experiments == null) {
            return null;
        }

        JSONArray experimentsJson = new JSONArray();
        // Keeps list order, so parseExperiments rebuilds the experiments in the same order.
        for (Experiment experiment : experiments) {
            experimentsJson.put(experiment.toJson());
        }
        return experimentsJson;
    }

    private synchronized JSONArray buildEnrolledIdsJson() {
        if (enrolledIds == null) {
            return null;
        }

        // Ids go into the array in HashSet iteration order, which is unspecified, so the array
        // order can differ between runs.
        JSONArray jsonArray = new JSONArray();
        for (Long enrolledId : enrolledIds) {
            jsonArray.put(enrolledId);
        }
        return jsonArray;
    }

    private synchronized JSONArray buildWinnerIdsJson() {
        if (winnerIds == null) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (Long winnerId : winnerIds) {
            jsonArray.put(winnerId);
        }
        return jsonArray;
    }

    private synchronized JSONArray buildEnabledKeysJson() {
        if (enabledKeys == null) {
            return null;
        }

        // Keys are written in HashSet iteration order; parseStringSet reads them back as a set, so
        // order does not matter.
        JSONArray jsonArray = new JSONArray();
        for (String s : enabledKeys) {
            jsonArray.put(s);
        }
        return jsonArray;
    }

    @SneakyThrows
    private synchronized JSONObject buildIdsByKeyJson() {
        if (idsByKey == null) {
            return null;
        }

        JSONObject idsByKeyJson = new JSONObject();
        // Stores each long under its key; parseLongMap reads it back with optLong.
        for (Map.Entry<String, Long> entry : idsByKey.entrySet()) {
            idsByKeyJson.put(entry.getKey(), entry.getValue());
        }
        return idsByKeyJson;
    }

    public static ExperimentConfig2 fromJson(JSONObject json, HookContext context) {
        // A null object yields null instead of an empty snapshot.
        if (json == null) {
            return null;
        }

        // A missing collection section becomes empty, a missing source id null, enabled false and
        // version 0. If the audience parse yields null, the constructor throws
        // NullPointerException.
        Audience audience = parseAudience(json.optJSONObject(STRINGS[13]), context);
        Map<String, Variant> variantsByName = parseVariantMap(json.optJSONObject(STRINGS[16]), context);
        Map<String, Variant> variantsById = parseVariantMap(json.optJSONObject(STRINGS[12]), context);
        List<Experiment> experiments = parseExperiments(json.optJSONArray(STRINGS[21]), context);
        Set<Long> enrolledIds = parseLongSet(json.optJSONArray(STRINGS[14]));
        Set<Long> winnerIds = parseLongSet(json.optJSONArray(STRINGS[17]));
        Set<String> enabledKeys = parseStringSet(json.optJSONArray(STRINGS[15]));
        String sourceId = json.optString(STRINGS[20], null);
        boolean enabled = json.optBoolean(STRINGS[22], false);
        Map<String, Long> idsByKey = parseLongMap(json.optJSONObject(STRINGS[18]));
        int version = json.optInt(STRINGS[19]);
        return new ExperimentConfig2(
                audience, variantsByName, variantsById, idsByKey, enrolledIds, winnerIds,
                enabledKeys, experiments, sourceId, enabled, version
        );
    }

    private static Audience parseAudience(JSONObject audienceJson, HookContext context) {
        return Audience.fromJson(audienceJson, context);
    }

    @SneakyThrows
    private static Map<String, Variant> parseVariantMap(JSONObject variantsJson, HookContext context) {
        Map<String, Variant> variants = new HashMap<>();
        if (variantsJson == null) {
            return variants;
        }
        Iterator<String> it = variantsJson.keys();
        while (it.hasNext()) {
            String key = it.next();
            // Each property must be a JSON object that SettingValue.fromJson turns into a Variant;
            // the cast throws ClassCastException for any other SettingValue type.
            variants.put(key, (Variant) SettingValue.fromJson(variantsJson.getJSONObject(key), context));
        }
        return variants;
    }

    @SneakyThrows
    private static List<Experiment> parseExperiments(JSONArray experimentsJson, HookContext context) {
        List<Experiment> experiments = new ArrayList<>();
        if (experimentsJson == null) {
            return experiments;
        }
        for (int i = 0; i < experimentsJson.length(); i++) {
            experiments.add(Experiment.fromJson(experimentsJson.getJSONObject(i)));
        }
        return experiments;
    }

    @SneakyThrows
    private static Set<Long> parseLongSet(JSONArray longArrayJson) {
        Set<Long> longSet = new HashSet<>();
        if (longArrayJson == null) {
            return longSet;
        }
        for (int i = 0; i < longArrayJson.length(); i++) {
            // getLong throws for an element that cannot be read as a long, and @SneakyThrows lets
            // that escape without a throws clause; duplicate ids collapse into one entry.
            longSet.add(longArrayJson.getLong(i));
        }
        return longSet;
    }

    @SneakyThrows
    private static Set<String> parseStringSet(JSONArray stringArrayJson) {
        Set<String> stringSet = new HashSet<>();
        if (stringArrayJson == null) {
            return stringSet;
        }
        for (int i = 0; i < stringArrayJson.length(); i++) {
            // getString throws for a null or missing element; duplicates collapse into one entry.
            stringSet.add(stringArrayJson.getString(i));
        }
        return stringSet;
    }

    private static Map<String, Long> parseLongMap(JSONObject json) {
        Map<String, Long> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            // optLong gives 0 for a value it cannot read as a long instead of throwing, unlike the
            // getLong used for the id sets.
            map.put(key, json.optLong(key));
        }
        return map;
    }
}
