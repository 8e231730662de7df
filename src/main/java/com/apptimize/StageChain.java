/*
 * Presents two ElementVisitors as one, for each of the eight element kinds calling the first and
 * then, only if it returned true, the second. The answer is true only when both accept, so either
 * visitor can veto an element, and the order decides which one sees elements the other rejects.
 */
package com.apptimize;

/**
 * Hands each visited element to the first visitor and, if that one accepts it, to the second.
 */
class StageChain implements ElementVisitor {
    private final ElementVisitor first;
    private final ElementVisitor second;

    StageChain(ElementVisitor first, ElementVisitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean visitScreen(ExperimentConfig root) {
        // Because && short-circuits, a node the first rejects never reaches the second and false
        // is returned, which under a StateAssembler also skips that node's children.
        return first.visitScreen(root) && second.visitScreen(root);
    }

    @Override
    public boolean visitLayout(Element layout) {
        return first.visitLayout(layout) && second.visitLayout(layout);
    }

    @Override
    public boolean visitTouch(FilterNode touch) {
        return first.visitTouch(touch) && second.visitTouch(touch);
    }

    @Override
    public boolean visitText(Item text) {
        return first.visitText(text) && second.visitText(text);
    }

    @Override
    public boolean visitScroll(SettingValue scroll) {
        return first.visitScroll(scroll) && second.visitScroll(scroll);
    }

    @Override
    public boolean visitGesture(ExperimentConfig3 gesture) {
        return first.visitGesture(gesture) && second.visitGesture(gesture);
    }

    @Override
    public boolean visitKey(ParsedConfig key) {
        return first.visitKey(key) && second.visitKey(key);
    }

    @Override
    public boolean visitState(EntryNode state) {
        return first.visitState(state) && second.visitState(state);
    }
}
