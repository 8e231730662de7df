/*
 * Named property access: fetch a value by name, or test whether the name is present.
 */
package com.apptimize;

interface PropertyLookup {
    Object getProperty(String name);

    boolean containsProperty(String name);
}
