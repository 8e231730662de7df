package com.apptimize;

class EventFlags {
    static boolean breakLoops;
}
