package com.apptimize;

class RuntimeFlags {
    static boolean enabled;
    static boolean active;
}
