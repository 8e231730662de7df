/*
 * Gets a Boolean variable's value by dispatching a BooleanVariableTask through the core dispatcher
 * with this provider and an AtomicBoolean holder. The task receives the provider itself, so it can
 * read the package-visible name and options fields. After dispatch returns, the value in the
 * holder is logged along with the variable name and then returned.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides the value of a Boolean Var.
 */
class BooleanVariableProvider extends ValueProvider<Boolean> {

    final ApptimizeOptions options;
    final String name;
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", ""};
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            // Each table entry is decoded once, in index order, when the class is first loaded.
            STRINGS[i] = decode(encoded[i]);
        }
    }

    // Reverses the XOR obfuscation of the string table
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on the character's position modulo 5, so the same five keys repeat
            // every five characters.
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled canonical instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

    BooleanVariableProvider(String name, ApptimizeOptions options) {
        this.name = name;
        this.options = options;
    }

    @Override
    public Boolean get() {
        // The holder starts at false, so false is returned whenever the task leaves it unchanged.
        final AtomicBoolean ref = new AtomicBoolean(false);
        Apptimize.core.getDispatcher().dispatch(new BooleanVariableTask(this, ref));
        ApptimizeLogger.verbose(Apptimize.TAG, STRINGS[0] + name + STRINGS[1] + ref.get());
        return ref.get();
    }
}
