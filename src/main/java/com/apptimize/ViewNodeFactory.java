/*
 * Chooses a node class for each view from its parent and its type. It remembers the latest node
 * per view in a map with weak keys, so that getNode can find the node later. It passes itself to
 * every node it builds, and through its getters it shares the attribute collector, UI executor and
 * action registry with those nodes.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Creates the nodes of the view tree and keeps the node of each view it created.
 */
class ViewNodeFactory {
    static boolean debugEnabled;
    static boolean legacyHooks;

    private static final String SDK_PACKAGE = ViewNodeFactory.class.getPackage().getName();

    private final AttributeCollector attributeCollector;
    private final UiExecutor uiExecutor;
    private final ControllerForwarder actionRegistry;
    private final Map<View, ServiceCallbacks> nodes = new WeakHashMap<View, ServiceCallbacks>();

    ViewNodeFactory(AttributeCollector attributeCollector, UiExecutor uiExecutor, ControllerForwarder actionRegistry) {
        this.attributeCollector = attributeCollector;
        this.uiExecutor = uiExecutor;
        this.actionRegistry = actionRegistry;
    }

    AttributeCollector getAttributeCollector() {
        return attributeCollector;
    }

    UiExecutor getUiExecutor() {
        return uiExecutor;
    }

    ControllerForwarder getActionRegistry() {
        return actionRegistry;
    }

    /** False for the views that get no node: missing ones and the SDK's own views. */
    boolean canCreate(View view) {
        // This is a startsWith test on the class name, so classes in this package and in the
        // packages below it get no node.
        return view != null && !view.getClass().getName().startsWith(SDK_PACKAGE);
    }

    ServiceCallbacks create(View view, Node parent, int index) {
        ServiceCallbacks node;
        // The parent test comes first, so a child of an adapter view gets an IndexedViewNode even
        // when it is itself an AdapterView.
        if (parent instanceof AdapterViewNode) {
            node = new IndexedViewNode(view, parent, index, this);
        } else if (view instanceof AdapterView) {
            node = new AdapterViewNode((AdapterView) view, parent, index, this);
        } else {
            node = new ViewNode(view, parent, index, this);
        }
        // Synchronized with getNode. A second create for the same view replaces the earlier node.
        synchronized (nodes) {
            nodes.put(view, node);
        }
        return node;
    }

    /** The node created last for the view, or null. */
    ServiceCallbacks getNode(View view) {
        synchronized (nodes) {
            return nodes.get(view);
        }
    }
}
