/*
 * Models one experiment and variant pairing read from a JSON object, holding an experiment name
 * and a variant name. The constructor fills both from the JSON, and writeId and writeFields write
 * them back out. equals and hashCode both rest on just that pair. The string table, decoded once
 * when the class loads, supplies every JSON key and toString label used here.
 */
package com.apptimize;

import lombok.SneakyThrows;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Objects;

public class ExperimentVariant extends JsonModel {
    /**
     * Decoded in the static initializer, so the keys are ready before any constructor or writer
     * runs.
     */
    private final static String strings[] = decode(new String[] {
            "", "", "", "", "",
            "", "", "", "", "",
            ""
    });

    private String variantName;
    private String experimentName;

    // Each stored string is scrambled with a repeating five-value XOR sequence.
    private static String[] decode(final String[] encoded) {
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            final char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ xorKey(pos));
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Chooses the key by position modulo 5, so position 7 reuses the value used at position 2.
     */
    private static int xorKey(final int pos) {
        switch (pos % 5) {
            case 0:
                return 15;
            case 1:
                return 62;
            case 2:
                return 66;
            case 3:
                return 74;
            default:
                return 123;
        }
    }

    @SneakyThrows
    public ExperimentVariant(final JSONObject json) {
        super(json);
        // A null object leaves both names null; the getters, hashCode and toString all accept null
        // names.
        if (json == null) return;
        experimentName = json.getString(strings[0]);
        variantName = json.getString(strings[1]);
    }

    @Override
    @SneakyThrows
    public void writeId(final JSONObject json) {
        super.writeId(json);
        json.put(strings[7], experimentName);
        json.put(strings[6], variantName);
    }

    @Override
    @SneakyThrows
    public void writeFields(final JSONObject json) {

        JSONArray experiments = null;
        if (json.has(strings[8])) {
            experiments = json.getJSONArray(strings[9]);

            // When JsonRecord.instanceCount is zero, the variant is appended to the array already
            // in json. Otherwise, or when the checked key is absent, a fresh array holding just
            // this variant is put into json.
            if (JsonRecord.instanceCount == 0) {
                experiments.put(toJson());
                return;
            }
        }
        experiments = new JSONArray();
        json.put(strings[10], experiments);
        experiments.put(toJson());
    }

    @Override
    public boolean equals(Object obj) {
        if (! (obj instanceof ExperimentVariant)) {
            return false;
        }

        ExperimentVariant other = (ExperimentVariant) obj;
        return Utils.safeEquals(experimentName, other.experimentName) && Utils.safeEquals(variantName, other.variantName);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields that equals compares.
        return Objects.hash(experimentName, variantName);
    }

    @Override
    public String getName() {
        return experimentName;
    }

    @Override
    public String getType() {
        return variantName;
    }

    @Override
    public String toString() {
        // Null names are replaced by table entries rather than being concatenated directly.
        return super.toString() + strings[4] + (experimentName == null ? strings[5] : experimentName)
                + strings[3] + (variantName == null ? strings[2] : variantName);
    }
}
