package com.apptimize;

/**
 * A visitor with one method for every kind of config element.
 */
public abstract class ElementVisitorBase {
    /** Returns true when the element is handled, so that its children are not visited. */
    public abstract boolean visit(ConfigElement element);
}
