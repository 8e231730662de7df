package com.apptimize;

public interface ElementVisitor {
    boolean visitScreen(ExperimentsData root);

    boolean visitLayout(Element layout);

    boolean visitTouch(Bucket touch);

    boolean visitText(EventRequest text);

    boolean visitScroll(SettingValue scroll);

    boolean visitGesture(ExperimentConfig3 gesture);

    boolean visitKey(ParsedConfig key);

    boolean visitState(EntryNode state);
}
