/*
 * Shows what a screen of the host app gets from Apptimize once the library is started. It creates
 * a var, reads a flag and two variables with their defaults, and prints them with the var's value,
 * the metadata, test info, variants and anonymous user id. It then runs a test whose baseline
 * prints a line.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeVar;

/** The example's screen: it asks the started library for its values and prints what came back. */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createString registers the var under its name, and it does so each time the activity is
        // created.
        ApptimizeVar<String> title = ApptimizeVar.createString("title", "Welcome");
        System.out.println("flag new_checkout = " + Apptimize.isFeatureFlagOn("new_checkout"));
        System.out.println("int columns = " + Apptimize.getIntegerVariable("columns", 2));
        System.out.println("double ratio = " + Apptimize.getDoubleVariable("ratio", 1.5));
        System.out.println("var title = " + title.value());
        System.out.println("metadata state = " + Apptimize.getMetadataStateFlags());
        System.out.println("test info = " + Apptimize.getTestInfo());
        System.out.println("variants = " + Apptimize.getVariants());
        System.out.println("anonymous user id = " + Apptimize.getAnonymousUserId());
        Apptimize.runTest("greeting", new ApptimizeTest() {
            @Override
            public void baseline() {
                System.out.println("test greeting ran its baseline");
            }
        });
    }
}
