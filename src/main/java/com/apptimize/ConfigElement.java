/*
 * Lets tree walkers dispatch on each config node's kind through accept and descend through
 * getChildren, where leaves return an empty list.
 */
package com.apptimize;

import java.util.List;

/**
 * A node of the config tree: it accepts a visitor and has child nodes.
 */
interface ConfigElement {
    /** Calls the visitor's method for this kind of node and returns its result. */
    boolean accept(ElementVisitor visitor);

    List<ConfigElement> getChildren();
}
