/*
 * Shared steps for the wizard tests: build the activity an intent names, find a view by its
 * visible text and click it, and post requests to the backend through the app's own HttpConnect
 * and XmlMessage, blocking until the reply arrives. tap waits for its text, so it can be used on
 * screens that fill in after a load, and tapAndOpen chains a tap with opening whatever the tap
 * started.
 */
package com.garvilix.santamaria.activity.new_activity;

import static com.garvilix.santamaria.ScreenHarness.nextStartedActivity;
import static com.garvilix.santamaria.ScreenHarness.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.HttpCallback;
import com.garvilix.santamaria.linkage.HttpConnect;
import com.garvilix.santamaria.linkage.XmlMessage;

import org.robolectric.Robolectric;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Steps the request screens' tests share: open a screen from the intent the app built, tap a
 * labelled view, and ask the backend directly through the app's HttpConnect and XmlMessage.
 */
public class ScreenSteps {
    /**
     * One XmlMessage shared by every test, used both to build request bodies and to parse replies.
     */
    public static final XmlMessage XML = new XmlMessage();

    /** Starts the screen an intent names. */
    public static Activity open(Intent intent) throws Exception {
        // The class is resolved from the intent's component, so the intent must name an explicit
        // component; a class that is not an Activity fails at asSubclass.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for a view showing the text (or its clickable parent) and clicks it. */
    public static void tap(Activity activity, String text) {
        // A one-slot array, because the waitFor lambda cannot assign a local variable; it keeps
        // the last view the lambda found.
        View[] found = new View[1];
        waitFor(() -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null);
        found[0].performClick();
    }

    /** Taps the text and opens the screen the app starts from it. */
    public static Activity tapAndOpen(Activity activity, String text) throws Exception {
        tap(activity, text);
        return open(nextStartedActivity());
    }

    private static View find(View view, String text) {
        // contentEquals compares only the characters, so styled text still matches; a text view
        // that is not clickable hands its direct parent back, whether or not that parent is
        // clickable.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isClickable() ? view : (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so the first matching view in layout order is the one
            // returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Posts a request to the backend and returns its reply. */
    public static String post(String request, StringWriter body) throws InterruptedException {
        String[] reply = new String[1];
        // The callback may run on another thread, so the latch is what makes this call block until
        // a reply or a failure arrives.
        CountDownLatch done = new CountDownLatch(1);
        HttpConnect connect = new HttpConnect();
        connect.setConnectUrl(AppData.HOST + request);
        connect.setParams(body);
        connect.connectXmlPost(new HttpCallback() {
            public void onResponse(String response) {
                reply[0] = response;
                done.countDown();
            }

            public void onFailure(String error) {
                done.countDown();
            }

            public void onFailure(int errorCode, String errorMsg) {
                done.countDown();
            }
        });
        // The await result is ignored, so a timeout, like any failure, returns null instead of
        // throwing.
        done.await(10, TimeUnit.SECONDS);
        return reply[0];
    }

    /** The user's newest request in the inbox list. */
    public static HashMap<Object, Object> newestSurvey(String userSeq) throws InterruptedException {
        // Asks for user userSeq's list with the argument "1" and takes the first parsed entry,
        // relying on the list putting the newest request first.
        return XML.recvSurveyModel(post(XmlMessage.GetSurveyList, XML.sendSurveyList(userSeq, "1"))).get(0);
    }
}
