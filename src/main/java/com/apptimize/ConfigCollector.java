/*
 * Acts as a visitor over parsed elements and files each one into the shared ExperimentConfig or
 * the Session. Text items are indexed by id and appended to both the item list and the hook list,
 * touch filters become hooks, scroll settings add their own hooks to the experiment list, layouts
 * contribute their experiment, and gesture metadata is passed to the session as parameters.
 */
package com.apptimize;

class ConfigCollector extends AcceptAllVisitor {
    final Session sdkParametersBuilder;
    final ExperimentConfig experiments;

    ConfigCollector(ExperimentConfig config, Session sdkParametersBuilder) {
        this.experiments = config;
        this.sdkParametersBuilder = sdkParametersBuilder;
    }

    @Override
    public boolean visitText(Item text) {
        // A second text with the same id replaces the earlier map entry, while both copies remain
        // in the two lists.
        this.experiments.itemsById.put(text.getId(), text);
        this.experiments.items.add(text);
        this.experiments.hooks.add(text);
        return true;
    }

    @Override
    public boolean visitTouch(FilterNode touch) {
        this.experiments.hooks.add(touch);
        return true;
    }

    @Override
    public boolean visitScroll(SettingValue scroll) {
        scroll.addHooksTo(this.experiments.experiments);
        return true;
    }

    @Override
    public boolean visitLayout(Element layout) {
        this.experiments.experiments.add(layout.getExperiment());
        return true;
    }

    @Override
    public boolean visitGesture(ExperimentConfig3 gesture) {
        this.sdkParametersBuilder.addParameters(gesture.getMetadata());
        return true;
    }
}
