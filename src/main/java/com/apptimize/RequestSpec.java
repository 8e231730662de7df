package com.apptimize;

/**
 * Input of RequestFactory.createResult: one setting value, the name it goes by, and the result store.
 */
public class RequestSpec {
    final SettingSource source;
    final String name;
    final PageEntryStore options;

    public RequestSpec(SettingSource source, String name, PageEntryStore options) {
        this.source = source;
        this.name = name;
        this.options = options;
    }
}
