/*
 * Reports how a JSON server request ended to the owning request's parent through
 * onRequestFinished, and logs each outcome under ServerRequester.TAG. Completion reports true,
 * while failure and error report false. On success, processResponse decides the reported value.
 * Only when it returns true is one response header read from the connection and passed to
 * processHeader before the finish is reported.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Handles the outcomes of a JSON request and reports them to the {@link ServerRequester}.
 */
class ResponseHandler implements ResponseHandler2<JSONObject> {
    final ServerRequest owner;
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", "", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    // Reverses the XOR obfuscation of the string table
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Generates a {@link ResponseHandler} linked to a {@link ServerRequest}.
     *
     * @param owner - {@link ServerRequest} to which the {@link ResponseHandler} will be linked
     */
    ResponseHandler(ServerRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete() {
        // Completion counts as success without checking any response body.
        ApptimizeLogger.verbose(ServerRequester.TAG, STRINGS[0]);
        owner.parent.onRequestFinished(true);
    }

    @Override
    public void onFailure(HttpURLConnection urlConnection) {
        ApptimizeLogger.verbose(ServerRequester.TAG, STRINGS[2]);
        owner.parent.onRequestFinished(false);
    }

    @Override
    public void onSuccess(JSONObject details, HttpURLConnection urlConnection) {
        // The flag returned by processResponse is used twice: it decides whether the header is
        // read, and it is the value reported as finished.
        boolean hasDetails = ServerRequester.processResponse(owner.parent, details);
        if (hasDetails) {
            // getHeaderField returns null when the header is absent, so processHeader can receive
            // null.
            ServerRequester.processHeader(owner.parent, urlConnection.getHeaderField(STRINGS[3]));
        }
        // This runs after any header processing, so the parent sees the header's effects by the
        // time it is told the request is finished.
        owner.parent.onRequestFinished(hasDetails);
        // Unlike the other callbacks, this one logs after reporting to the parent, not before.
        ApptimizeLogger.verbose(ServerRequester.TAG, STRINGS[4]);
    }

    @Override
    public void onError() {
        ApptimizeLogger.verbose(ServerRequester.TAG, STRINGS[1]);
        owner.parent.onRequestFinished(false);
    }
}
