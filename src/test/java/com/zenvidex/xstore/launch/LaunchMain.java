package com.zenvidex.xstore.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command's main class (exec:exec@launch): runs AppLaunch through JUnit, exits 0 when it ran through. */
public final class LaunchMain {
    private LaunchMain() {
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLaunch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("[launch] failed: " + failure.getMessage());
            failure.getException().printStackTrace(System.out);
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
