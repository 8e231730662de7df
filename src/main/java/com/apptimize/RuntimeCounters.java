package com.apptimize;

class RuntimeCounters {
    static int count;
}
