/*
 * Visitor over configuration element kinds, with one method per kind; each takes that kind's type
 * and returns a boolean to the caller.
 */
package com.apptimize;

public interface ElementVisitor {
    boolean visitScreen(ExperimentConfig root);

    boolean visitLayout(Element layout);

    boolean visitTouch(FilterNode touch);

    boolean visitText(Item text);

    boolean visitScroll(SettingValue scroll);

    boolean visitGesture(ExperimentConfig3 gesture);

    boolean visitKey(ParsedConfig key);

    boolean visitState(EntryNode state);
}
