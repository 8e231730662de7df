package com.apptimize;

class ConfigCollector extends AcceptAllVisitor {
    final Session sdkParametersBuilder;
    final ExperimentConfig experiments;

    ConfigCollector(ExperimentConfig setting, Session sdkParametersBuilder) {
        this.experiments = setting;
        this.sdkParametersBuilder = sdkParametersBuilder;
    }

    @Override // com.apptimize.AcceptAllVisitor, com.apptimize.ElementVisitor
    public boolean visitText(Item l) {
        this.experiments.itemsById.put(l.getId(), l);
        this.experiments.items.add(l);
        this.experiments.hooks.add(l);
        return true;
    }

    @Override // com.apptimize.AcceptAllVisitor, com.apptimize.ElementVisitor
    public boolean visitTouch(FilterNode kv) {
        this.experiments.hooks.add(kv);
        return true;
    }

    @Override // com.apptimize.AcceptAllVisitor, com.apptimize.ElementVisitor
    public boolean visitScroll(SettingValue nx) {
        nx.addHooksTo(this.experiments.experiments);
        return true;
    }

    @Override // com.apptimize.AcceptAllVisitor, com.apptimize.ElementVisitor
    public boolean visitLayout(Element q) {
        this.experiments.experiments.add(q.getExperiment());
        return true;
    }

    @Override // com.apptimize.AcceptAllVisitor, com.apptimize.ElementVisitor
    public boolean visitGesture(ExperimentConfig3 w) {
        this.sdkParametersBuilder.addParameters(w.getMetadata());
        return true;
    }
}
