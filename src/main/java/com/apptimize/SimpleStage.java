/*
 * matches returns the hook itself, so getHook yields the Hook being visited, or the null it starts
 * with.
 */
package com.apptimize;

/**
 * Tracks the Hook (winner group or variant) that is being visited.
 */
class SimpleStage extends BaseFilter<Hook, Hook> {
    SimpleStage() {
        super(Hook.class, null);
    }

    @Override
    protected Hook matches(Hook hook) {
        return hook;
    }

    Hook getHook() {
        return getValue();
    }
}
