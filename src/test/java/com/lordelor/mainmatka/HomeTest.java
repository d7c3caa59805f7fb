/*
 * Tests the logged-in home screen. Each test logs a member in, fetches the settings and waits
 * until the "insta" key is stored, so the link preferences are filled before GameActivity is
 * built. The tests check the greeting and date, the game tiles, the two-tap passing tile, the
 * links taken from settings, and logout.
 */
package com.lordelor.mainmatka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

    private GameActivity home() throws Exception {
        loggedIn("ravi kumar");
        new Settings(context()).fetchSettings();
        // The settings fetch finishes asynchronously, so the test waits for one of its keys to be
        // stored before building the activity.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(context()).contains("insta"));
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @Test
    public void greetsTheMemberWithTheDate() throws Exception {
        GameActivity home = home();
        assertEquals("Hello ravi kumar", home.greeting.getText().toString());
        assertShowsToday(home.date);
    }

    @Test
    public void gameTilesOpenTheirResultPages() throws Exception {
        GameActivity home = home();
        // Each tile must start DashboardActivity with its paired game name; the viparea tile maps
        // to "vvip".
        Object[][] tiles = {{home.kalyan, "kalyan"}, {home.mumbai, "mumbai"}, {home.rajdhani, "rajdhani"},
                {home.followank, "followank"}, {home.follow2, "follow2"}, {home.vip, "vip"}, {home.viparea, "vvip"}};
        for (Object[] tile : tiles) {
            ((View) tile[0]).performClick();
            assertEquals(tile[1], next(home, DashboardActivity.class).game);
        }
    }

    @Test
    public void passingOpensOnlyOnceTheFlagIsSet() throws Exception {
        GameActivity home = home();
        // The first tap only sets Settings.clicked and starts nothing. The second tap opens the
        // page.
        home.passing.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        home.passing.performClick();
        assertEquals("passing", next(home, DashboardActivity.class).game);

        // every third counted tap clears the flag again
        home.kalyan.performClick();
        home.kalyan.performClick();
        home.kalyan.performClick();
        // The count depends on GameActivity.num_count being reset to 0 before each test.
        assertFalse(Settings.clicked);
    }

    @Test
    public void linksOpenTheSettingsLinks() throws Exception {
        GameActivity home = home();
        Object[][] links = {
                {home.youtube, "https://youtube.example/channel/one"},
                {home.youtube2, "https://youtube.example/channel/two"},
                {home.facebook, "https://facebook.example/mainmatka"},
                {home.insta, "https://instagram.example/mainmatka"},
                {home.telegram, "https://telegram.example/mainmatka"},
                {home.whatsapp, "https://api.whatsapp.com/send?phone=+919000000001&text="},
                {home.resultonline, "https://results.example/live"}};
        assertOpens(home, links);
    }

    @Test
    public void logoutClearsTheLogin() throws Exception {
        GameActivity home = home();
        home.logout.performClick();
        // Logout empties the whole Matka preferences file, not just the logged-in flag.
        assertTrue(context().getSharedPreferences("Matka", Context.MODE_PRIVATE).getAll().isEmpty());
        next(home, DisplayActivity.class);
        assertTrue(home.isFinishing());
    }
}
