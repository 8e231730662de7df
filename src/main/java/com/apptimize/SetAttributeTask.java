/*
 * Sets one user attribute in Apptimize.attributeStore and then calls Apptimize.attributesUpdated.
 * A null name is rejected with a warning instead.
 */
package com.apptimize;

import android.util.Log;

class SetAttributeTask extends Tally {

    final String attributeName;
    final Object value;

    SetAttributeTask(String name, Object value) {
        this.attributeName = name;
        this.value = value;
    }

    @Override
    public void run() {
        // With a null name, nothing is stored and attributesUpdated is not called. Only a warning
        // goes to Log under Apptimize.LOG_TAG.
        if (attributeName == null) {
            Log.w(Apptimize.LOG_TAG, message);
            return;
        }
        // The value, null included, is passed on as given. Storing comes before attributesUpdated,
        // so the update follows the change.
        Apptimize.attributeStore.setAttribute(attributeName, value);
        Apptimize.attributesUpdated();
    }
    private static final String message = decode("");

    // Strings are stored XOR-masked with a rolling five-value key.
    private static String decode(String encoded) {
        // The same five-value XOR as the other tasks, with this class's own key. It is applied
        // once, when the class initialises message.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 33;
                    break;
                case 1:
                    mask = 111;
                    break;
                case 2:
                    mask = 74;
                    break;
                case 3:
                    mask = 17;
                    break;
                default:
                    mask = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
