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
        this.experiments.groups.add(l);
        return true;
    }

    @Override // com.apptimize.AcceptAllVisitor, com.apptimize.ElementVisitor
    public boolean visitTouch(FilterNode kv) {
        this.experiments.groups.add(kv);
        return true;
    }

    @Override // com.apptimize.AcceptAllVisitor, com.apptimize.ElementVisitor
    public boolean visitScroll(Flags nx) {
        nx.addHooksTo(this.experiments.hooks);
        return true;
    }

    @Override // com.apptimize.AcceptAllVisitor, com.apptimize.ElementVisitor
    public boolean visitLayout(Element q) {
        this.experiments.hooks.add(q.getHook());
        return true;
    }

    @Override // com.apptimize.AcceptAllVisitor, com.apptimize.ElementVisitor
    public boolean visitGesture(ExperimentConfig3 w) {
        this.sdkParametersBuilder.addParameters(w.getMetadata());
        return true;
    }
}
