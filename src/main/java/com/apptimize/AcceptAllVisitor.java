package com.apptimize;

public class AcceptAllVisitor implements ElementVisitor {
    public static boolean skipRemaining;

    @Override
    public boolean visitScreen(ExperimentConfig visibilityTest) {
        return true;
    }

    @Override
    public boolean visitTouch(FilterNode touchHideTest) {
        return true;
    }

    @Override
    public boolean visitKey(ParsedConfig requestExecutionFlagsSetting) {
        return true;
    }

    @Override
    public boolean visitGesture(ExperimentConfig3 gestureHandlingSetting) {
        return true;
    }

    @Override
    public boolean visitText(Item textBindingSetting) {
        return true;
    }

    @Override
    public boolean visitScroll(SettingValue scrollListenerRemoveSetting) {
        return true;
    }

    @Override
    public boolean visitLayout(Element layoutChangeSetting) {
        return true;
    }

    @Override
    public boolean visitState(EntryNode stateSetting) {
        return true;
    }
}
