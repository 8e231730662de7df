/*
 * Declares lifecycle hooks from bind through unbind, a state setter taking a Node and an Integer,
 * and registration of methods for view bindings.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Callback interface for lifecycle events.
 */
public interface ServiceCallbacks extends Node {
    void setState(Node object, Integer state);

    void bind();

    void start();

    void pause();

    void resume();

    void stop();

    void unbind();

    <S, T, V> void registerMethod(ViewBinding<S, T, V> viewBinding, Method method);
}
