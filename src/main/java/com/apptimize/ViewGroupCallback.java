/*
 * Filters the result of a hooked call: when the receiver is a ViewGroup, it posts a job to that
 * group's view that looks up the group's node and calls pause on it, then returns the call's
 * result unchanged.
 */
package com.apptimize;

import android.view.ViewGroup;

import java.lang.reflect.Method;

/**
 * Runs after a hooked ViewGroup method that adds or removes a child: the node of that group
 * collects its children again, so that nodes and overrides follow the hierarchy.
 */
class ViewGroupCallback implements MethodHandler {
    final ViewGroupHooker outer;

    ViewGroupCallback(ViewGroupHooker outer) {
        this.outer = outer;
    }

    @Override
    public Object filter(Method method, Object self, Object value) {
        if (self instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) self;
            // The lookup runs later through postToView, not inside the hooked call, and a group
            // with no node is skipped.
            outer.uiExecutor.postToView(group, new Runnable() {
                @Override
                public void run() {
                    ServiceCallbacks node = outer.nodeFactory.getNode(group);
                    if (node != null) {
                        node.pause();
                    }
                }
            });
        }
        return value;
    }
}
