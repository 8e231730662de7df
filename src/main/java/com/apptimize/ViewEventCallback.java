/*
 * Takes a view action with its target view, or a trigger value alone.
 */
package com.apptimize;

import android.view.View;

/**
 * Receives the view actions and trigger events of the view tree.
 */
interface ViewEventCallback {
    void onViewEvent(ValueHolder action, View target);

    void onEvent(ValueHolder value);
}
