/*
 * Gives every ElementVisitor callback a body that ignores its argument and returns true.
 * Subclasses such as ConfigCollector extend it and override only the element kinds they handle,
 * inheriting the same true result for every other kind.
 */
package com.apptimize;

public class AcceptAllVisitor implements ElementVisitor {
    public static boolean skipRemaining;

    @Override
    public boolean visitScreen(ExperimentConfig root) {
        return true;
    }

    @Override
    public boolean visitTouch(FilterNode touch) {
        return true;
    }

    @Override
    public boolean visitKey(ParsedConfig key) {
        return true;
    }

    @Override
    public boolean visitGesture(ExperimentConfig3 gesture) {
        return true;
    }

    @Override
    public boolean visitText(Item text) {
        return true;
    }

    @Override
    public boolean visitScroll(SettingValue scroll) {
        return true;
    }

    @Override
    public boolean visitLayout(Element layout) {
        return true;
    }

    @Override
    public boolean visitState(EntryNode state) {
        return true;
    }
}
