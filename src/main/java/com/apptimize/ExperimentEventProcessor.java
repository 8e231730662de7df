package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

class ExperimentEventProcessor extends AcceptAllVisitor {

    private final Map<Long, PageEntry> snapshotsById;
    private final Map<Long, PageEntry> resultsById;
    private final Set<Long> seenIds;
    private final Map<String, Variant> valuesByKey;
    private final Map<String, Long> idsByKey;
    private final List<Experiment> pendingEvents;
    private final HookContext hookContext;

    private ActivationChecker currentSettings;
    private ReportStage currentState;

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
                                    List<Experiment> pendingEvents, HookContext hookContext) {
        this.snapshotsById = snapshotsById;
        this.resultsById = resultsById;
        this.seenIds = seenIds;
        this.valuesByKey = valuesByKey;
        this.idsByKey = idsByKey;
        this.pendingEvents = pendingEvents;
        this.hookContext = hookContext;
    }

    private void storeSnapshot(Item entry) {
        PageEntry currentPageEntry = snapshotsById.get(entry.getId());
        if (currentPageEntry != null) {
            currentPageEntry = PageEntry.merge(entry, currentPageEntry);
            if (BaseEvent.VERBOSE) {
                currentPageEntry = PageEntry.create(entry);
            }
        } else {
            currentPageEntry = PageEntry.create(entry);
        }
        resultsById.put(entry.getId(), currentPageEntry);
        seenIds.add(entry.getId());
    }

    @Override
    public boolean visitText(Item entry) {
        if (currentSettings.getValue()) {
            storeSnapshot(entry);
        }

        return true;
    }

    private void checkDuplicateKey(Item entry, SettingValue item) {
        if (item instanceof Variant) {
            Variant value = (Variant) item;
            String key = value.getKey();
            if (valuesByKey.containsKey(key)) {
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
            idsByKey.put(key, entry.getId());
            return;
        }

        if (item instanceof ListItemSetting) {
            pendingEvents.add(((ListItemSetting) item).getExperiment());
        }
    }

    @Override
    public boolean visitScroll(SettingValue item) {
        if (currentState.getItem() != null && currentSettings.getValue()) {
            checkDuplicateKey(currentState.getItem(), item);
        }

        return super.visitScroll(item);
    }

    static ReportStage setCurrentState(ExperimentEventProcessor processor, ReportStage currentState) {
        processor.currentState = currentState;
        return currentState;
    }

    static ActivationChecker setCurrentSettings(ExperimentEventProcessor processor, ActivationChecker currentSettings) {
        processor.currentSettings = currentSettings;
        return currentSettings;
    }
}
