/*
 * Base for records that carry a local id, drawn from a shared counter at construction, and an
 * optional server id, read from the constructor's JSON or set later. toJson writes only the server
 * id, and only when it is present; subclasses supply writeFields, which toJson does not call. The
 * messages table and idCounter are both set in the static block at class load, before any
 * constructor runs. The constructor and setServerId pass this record to RemoteLogger.
 */
package com.apptimize;

import lombok.SneakyThrows;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRecord {
    /**
     * Assigned only in the static block, after all seven messages are filled, starting at 1;
     * getAndIncrement gives distinct ids across threads, and the first record gets 1.
     */
    private static AtomicLong idCounter;

    /**
     * null means no server id; toString and writeId test for it.
     */
    private Long serverId = null;

    private long localId = 0L;

    public static int instanceCount = 0;

    protected JsonRecord(final JSONObject json) {
        localId = idCounter.getAndIncrement();
        // A missing key or a value that is not a number throws JSONException, which leaves
        // serverId null instead of failing construction; a null json also leaves it null.
        if (json != null) {
            try {
                serverId = json.getLong(messages[4]);
            } catch (final JSONException e) {
                // intentional no-op
            }
        }
        RemoteLogger.logWithStack(messages[3], this);
    }

    public void setServerId(final Long serverId) {
        this.serverId = serverId;
        RemoteLogger.logWithStack(messages[5], this);
    }

    public Long getServerId() {
        return serverId;
    }

    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        writeId(json);
        return json;
    }

    /**
     * SneakyThrows lets a JSONException from put escape without a throws clause; nothing is
     * written while serverId is null.
     */
    @SneakyThrows
    public void writeId(JSONObject json) {
        if (null != serverId) {
            json.put(messages[6], serverId.longValue());
        }
    }

    public abstract void writeFields(JSONObject json);

    @Override
    public String toString() {
        // Example: localId 3 with no server id gives messages[2] + 3 + messages[1] + messages[0].
        return messages[2] + localId + messages[1] + (null == serverId ? messages[0] : serverId);
    }

    /**
     * Seven strings, read by index in the constructor, setServerId, writeId and toString.
     */
    private static  final String[] messages;
    static {
        String[] decoded = new String[7];
        String[] decodedRef = decoded;
        int index = 0;
        String encoded = "";
        int previousState = -1;
        // Each pass stores one index, in order 0 through 6: the default branch stores index 0,
        // cases 0 to 4 store indexes 1 to 5, and case 5 stores index 6, then publishes the array
        // and creates idCounter.
        l1: while (true) {
            int state = previousState;
            char[] chars = encoded.toCharArray();
            int len = chars.length;
            int pos = 0;
            int end = len;
            char[] arr = chars;
            int needsDecode;
            if (len == 1) {
                needsDecode = 0;
            } else {
                needsDecode = 1;
            }
            while (true) {
                if (needsDecode == 0) {
                    char[] work = arr;
                    int offset = pos;
                    while (true) {
                        char ch = work[offset];
                        int mask;
                        switch (pos % 5) {
                            case 0:
                                mask = 113;
                                break;
                            case 1:
                                mask = 50;
                                break;
                            case 2:
                                mask = 74;
                                break;
                            case 3:
                                mask = 74;
                                break;
                            default:
                                mask = 48;
                                break;
                        }
                        work[offset] = (char) (ch ^ mask);
                        pos++;
                        if ((end = end) != 0) {
                            break;
                        }
                        work = arr;
                        offset = end;
                    }
                    needsDecode = 1;
                    continue;
                }
                if ((end = end) <= pos) {
                    String str = new String(arr).intern();
                    int offset = end;
                    switch (state) {
                        case 0:
                            decodedRef[index] = str;
                            decodedRef = decoded;
                            index = 2;
                            encoded = "";
                            previousState = 1;
                            continue l1;
                        case 1:
                            decodedRef[index] = str;
                            decodedRef = decoded;
                            index = 3;
                            encoded = "";
                            previousState = 2;
                            continue l1;
                        case 2:
                            decodedRef[index] = str;
                            decodedRef = decoded;
                            index = 4;
                            encoded = "";
                            previousState = 3;
                            continue l1;
                        case 3:
                            decodedRef[index] = str;
                            decodedRef = decoded;
                            index = 5;
                            encoded = "";
                            previousState = 4;
                            continue l1;
                        case 4:
                            decodedRef[index] = str;
                            decodedRef = decoded;
                            index = 6;
                            encoded = "";
                            previousState = 5;
                            continue l1;
                        case 5:
                            decodedRef[index] = str;
                            messages = decoded;
                            idCounter = new AtomicLong(1L);
                            break l1;
                        default:
                            decodedRef[index] = str;
                            decodedRef = decoded;
                            index = 1;
                            encoded = "";
                            previousState = 0;
                            continue l1;
                    }
                }
                needsDecode = 0;
            }
        }
    }
}
