/*
 * Turns each per-kind callback of ElementVisitor into a call of outer.visit. Every method passes
 * its element on unchanged and returns the boolean that outer.visit gives back, so the single base
 * visitor answers for every kind of element.
 */
package com.apptimize;

/**
 * Lets a single-method {@link ElementVisitorBase} take part in {@link ConfigElement#accept}.
 */
class VisitorAdapter implements ElementVisitor {
    /**
     * The wrapped visitor, which receives every call.
     */
    final ElementVisitorBase outer;

    VisitorAdapter(ElementVisitorBase outer) {
        this.outer = outer;
    }

    @Override
    public boolean visitScreen(ExperimentConfig root) {
        return outer.visit(root);
    }

    @Override
    public boolean visitLayout(Element layout) {
        return outer.visit(layout);
    }

    @Override
    public boolean visitTouch(FilterNode touch) {
        return outer.visit(touch);
    }

    @Override
    public boolean visitText(Item text) {
        return outer.visit(text);
    }

    @Override
    public boolean visitScroll(SettingValue scroll) {
        return outer.visit(scroll);
    }

    @Override
    public boolean visitGesture(ExperimentConfig3 gesture) {
        return outer.visit(gesture);
    }

    @Override
    public boolean visitKey(ParsedConfig key) {
        return outer.visit(key);
    }

    @Override
    public boolean visitState(EntryNode state) {
        return outer.visit(state);
    }
}
