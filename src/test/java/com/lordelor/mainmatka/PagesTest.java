/*
 * Tests the web result pages. DashboardActivity takes its game from an intent extra, which picks
 * both the action bar title and the URL loaded in its WebView. VipActivity loads a fixed page.
 */
package com.lordelor.mainmatka;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PagesTest extends AppTest {

    private static DashboardActivity dashboard(String game) {
        Intent intent = new Intent(context(), DashboardActivity.class).putExtra("game", game);
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    @Test
    public void resultPageFollowsTheGame() {
        DashboardActivity page = dashboard("rajdhani");
        assertEquals("Rajdhani Night Game", page.getSupportActionBar().getTitle());
        assertEquals("http://server.example/api/informationnew.php?game=rajdhani", shadowOf(page.wv).getLastLoadedUrl());
        assertShowsToday(page.date);
        page.findViewById(R.id.fab).performClick();
        // The floating button reloads the WebView once.
        assertEquals(1, shadowOf(page.wv).getReloadInvocations());

        // The titles for passing and vvip are chosen per game and are not built from the extra's
        // text.
        assertEquals("Passing Record", dashboard("passing").getSupportActionBar().getTitle());
        assertEquals("VIP Membership", dashboard("vvip").getSupportActionBar().getTitle());
    }

    @Test
    public void vipPageLoadsTheMembershipPage() {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        assertEquals("http://app-backend.example/api/vip.php", shadowOf(vip.wv).getLastLoadedUrl());
    }
}
