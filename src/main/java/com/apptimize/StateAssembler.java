/*
 * Drives an ElementVisitor over the tree in pre-order, offering each node to the delegate before
 * any of its children. Each child is dispatched through its own accept, which calls back into the
 * matching visit method here, so the recursion reaches every kind of node.
 */
package com.apptimize;

/**
 * Walks the config tree depth-first: each node goes to the delegate, and when the delegate
 * returns true the walk continues into the node's children.
 */
class StateAssembler implements ElementVisitor {
    private final ElementVisitor delegate;

    StateAssembler(ElementVisitor delegate) {
        this.delegate = delegate;
    }

    private boolean descend(boolean accepted, ConfigElement element) {
        if (accepted) {
            for (ConfigElement child : element.getChildren()) {
                // The child's answer is ignored: a rejected child prunes only its own subtree, and
                // its siblings are still visited.
                child.accept(this);
            }
        }
        // The caller gets the delegate's answer for this node, never anything about its children.
        return accepted;
    }

    @Override
    public boolean visitScreen(ExperimentConfig root) {
        return descend(delegate.visitScreen(root), root);
    }

    @Override
    public boolean visitLayout(Element layout) {
        return descend(delegate.visitLayout(layout), layout);
    }

    @Override
    public boolean visitTouch(FilterNode touch) {
        return descend(delegate.visitTouch(touch), touch);
    }

    @Override
    public boolean visitText(Item text) {
        return descend(delegate.visitText(text), text);
    }

    @Override
    public boolean visitScroll(SettingValue scroll) {
        return descend(delegate.visitScroll(scroll), scroll);
    }

    @Override
    public boolean visitGesture(ExperimentConfig3 gesture) {
        return descend(delegate.visitGesture(gesture), gesture);
    }

    @Override
    public boolean visitKey(ParsedConfig key) {
        return descend(delegate.visitKey(key), key);
    }

    @Override
    public boolean visitState(EntryNode state) {
        return descend(delegate.visitState(state), state);
    }
}
