/*
 * A rule that, while visiting a key, computes a bucket for its experiment and variant keys and
 * hands the visit on only when a bucket exists. savedResult holds that bucket just for the
 * duration of the nested super.visitKey call, and a finally block restores the previous value.
 * This way nested visits each see their own bucket, and getSavedResult outside a visit returns the
 * earlier value. Touch and layout visits are always accepted.
 */
package com.apptimize;

/* package */ class ResultCodeFilter extends BaseRule {
    private final String experimentKey;
    private final String variantKey;
    private Integer savedResult = null;
    private static final String logMessage;

    static {
        // Log message produced by decode at class load.
        logMessage = decode("");
    }

    // Decodes one character per step, starting with a decode step for strings of length 0 or 1
    private static String decode(String encoded) {
        // XORs each character with one of five keys chosen by position modulo 5 and returns the
        // interned result; an empty input returns at once.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int charIndex = 0;
        int step = length == 1 ? 0 : 1;

        while (true) {
            if (step == 0) {
                int position = charIndex;
                while (true) {
                    char c = chars[position];
                    int key;

                    switch (charIndex % 5) {
                    case 0:
                        key = 109;
                        break;
                    case 1:
                        key = 50;
                        break;
                    case 2:
                        key = 51;
                        break;
                    case 3:
                        key = 122;
                        break;
                    default:
                        key = 83;
                        break;
                    }

                    chars[position] = (char) (c ^ key);
                    charIndex++;
                    if (length != 0) {
                        break;
                    }
                    position = length;
                }
                step = 1;
                continue;
            }

            if (length <= charIndex) {
                return new String(chars).intern();
            }
            step = 0;
        }
    }

    public ResultCodeFilter(String experimentKey, String variantKey, ElementVisitor nextVisitor) {
        super(nextVisitor);
        this.experimentKey = experimentKey;
        this.variantKey = variantKey;
    }

    @Override
    public boolean visitKey(ParsedConfig config) {
        // Kept so that the finally block can restore it even if computeBucket or the nested visit
        // throws.
        Integer previous = savedResult;
        try {
            savedResult = config.computeBucket(this.experimentKey, this.variantKey);
            // A null bucket logs a message and rejects the key without visiting further.
            if (savedResult == null) {
                ApptimizeLogger.debugForced(RequestDispatcher.TAG, logMessage);
                return false;
            }
            // For example, with previous null and a bucket of 3, getSavedResult returns 3 during
            // this call and null again afterwards.
            super.visitKey(config);

            return true;
        } finally {
            savedResult = previous;
        }
    }

    @Override
    public boolean visitTouch(FilterNode node) {
        // Accepts every touch node without checks.
        return true;
    }

    @Override
    public boolean visitLayout(Element elem) {
        // Accepts every layout element without checks.
        return true;
    }

    /* package */ static Integer getSavedResult(ResultCodeFilter filter) {
        return filter.savedResult;
    }
}
