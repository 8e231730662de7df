/*
 * Defines the abstract base for nodes built from JSON configuration: parse reads an integer type
 * and hands type 4 to ExperimentConfig.fromJson, while subclasses supply serialization, priority,
 * keys and hooks.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public abstract class ConfigNode {
    private static final String[] STRINGS = {
            decode(""), decode("")
    };

    protected abstract JSONObject toJson();

    public static ConfigNode parse(JSONObject json, HookContext context) {
        try {
            // A missing or non-integer type makes getInt throw, and the catch below passes that
            // exception on unchanged.
            final int type = json.getInt(STRINGS[0]);
            if (type == 4) {
                return ExperimentConfig.fromJson(json, context);
            }
            // Every type other than 4 is rejected, so each new node type needs its own branch
            // here.
            throw new RuleException(STRINGS[1]);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public abstract List<Experiment> getHooks();

    public abstract int getPriority();

    public abstract List<String> getKeys();

    // Decodes a string constant stored in encoded form.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 59;
                    break;
            }
            // Each char is XORed with a key chosen by its index mod 5, and XOR undoes itself, so
            // applying the same keys again restores the input.
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        return new String(chars).intern();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast is unchecked and the original throwable leaves unwrapped; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
