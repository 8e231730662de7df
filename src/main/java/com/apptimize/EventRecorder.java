/*
 * Collects error and log events keyed by ErrorCategory and forwards them to one EventSink. Each
 * category is recorded once: the first recordEvent for it stores a copy of its properties, and
 * later calls for that category return without effect. Events recorded before setListener wait in
 * pendingEvents and are replayed when the listener is set; later ones are sent at once. Both paths
 * read and change pendingEvents and listener under this object's lock and call the sink outside
 * it.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class EventRecorder {

    /**
     * Holds the first property map seen per category; entries are never removed, which is what
     * suppresses repeats.
     */
    private Map<ErrorCategory, Map<String, Object>> pendingEvents = new HashMap<ErrorCategory, Map<String, Object>>();
    private EventSink listener;
    /**
     * Filled at class load; logEvent uses index 1 as the prefix of the privacy warning and index 0
     * as the prefix of the verbose message.
     */
    private static final String[] messages;

    static {
        String[] decoded = new String[2];
        String[] decodedRef = decoded;
        int index = 0;
        String encoded = "";
        int previousState = -1;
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
                                mask = 28;
                                break;
                            case 1:
                                mask = 99;
                                break;
                            case 2:
                                mask = 5;
                                break;
                            case 3:
                                mask = 95;
                                break;
                            default:
                                mask = 17;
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
                            messages = decoded;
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

    /**
     * Takes effect only while no listener is set; any later call returns at once. The pending map
     * is copied under the lock, and recordEvent reads the listener under the same lock, so an
     * event is either in this copy or sent directly by recordEvent, never both.
     */
    public void setListener(EventSink listener) {
        int eventsNext = ApptimizeLogger.gate;
        boolean breakLoop = false;
        Map<ErrorCategory, Map<String, Object>> pending;
        synchronized (this) {
            if (this.listener == null) {
                this.listener = listener;
                pending = new HashMap<ErrorCategory, Map<String, Object>>(pendingEvents);
                if (eventsNext != 0) {
                    breakLoop = true;
                }
            } else {
                return;
            }
        }

        // With ApptimizeLogger.gate nonzero the replay is skipped, but the listener stays set.
        if (breakLoop) {
            return;
        }

        for (Map.Entry<ErrorCategory, Map<String, Object>> pendingEvent : pending.entrySet()) {
            listener.onEvent(pendingEvent.getKey().getName(), pendingEvent.getValue());
            if (eventsNext != 0) {
                break;
            }
        }
    }

    public void recordEvent(final ErrorCategory event) {
        recordEvent(event, new HashMap<String, Object>());
    }

    public void recordError(final ErrorCategory event, final Exception e) {
        recordEvent(event, new ExceptionDetails(this, e));
    }

    /**
     * Properties are copied before storing, so later changes to the caller's map are not seen; the
     * stored copy is also the one passed to the sink. Recording LOG_EVENT twice keeps and sends
     * only the first.
     */
    public void recordEvent(final ErrorCategory event, final Map<String, Object> properties) {
        int eventNext = ApptimizeLogger.gate;
        boolean breakLoop = false;
        final Map<String, Object> props = new HashMap<String, Object>(properties);
        EventSink current;
        synchronized (this) {
            if (!pendingEvents.containsKey(event)) {
                pendingEvents.put(event, props);
                current = listener;
                if (eventNext != 0) {
                    breakLoop = true;
                }
            } else {
                return;
            }
        }

        // Delivery runs after the lock is released, so the sink never runs while this object's
        // monitor is held; a nonzero gate skips delivery.
        if (breakLoop) {
            return;
        }

        if (current != null) {
            current.onEvent(event.getName(), props);
        }
    }

    public void logInfo(String tag, String privacy, String logMsg) {
        logEvent(tag, true, privacy, logMsg);
    }

    public void logDebug(String tag, String privacy, String logMsg) {
        logEvent(tag, false, privacy, logMsg);
    }

    /**
     * showWarning is true from logInfo and false from logDebug. LogDetails gets the privacy string
     * and DataUtils.hash of logMsg, or an empty id for an empty message, never logMsg itself.
     * Because recordEvent keeps one event per category, only the first LOG_EVENT is stored and
     * forwarded.
     */
    public void logEvent(String tag, boolean showWarning, String privacy, String logMsg) {
        if (showWarning) {
            ApptimizeLogger.warningForced(tag, messages[1] + privacy);
        }

        if (Environment.verbose) {
            ApptimizeLogger.warningForced(tag, messages[0] + logMsg);
        }

        String logId;
        if ("".equals(logMsg)) {
            logId = "";
        } else {
            logId = DataUtils.hash(logMsg);
        }

        recordEvent(ErrorCategory.LOG_EVENT, new LogDetails(this, privacy, logId));
    }

    public String buildKey(HookContext context) {
        new TagSetter(this, null).setAttribute(null, "");
        return KeyFormatter.format(context, TagSetter.class);
    }

    public static String getTag() {
        return KeyFormatter.formatType(TagSetter.class);
    }

    /**
     * Returns null for anything that is not a TagSetter, including null.
     */
    public String keyValue(Object key) {
        return (key instanceof TagSetter) ? ((TagSetter) key).key : null;
    }

    public Object newKey() {
        return new TagSetter(this, null);
    }
}
