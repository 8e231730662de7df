/*
 * Visitor that collects experiment results while items and their settings are walked. While the
 * activation checker reports true, each text item yields a PageEntry in resultsById, merged with
 * any snapshot for the same id, and its id is added to seenIds. Settings visited while the report
 * stage holds an item are handled by type. Variants are indexed by key in valuesByKey and
 * idsByKey, with repeated keys logged, and ListItemSetting experiments are appended. Callers own
 * and pass in all collections, which are filled in place. Both setters must run before visiting,
 * because the visit methods use reportStage and activationChecker without null checks.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

class ExperimentEventProcessor extends AcceptAllVisitor {

    /**
     * Only read here, to find an existing entry to merge with.
     */
    private final Map<Long, PageEntry> snapshotsById;
    private final Map<Long, PageEntry> resultsById;
    private final Set<Long> seenIds;
    /**
     * Both key maps are always written together here, and the last Variant seen for a key wins.
     */
    private final Map<String, Variant> valuesByKey;
    private final Map<String, Long> idsByKey;
    /**
     * Appended without any duplicate check.
     */
    private final List<Experiment> experiments;
    /**
     * Used here only for its error log.
     */
    private final HookContext hookContext;

    private ActivationChecker activationChecker;
    private ReportStage reportStage;

    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // strings are stored XOR-ed with a repeating five-value key; the first character is always processed
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int position = 0;
        while (position < chars.length) {
            int key;
            // Unlike the other decoder, positions 0 and 1 share the key 109; position 3, for
            // example, uses 44.
            switch (position % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        }
        return new String(chars).intern();
    }

    public ExperimentEventProcessor(Map<Long, PageEntry> snapshotsById, Map<Long, PageEntry> resultsById,
                                    Set<Long> seenIds, Map<String, Variant> valuesByKey,
                                    Map<String, Long> idsByKey,
                                    List<Experiment> experiments, HookContext hookContext) {
        this.snapshotsById = snapshotsById;
        this.resultsById = resultsById;
        this.seenIds = seenIds;
        this.valuesByKey = valuesByKey;
        this.idsByKey = idsByKey;
        this.experiments = experiments;
        this.hookContext = hookContext;
    }

    private void storeSnapshot(Item item) {
        PageEntry currentPageEntry = snapshotsById.get(item.getId());
        if (currentPageEntry != null) {
            // The merged entry goes to resultsById, so snapshotsById itself is never changed.
            currentPageEntry = PageEntry.merge(item, currentPageEntry);
            if (BaseEvent.VERBOSE) {
                // With BaseEvent.VERBOSE set, the merged entry is replaced by one built from the
                // item alone.
                currentPageEntry = PageEntry.create(item);
            }
        } else {
            currentPageEntry = PageEntry.create(item);
        }
        resultsById.put(item.getId(), currentPageEntry);
        seenIds.add(item.getId());
    }

    @Override
    public boolean visitText(Item item) {
        if (activationChecker.getValue()) {
            storeSnapshot(item);
        }

        // Returns true whether or not the item was stored, so traversal always continues.
        return true;
    }

    private void checkDuplicateKey(Item item, SettingValue setting) {
        if (setting instanceof Variant) {
            Variant value = (Variant) setting;
            String key = value.getKey();
            // A key already collected here counts as a duplicate and records DUPLICATE_KEY; the
            // new value still overwrites the old one below.
            if (valuesByKey.containsKey(key)) {
                // The boolean case only changes which message text is logged.
                if (value instanceof BooleanSetting) {
                    ApptimizeLogger.
                            warningForced(RequestDispatcher.TAG, strings[3] + SettingValue.formatKey(key));
                } else {
                    ApptimizeLogger.
                            warningForced(RequestDispatcher.TAG, strings[2] + SettingValue.formatKey(key));
                }
                hookContext.getErrorLog().recordEvent(ErrorCategory.DUPLICATE_KEY);
            } else if (idsByKey.containsKey(key)) {
                if (value instanceof BooleanSetting) {
                    ApptimizeLogger.infoForced(RequestDispatcher.TAG,
                            strings[4] + SettingValue.formatKey(key) +
                                    strings[0]
                    );
                } else {
                    ApptimizeLogger.infoForced(RequestDispatcher.TAG,
                            strings[5] + SettingValue.formatKey(key) +
                                    strings[1]
                    );
                }
            }
            valuesByKey.put(key, value);
            idsByKey.put(key, item.getId());
            // Returning here means a Variant is never also checked as a ListItemSetting.
            return;
        }

        if (setting instanceof ListItemSetting) {
            experiments.add(((ListItemSetting) setting).getExperiment());
        }
    }

    @Override
    public boolean visitScroll(SettingValue setting) {
        // Settings visited while no item is current are not indexed, but they still reach the
        // superclass.
        if (reportStage.getItem() != null && activationChecker.getValue()) {
            checkDuplicateKey(reportStage.getItem(), setting);
        }

        return super.visitScroll(setting);
    }

    /**
     * Returns its argument, so the call can be used inside an assignment expression.
     */
    static ReportStage setReportStage(ExperimentEventProcessor processor, ReportStage reportStage) {
        processor.reportStage = reportStage;
        return reportStage;
    }

    static ActivationChecker setActivationChecker(ExperimentEventProcessor processor, ActivationChecker activationChecker) {
        processor.activationChecker = activationChecker;
        return activationChecker;
    }
}
