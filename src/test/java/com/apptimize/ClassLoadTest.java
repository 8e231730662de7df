/*
 * Walks the compiled class files of the package, loads each one with initialisation, and gathers
 * every failure into one assertion message.
 */
package com.apptimize;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Loads and initialises every class of the package, so a static initialiser that throws fails the build. */
@RunWith(RobolectricTestRunner.class)
public class ClassLoadTest {

    @Test
    public void everyClassLoadsAndInitialises() throws Exception {
        File[] files = new File("target/classes/com/apptimize").listFiles();
        List<String> failures = new ArrayList<>();
        int loaded = 0;
        for (File file : files) {
            String name = file.getName();
            if (!name.endsWith(".class")) {
                continue;
            }
            // Drops the six characters of .class, so A$B.class becomes the binary name
            // com.apptimize.A$B.
            String className = "com.apptimize." + name.substring(0, name.length() - 6);
            try {
                Class.forName(className, true, getClass().getClassLoader());
                loaded++;
            } catch (Throwable t) {
                failures.add(className + ": " + t);
            }
        }
        assertTrue(failures.toString(), failures.isEmpty());
        // At least 190 classes must load, which also fails the test when the directory is empty.
        assertTrue(loaded > 189);
    }
}
