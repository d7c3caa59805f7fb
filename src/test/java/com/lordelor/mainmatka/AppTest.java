/*
 * Base class for the Robolectric tests. Before each test it starts a BackendStub, routes the JVM's
 * plain HTTP traffic to it as a proxy and resets the static flags the activities share. After each
 * test it stops the stub. Subclasses wait on the main looper with waitFor, follow started intents
 * with next, and create accounts directly over HTTP with member and loggedIn.
 */
package com.lordelor.mainmatka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/** Runs the app against the backend stand-in, which the JVM's HTTP proxy settings point at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 asks for any free port, and the port that was chosen is read back through port().
        backend = new BackendStub(0);
        // The proxy settings make HTTP URL connections to any host, including the app's backend
        // hosts, go to the stub.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        // Registers Picasso's content provider by hand under its authority, so that Picasso can
        // initialise inside the test application.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lordelor.mainmatka.com.squareup.picasso");
        // These statics outlive both the activity and the test, so they are reset to keep one
        // test's taps from affecting the next.
        Settings.clicked = false;
        GameActivity.num_count = 0;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, as the app's callbacks need, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The 15-second deadline turns a hang into a failed assertion. Each round advances the
        // main looper by 20 ms and sleeps 10 ms, so background threads can post their results.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Checks the date that the screen shows in its "dd-MM-yyyy hh:mm a" format. */
    protected static void assertShowsToday(TextView date) {
        String now = new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(new Date());
        // Only the first 10 characters, the dd-MM-yyyy part, are compared, so a minute ticking
        // over during the test cannot fail it.
        assertEquals(now.substring(0, 10), date.getText().toString().substring(0, 10));
    }

    /** Starts the activity that the given one asked for, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent, intent != null && intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Clicks each view and checks that it views its link. */
    protected static void assertOpens(Activity activity, Object[][] links) {
        // Each row pairs a view with the exact URI that its ACTION_VIEW intent must carry.
        for (Object[] link : links) {
            ((View) link[0]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link[1], intent.getDataString());
        }
    }

    protected static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** An account with an active membership; returns its login answer. */
    protected String member(String user, String pass) throws Exception {
        // Spaces are encoded by hand for the query string. The mobile number is the base plus
        // hashCode % 1000000, which lies between -999999 and 999999, so the result always stays
        // ten digits long.
        String name = user.replace(" ", "%20");
        get("http://app-backend.example/api/register.php?user=" + name + "&pass=" + pass + "&mob=" + (9000000000L + user.hashCode() % 1000000));
        backend.setMembershipEnd(user, Instant.now().plusSeconds(3600));
        return get("http://server.example/api/login.php?user=" + name + "&pass=" + pass);
    }

    /** Logs a member in and stores what LoginActivity stores. */
    protected void loggedIn(String user) throws Exception {
        // The login answer is split on "--" and its second part is taken as the ticket.
        String ticket = member(user, "secret1").split("--")[1];
        context().getSharedPreferences("Matka", Context.MODE_PRIVATE).edit()
                .putBoolean("is_logged", true).putString("username", user.replace(" ", "%20")).putString("ticket", ticket).commit();
    }
}
