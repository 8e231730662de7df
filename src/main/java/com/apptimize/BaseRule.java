/*
 * Runs every node of the config tree through a chain: before a node goes to the next visitor, each
 * filter pushes its scoped value for it, and the values are popped again when the node is left.
 * The eight visit methods share one shape (enter, delegate, walk the children if accepted, exit)
 * and differ only in the node type they pass on. Children reach this same rule through accept, so
 * the filter scopes nest exactly like the tree.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * A visitor that walks the config tree. For each node it updates the scoped values of its filters,
 * hands the node to the next visitor and, when that one accepts it, visits the node's children;
 * the filter values are restored when the node is left.
 */
abstract class BaseRule implements ElementVisitor {
    private final ElementVisitor next;
    private final List<BaseFilter<?, ?>> filters = new ArrayList<BaseFilter<?, ?>>();

    BaseRule(ElementVisitor next) {
        this.next = next;
    }

    /**
     * Returns this for chaining. Add filters before a walk starts: exit runs over the current
     * list, so a filter added mid-walk would get exits for nodes it never entered.
     */
    BaseRule add(BaseFilter<?, ?> filter) {
        filters.add(filter);
        return this;
    }

    private boolean walk(ConfigElement node, boolean accepted) {
        // A rejected node's children are skipped entirely; the result is the next visitor's
        // verdict, passed on unchanged.
        if (accepted) {
            for (ConfigElement child : node.getChildren()) {
                child.accept(this);
            }
        }
        return accepted;
    }

    private void enter(ConfigElement node) {
        // Filters are entered in insertion order and exited in reverse, like nested scopes.
        for (BaseFilter<?, ?> filter : filters) {
            filter.enter(node);
        }
    }

    private void exit(ConfigElement node) {
        for (int i = filters.size() - 1; i >= 0; i--) {
            filters.get(i).exit(node);
        }
    }

    @Override
    public boolean visitScreen(ExperimentConfig root) {
        // Entering before the call means the filter values already include this node while the
        // next visitor and the children run; the finally block pops them even if either throws,
        // keeping every filter's stack balanced.
        enter(root);
        try {
            return walk(root, next.visitScreen(root));
        } finally {
            exit(root);
        }
    }

    @Override
    public boolean visitLayout(Element layout) {
        enter(layout);
        try {
            return walk(layout, next.visitLayout(layout));
        } finally {
            exit(layout);
        }
    }

    @Override
    public boolean visitTouch(FilterNode touch) {
        enter(touch);
        try {
            return walk(touch, next.visitTouch(touch));
        } finally {
            exit(touch);
        }
    }

    @Override
    public boolean visitText(Item text) {
        enter(text);
        try {
            return walk(text, next.visitText(text));
        } finally {
            exit(text);
        }
    }

    @Override
    public boolean visitScroll(SettingValue scroll) {
        enter(scroll);
        try {
            return walk(scroll, next.visitScroll(scroll));
        } finally {
            exit(scroll);
        }
    }

    @Override
    public boolean visitGesture(ExperimentConfig3 gesture) {
        enter(gesture);
        try {
            return walk(gesture, next.visitGesture(gesture));
        } finally {
            exit(gesture);
        }
    }

    @Override
    public boolean visitKey(ParsedConfig key) {
        enter(key);
        try {
            return walk(key, next.visitKey(key));
        } finally {
            exit(key);
        }
    }

    @Override
    public boolean visitState(EntryNode state) {
        enter(state);
        try {
            return walk(state, next.visitState(state));
        } finally {
            exit(state);
        }
    }
}
