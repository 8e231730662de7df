/*
 * Handles config checks by finding the report keys an experiment config needs and submitting a
 * fetch task for each key not yet registered. SERVER checks run in STRICT mode and CACHE checks in
 * LENIENT mode. The mode decides whether a rule error fails the callback or lets it succeed.
 * Per-key CompletionCallbacks share one countdown counter and wrap the caller's callback, and the
 * tasks run on the ReportManager executor.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

class ReportSubmitter implements CheckHandler {
    private static final String[] logMessages;

    static {
        String[] messages = new String[2];
        // Two log messages, produced by decode at class load.
        messages[0] = decode("");
        messages[1] = decode("");
        logMessages = messages;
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
                        key = 68;
                        break;
                    case 1:
                        key = 72;
                        break;
                    case 2:
                        key = 65;
                        break;
                    case 3:
                        key = 101;
                        break;
                    default:
                        key = 96;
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

    final ReportManager reportManager;

    private ReportSubmitter(ReportManager reportManager) {
        this.reportManager = reportManager;
    }

    ReportSubmitter(ReportManager reportManager, AccessMarker access) {
        this(reportManager);
    }

    @Override
    public void check(CheckType type, ConfigNode node, Context2 context, ProcessCallback callback) {
        if (type == CheckType.SERVER) {
            // When BaseEvent.flowFlag is set, control falls through to the CACHE test below
            // instead of returning.
            processRequest(node, context, callback, ReportMode.STRICT);
            if (!BaseEvent.flowFlag) {
                return;
            }
        }

        if (type == CheckType.CACHE) {
            processRequest(node, context, callback, ReportMode.LENIENT);
        }
    }

    private void submitTask(String key, ProcessCallback callback) {
        // Each key runs on the report manager's executor, so this returns before the work is done.
        reportManager.executor.submit(new SubmitTask(this, key, callback));
    }

    private void processRequest(ConfigNode node, Context2 context, ProcessCallback callback, ReportMode mode) {
        // Read once so that every branch below sees the same value.
        boolean flowFlag = BaseEvent.flowFlag;
        // Any node other than an ExperimentConfig needs no reports and succeeds at once.
        if (!(node instanceof ExperimentConfig)) {
            callback.onSucceeded();
            return;
        }
        Set<String> urls = null;
        try {
            ExperimentConfig config = (ExperimentConfig) node;
            urls = ReportManager.extractKeys(config, context);
        } catch (RuleException e) {
            // LENIENT logs the rule error and still succeeds, while STRICT logs it and fails the
            // callback.
            if (mode == ReportMode.LENIENT) {
                ApptimizeLogger.warningForcedWithThrowable(ReportManager.logTag, logMessages[0], e);
                callback.onSucceeded();
                return;
            }
            ApptimizeLogger.warningForcedWithThrowable(ReportManager.logTag, logMessages[1], e);
            callback.onFailed();
            return;
        }
        ReportManager.addKeys(this.reportManager, urls);
        // Only keys absent from the registered map need a task. For example, with keys {a, b, c}
        // and a already registered, missing is {b, c} and the counter starts at 2.
        Set<String> missing = new HashSet<>(urls);
        missing.removeAll(reportManager.registered.keySet());
        if (missing.isEmpty()) {
            callback.onSucceeded();
            // When flowFlag is set, execution continues even with nothing missing; the counter is
            // then 0 and the loop does not run.
            if (!flowFlag) {
                return;
            }
        }
        AtomicInteger counter = new AtomicInteger(missing.size());
        for (String key : missing) {
            // Each key gets its own CompletionCallback, but all of them share the counter and the
            // caller's callback.
            CompletionCallback completionCallback = new CompletionCallback(this, counter, callback, mode);

            submitTask(key, completionCallback);
            // When flowFlag is set, only the first missing key is submitted.
            if (flowFlag) {
                break;
            }
        }
    }
}
