/*
 * A checked exception, so callers must catch or declare it; it carries only a message.
 */
package com.apptimize;

/**
 * A config value that cannot be used, e.g. an unsupported bucket seed.
 */
class ValidationException extends Exception {
    ValidationException(String message) {
        super(message);
    }
}
