/*
 * Prepares two name strings once, when the class loads, and uses them in run: API_NAMES[1] goes to
 * the disabled check and API_NAMES[0] to the started check, and only when both pass is the upload
 * task run.
 */
package com.apptimize;

/**
 * Fetches the experiment metadata from the server once, unless the SDK is off or not started.
 */
class MetadataUpdateTask extends Tally {

    private static final String[] API_NAMES;

    // Decode the obfuscated string constants.
    static {
        String[] encoded = {"", ""};
        // One output string per input, in the same order and of the same length, each character
        // changed by XOR.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int i = 0;
            while (i < chars.length) {
                int key;
                // The key repeats every five characters and is picked by the index modulo 5; e.g.
                // index 7 gives 7 % 5 = 2 and uses the third key.
                switch (i % 5) {
                    case 0:
                        key = 18;
                        break;
                    case 1:
                        key = 46;
                        break;
                    case 2:
                        key = 49;
                        break;
                    case 3:
                        key = 17;
                        break;
                    default:
                        key = 118;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            // intern makes equal strings share one instance.
            decoded[index] = new String(chars).intern();
        }
        API_NAMES = decoded;
    }

    MetadataUpdateTask() {
    }

    @Override
    public void run() {
        if (!Apptimize.isDisabledFor(API_NAMES[1])) {
            if (Apptimize.isStartedFor(API_NAMES[0])) {
                // The upload task's run is called directly, so it runs on the current thread and
                // this task returns only after it.
                Apptimize.core.getDispatcher().getUploadTask().run();
            }
        }
    }
}
