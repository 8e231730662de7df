/*
 * Builds the proxy once in the constructor; each callback from the library arrives through
 * ProxyInvocationHandler, which holds this host and calls onProxyCallback.
 */
package com.apptimize;

import java.lang.reflect.Proxy;

/**
 * Implements a listener interface of an optional library, found by reflection, with a
 * java.lang.reflect.Proxy whose two callback methods run the given action.
 */
public class ProxyHost {
    static final String TAG = ProxyHost.class.getSimpleName();

    private final Runnable action;
    private final Object proxy;

    public ProxyHost(String listenerClassName, Runnable action) {
        this.action = action;
        Object created = null;
        try {
            Class<?> listener = Class.forName(listenerClassName);
            // newProxyInstance throws IllegalArgumentException when the named class is not an
            // interface, which is caught with the missing-class case.
            created = Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener},
                    new ProxyInvocationHandler(this));
        } catch (ClassNotFoundException | IllegalArgumentException e) {
            // Failure is logged and leaves the proxy null, so callers must check getProxy before
            // registering it.
            ApptimizeLogger.debugForced(TAG, MESSAGES[0] + e);
        }
        this.proxy = created;
    }

    /** The listener to register with the library, or null when the library is absent. */
    public Object getProxy() {
        return proxy;
    }

    /**
     * Runs the action on whichever thread the library calls the listener from.
     */
    void onProxyCallback() {
        action.run();
    }

    private static final String[] MESSAGES = {""};
}
