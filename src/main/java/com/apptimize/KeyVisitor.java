/*
 * Adds nothing to BaseRule; its constructor only hands the next visitor up.
 */
package com.apptimize;

/**
 * Walks the whole config for the key collection, with the filters added to it.
 */
class KeyVisitor extends BaseRule {
    KeyVisitor(ElementVisitor next) {
        super(next);
    }
}
