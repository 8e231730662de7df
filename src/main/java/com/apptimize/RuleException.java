package com.apptimize;

// Thrown when the configuration JSON breaks a rule of its format.
class RuleException extends RuntimeException {
    RuleException(String message) {
        super(message);
    }
}
