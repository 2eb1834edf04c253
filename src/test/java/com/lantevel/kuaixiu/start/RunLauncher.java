package com.lantevel.kuaixiu.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * `mvn -q test-compile exec:java`: runs the start (Launch) under Robolectric. Ends with System.exit,
 * since Robolectric leaves a non-daemon main thread behind that exec:java would wait for.
 */
public class RunLauncher {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Launch.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
