/*
 * Shuts down the Recorder's database session. run executes the two SQL statements in STRINGS on
 * the open session, closes it, sets the owner's session field to null and logs a remote debug
 * message under Recorder.TAG. It needs owner.session to be non-null when it starts, so it can run
 * only once per session.
 */
package com.apptimize;

class ShutdownTask implements Runnable {
    final Recorder owner;

    ShutdownTask(Recorder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Both statements run before close, since they need the session open.
        this.owner.session.execSQL(STRINGS[0]);
        this.owner.session.execSQL(STRINGS[1]);
        this.owner.session.close();
        // After this, any later reader of owner.session sees null.
        this.owner.session = null;
        ApptimizeLogger.debugRemote(Recorder.TAG, STRINGS[2]);
    }

    private static final String[] STRINGS = new String[3];

    static {
        STRINGS[0] = decode("");
        STRINGS[1] = decode("");
        STRINGS[2] = decode("");
    }

    /** Decodes an XOR-obfuscated string constant. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // Each character is XORed with a key picked by index modulo 5, using this file's own set
        // of five keys.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
