package com.apptimize;

class InstrumentationTest {
    static boolean loopFlag;
}
