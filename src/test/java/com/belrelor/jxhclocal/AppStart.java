package com.belrelor.jxhclocal;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (mvn -q test-compile exec:java): runs the app under Robolectric, the host,
 * through StartRun, and exits with its result (Robolectric leaves a non-daemon thread behind).
 */
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("[start] FAILED: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        System.out.println("[start] " + (result.wasSuccessful() ? "ok" : "failed") + " in " + result.getRunTime() + " ms");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
