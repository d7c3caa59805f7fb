/*
 * Tests DisplayActivity, which is reached through the package's launch intent, so the manifest's
 * launcher entry is checked too. The tests cover the date and the settings fetch, the links taken
 * from settings, and the tiles. They also cover the auto-login that runs when the Matka
 * preferences already hold a logged-in user, including each refusal the server can give.
 */
package com.lordelor.mainmatka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;

public class LandingTest extends AppTest {

    private DisplayActivity launch() throws Exception {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // The launcher class is resolved from the intent, and asSubclass fails the test if it is
        // not a DisplayActivity.
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        return (DisplayActivity) Robolectric.buildActivity(launcher.asSubclass(DisplayActivity.class), intent).setup().get();
    }

    private static String settings(String key) {
        // Settings live in the default shared preferences, separate from the Matka login file.
        return PreferenceManager.getDefaultSharedPreferences(context()).getString(key, null);
    }

    @Test
    public void opensWithDateAndFetchesSettings() throws Exception {
        DisplayActivity display = launch();
        assertShowsToday(display.date);
        waitFor(() -> settings("linktree") != null);
        assertEquals("https://telegram.example/mainmatka", settings("telegram"));
        assertEquals("9000000001", settings("whatsapp"));
        assertEquals(View.GONE, display.banner_placeholder.getVisibility());
    }

    @Test
    public void linksOpenTheSettingsLinks() throws Exception {
        DisplayActivity display = launch();
        waitFor(() -> settings("how") != null);
        Object[][] links = {
                {display.facebook, "https://links.example/mainmatka"},
                {display.telegram, "https://telegram.example/mainmatka"},
                {display.youtube, "https://youtube.example/channel/one"},
                {display.youtube2, "https://youtube.example/channel/two"},
                {display.how, "https://youtube.example/watch/how-to-use"},
                {display.whatsapp, "https://api.whatsapp.com/send?phone=+919000000001&text="},
                {display.resultonline, "https://results.example/live"}};
        assertOpens(display, links);

        // checkActivities(true) makes starting an activity with no matching handler throw, so the
        // app's fallback toast can be checked.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        display.telegram.performClick();
        waitForToast("No application found to handle!");
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        DisplayActivity display = launch();
        display.signup.performClick();
        next(display, SignUpActivity.class);

        display.passing.performClick();
        // As on the home screen, the first passing tap only sets Settings.clicked.
        assertNull(shadowOf(display).getNextStartedActivity());
        assertTrue(Settings.clicked);
        display.passing.performClick();
        assertEquals("passing", next(display, DashboardActivity.class).game);
        display.follow2.performClick();
        assertEquals("follow2", next(display, DashboardActivity.class).game);

        display.login.performClick();
        next(display, LoginActivity.class);
        assertTrue(display.isFinishing());
    }

    private DisplayActivity autoLogin() throws Exception {
        loggedIn("ravi");
        return launch();
    }

    @Test
    public void autoLoginOpensTheHomeScreen() throws Exception {
        DisplayActivity display = autoLogin();
        waitForToast("Login successful...");
        next(display, GameActivity.class);
        assertTrue(display.isFinishing());
    }

    @Test
    public void autoLoginRefusals() throws Exception {
        autoLogin();
        waitForToast("Login successful...");

        // Each refusal changes one thing on the server or in the preferences, then launches a new
        // screen whose auto-login gets its own message.
        backend.setMembershipEnd("ravi", Instant.now().minusSeconds(60));
        launch();
        waitForToast("Membership expired...");

        // The direct login below produces a newer login answer than the one whose ticket is
        // stored, and the app reports this as too many logins.
        backend.setMembershipEnd("ravi", Instant.now().plusSeconds(60));
        get("http://server.example/api/login.php?user=ravi&pass=secret1");
        launch();
        waitForToast("Too many Login Detected, Login Expired...");

        // An unknown stored username falls through to the generic error.
        context().getSharedPreferences("Matka", Context.MODE_PRIVATE).edit().putString("username", "nobody").commit();
        launch();
        waitForToast("Unknown error occurred...");

        backend.stop();
        launch();
        waitForToast("No Internet Connection Or Server Down...");
    }
}
