/*
 * Builds a PageEntry from a RequestSpec by wrapping the source's value in settings and then in an
 * Item. createSettingList picks the setting class from the runtime type of the source. A null from
 * the settings step propagates up, so createResult returns null rather than an entry with no
 * value. An unsupported source type ends in an IllegalArgumentException.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestFactory {

    public static PageEntry createResult(RequestSpec spec) {
        Item event = createEvent(spec.source, spec.name);
        // Null here means the source had no usable value, for example a StringSource whose
        // getValue returned null.
        return event == null ? null : new PageEntry(event, spec.options);
    }

    private static Item createEvent(SettingSource settingSource, String name) {
        long eventId = settingSource.getId();
        // The report target is a fixed prefix followed by the source id; for example, id 42 gives
        // the prefix followed by "42".
        String reportTo = messages[0] + String.valueOf(eventId);
        String testName = name;
        List<SettingValue> settings = createSettingList(settingSource, name);
        // The Item takes the default conditions, the empty rules, the source id and the name. When
        // settings is null, no Item is built.
        return settings == null ? null : new Item(ConditionSet.DEFAULT, RuleList.EMPTY, eventId, null, testName, null, reportTo, settings, null, 1, 1);
    }

    public static List<SettingValue> createSettingList(SettingSource settingSource, String name) {
        int loopFlag = SettingSource.loopFlag;
        // The checks run in this order and the first matching type wins. Each scalar branch wraps
        // the value in an immutable one-element list under the given name.
        if (settingSource instanceof BooleanSource) {
            Boolean value = ((BooleanSource) settingSource).getValue();
            // Unlike the other scalar branches, a null Boolean does not produce a null result; it
            // is passed to BooleanSetting as is.
            return Collections.singletonList((SettingValue) new BooleanSetting(name, value, false, ConditionSet.DEFAULT, RuleList.EMPTY));
        } else if (settingSource instanceof StringSource) {
            String value = ((StringSource) settingSource).getValue();
            return value == null ? null : Collections.singletonList((SettingValue) new StringSetting(name, value, false, ConditionSet.DEFAULT, RuleList.EMPTY));
        } else if (settingSource instanceof IntegerSource) {
            Integer value = ((IntegerSource) settingSource).getValue();
            // Example: an IntegerSource with value 5 and name "n" yields a single IntegerSetting
            // for "n" holding 5, and a null value yields null.
            return value == null ? null : Collections.singletonList((SettingValue) new IntegerSetting(name, value, false, ConditionSet.DEFAULT, RuleList.EMPTY));
        } else if (settingSource instanceof NumericValue) {
            Double value = ((NumericValue) settingSource).getValue();
            return value == null ? null : Collections.singletonList((SettingValue) new DoubleSetting(name, value, false, ConditionSet.DEFAULT, RuleList.EMPTY));
        } else if (settingSource instanceof ListSource) {
            ListSource listSource = (ListSource) settingSource;
            // This branch returns a mutable list and never null. With no feature flags or
            // experiments the list is empty, and createEvent still builds an Item.
            List<SettingValue> result = new ArrayList<SettingValue>();
            for (FeatureFlag featureFlag : listSource.getFeatureFlags()) {
                for (Experiment variable : featureFlag.experimentSet.experiments) {
                    result.add(new ListItemSetting(variable, ConditionSet.DEFAULT, RuleList.EMPTY));
                    if (loopFlag != 0) {
                        break;
                    }
                }
                if (loopFlag != 0) {
                    break;
                }
            }
            return result;
        } else {
            throw new IllegalArgumentException(messages[1]);
        }
    }

    private static final String[] messages;

    static {
        String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        messages = decoded;
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
