/*
 * Unchecked, so it passes through callers without being declared.
 */
package com.apptimize;

/**
 * Thrown when a property of a view cannot be read or written.
 */
public class BindingException extends RuntimeException {
    public BindingException(String message) {
        super(message);
    }
}
