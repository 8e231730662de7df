/*
 * Maps the operator names of the targeting JSON to enum constants and back; UNKNOWN stands for any
 * name with no match.
 */
package com.apptimize;

/**
 * The operators of targeting conditions, each with its name in the JSON.
 */
enum Operator {
    EQUALS(""),
    NOT_EQUALS(""),
    MATCHES(""),
    NOT_MATCHES(""),
    GREATER(""),
    GREATER_OR_EQUAL(""),
    LESS(""),
    LESS_OR_EQUAL(""),
    IS_TRUE(""),
    IN(""),
    NOT_IN(""),
    INTERSECTS(""),
    AND(""),
    OR(""),
    NOT(""),
    IS_NULL(""),
    IS_NOT_NULL(""),
    PROPERTY_NULL(""),
    PROPERTY_NOT_NULL(""),
    PROPERTY_PRESENT(""),
    PROPERTY_ABSENT(""),
    KNOWN_OPERATOR(""),
    UNKNOWN_OPERATOR(""),
    UNKNOWN(null);

    private final String wireName;

    Operator(String wireName) {
        this.wireName = wireName;
    }

    /** The operator with this JSON name, or UNKNOWN. */
    static Operator fromString(String name) {
        // Scans in declaration order and the first match wins; UNKNOWN has no wire name, so it is
        // only ever the fallback, and a null name always yields UNKNOWN.
        for (Operator operator : values()) {
            if (operator.wireName != null && operator.wireName.equals(name)) {
                return operator;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        // Returns null for UNKNOWN, so string concatenation shows "null" for it.
        return wireName;
    }
}
