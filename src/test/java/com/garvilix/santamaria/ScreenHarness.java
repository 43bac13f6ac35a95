package com.garvilix.santamaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garvilix.santamaria.server.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What screen tests and the start share: the backend replacement, started once and pointed at by
 * AppData, and a main looper that runs, with its clock, while the app's threads work.
 */
public class ScreenHarness {
    private static BackendServer server;

    public static void pointAtBackend() throws IOException {
        if (server == null) {
            server = BackendServer.start(0);
        }
        server.pointAppData();
    }

    /**
     * Runs the main looper 100 ms of its clock at a time until the condition holds; fails after
     * 30 s of real time.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The next screen the app starts, once it starts one.
     */
    public static Intent nextStartedActivity() {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }
}
