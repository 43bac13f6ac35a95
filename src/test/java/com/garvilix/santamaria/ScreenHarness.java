/*
 * Shared test support for the screen tests and AppHost. It holds one BackendServer for the whole
 * JVM and re-aims AppData.HOST at it on every call, because some tests point HOST elsewhere. It
 * can also stand up a throwaway HTTP server with canned replies. waitFor is the polling loop the
 * other helpers use: it advances the Robolectric main looper while the app's background threads
 * run in real time. syncDatabase, nextStartedActivity, map and cell build on it to reach app state
 * that arrives asynchronously.
 */
package com.garvilix.santamaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garvilix.santamaria.activity.SplashActivity;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.server.BackendServer;
import com.garvilix.santamaria.util.PrefUtil;

import com.sun.net.httpserver.HttpServer;

import net.daum.mf.map.api.MapView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

/**
 * What screen tests and the start share: the backend replacement, started once and pointed at by
 * AppData, a main looper that runs, with its clock, while the app's threads work, and the data the
 * splash syncs.
 */
public class ScreenHarness {
    /**
     * Static, so one backend serves every test in the JVM; it is created on first use and never
     * stopped.
     */
    private static BackendServer server;

    public static void pointAtBackend() throws IOException {
        if (server == null) {
            // Port 0 lets the operating system choose a free port.
            server = BackendServer.start(0);
        }
        // Called every time, not only on creation, because tests such as serve callers or the
        // refused-connection test overwrite AppData.HOST.
        server.pointAppData();
    }

    /** Points AppData.HOST at a server of the test's own that answers each request body with the reply. */
    public static HttpServer serve(UnaryOperator<String> reply) throws IOException {
        // Port 0 gives a free ephemeral port; a backlog of 0 asks for the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every request, whatever its path under "/", has its whole body decoded as UTF-8 and
            // passed to reply; the result is sent back as UTF-8.
            byte[] body = reply.apply(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // Status 200 with the exact byte length, so the client reads a fixed-length body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The returned server is never stopped here, so the caller owns it. HOST stays aimed at it
        // until pointAtBackend is called again.
        AppData.HOST = "http://127.0.0.1:" + server.getAddress().getPort() + "/SantamariaWcfService/";
        return server;
    }

    /**
     * Runs the main looper 100 ms of its clock at a time until the condition holds; fails after
     * 30 s of real time.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is in wall-clock time, so a condition that never holds ends the test after
        // about 30 s, however far the looper clock has moved.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Advances the looper's clock by 100 ms and runs every task due by then, so the app's
            // delayed posts and timeouts move forward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep gives the app's worker threads time to finish their network
                // or database work before the condition is checked again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the splash until it has synced institutions and subway stations into the database and
     * categories and services into the preferences, then closes it and forgets what it started.
     */
    public static void syncDatabase() throws IOException {
        pointAtBackend();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        PrefUtil pref = new PrefUtil(app);
        // The wait keys only on the service-info preference becoming non-empty.
        waitFor(() -> !pref.getPrefData(AppData.PREF_SERVICE_INFO, "").isEmpty());
        // Taking the splash through its full teardown stops it from going on to start later
        // screens in the test that called this.
        splash.pause().stop().destroy();
        // Drops the handover the splash queued, so a test's later getNextStartedActivity or
        // nextStartedActivity sees only its own screens.
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * The map a screen shows in its wb_map container.
     */
    public static MapView map(Activity screen) {
        // Assumes the map is the container's first child. Any other first child makes the cast
        // throw ClassCastException.
        return (MapView) ((ViewGroup) screen.findViewById(R.id.wb_map)).getChildAt(0);
    }

    /**
     * The next screen the app starts, once it starts one.
     */
    public static Intent nextStartedActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // peek leaves the intent queued while polling; the get below then removes and returns it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The address picker's cell with the text, or null while its level isn't shown. */
    public static TextView cell(Activity search, String text) {
        TableLayout table = search.findViewById(R.id.table);
        // Every child of the table must be a TableRow and every cell a TextView, or the casts
        // throw.
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView cell = (TextView) row.getChildAt(j);
                // contentEquals compares characters, so a match is found even when the cell holds
                // a styled CharSequence rather than a String.
                if (text.contentEquals(cell.getText())) return cell;
            }
        }
        return null;
    }
}
