package com.apptimize;

// A node of the config that can be reported as an event: a variant (Item) or a winner group (FilterNode).
abstract class Hook {
    // The variant id, or null for a node that has none.
    public abstract Long getId();
}
