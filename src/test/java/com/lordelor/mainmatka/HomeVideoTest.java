/*
 * Tests the video panel on the home screen. The home helper logs in and waits until the player
 * exists and reports STATE_READY, so the media from the backend is loaded before any check runs.
 * The tests cover loading and the activity lifecycle, and hiding the panel when the list is empty,
 * the membership has lapsed or the server is gone. They also cover pausing on scroll-away, the
 * love toggle and fullscreen switching with rotation.
 */
package com.lordelor.mainmatka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.time.Instant;

/** On a phone's density, where the player's 825 pixels fit on the screen. */
@Config(qualifiers = "xxhdpi")
public class HomeVideoTest extends AppTest {

    /**
     * Kept so that tests can pause, destroy and rotate the same activity that home() built.
     */
    private ActivityController<GameActivity> controller;

    private GameActivity home() throws Exception {
        loggedIn("ravi");
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity home = controller.get();
        // The null check guards the state read while the player has not been created yet.
        waitFor(() -> home.player != null && home.player.getPlaybackState() == Player.STATE_READY);
        return home;
    }

    private static int iconOf(ImageView view) {
        // Compares icons by the resource id their drawable was created from, not by drawable
        // object.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loadsAndPreparesTheHomeVideo() throws Exception {
        GameActivity home = home();
        assertEquals("http://app-backend.example/media/clip.wav",
                home.player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertFalse(home.player.getPlayWhenReady());
        // After loading, videoPanel is gone and the player is shown. The progress bar is
        // INVISIBLE, so it still keeps its space in the layout.
        assertEquals(View.GONE, home.videoPanel.getVisibility());
        assertEquals(View.VISIBLE, home.playerView.getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.progress_bar).getVisibility());
        waitFor(() -> home.videoThumb.getDrawable() != null);

        home.player.setPlayWhenReady(true);
        // Pausing the activity must clear play-when-ready, and destroying it must release the
        // player, which leaves it in STATE_IDLE.
        controller.pause();
        assertFalse(home.player.getPlayWhenReady());
        controller.stop().destroy();
        assertEquals(Player.STATE_IDLE, home.player.getPlaybackState());
    }

    @Test
    public void hidesTheVideoWithoutVideosMembershipOrServer() throws Exception {
        loggedIn("ravi");
        // Three separate activities cover the three causes, and each must end with the whole video
        // container gone.
        backend.removeVideos();
        GameActivity empty = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> empty.videoContainer.getVisibility() == View.GONE);
        backend.setMembershipEnd("ravi", Instant.now().minusSeconds(1));
        GameActivity refused = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> refused.videoContainer.getVisibility() == View.GONE);
        backend.stop();
        GameActivity offline = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> offline.videoContainer.getVisibility() == View.GONE);
    }

    /** Scrolls and, as a drawn frame would, tells the scroll listeners. */
    private static void scroll(GameActivity home, int y) throws Exception {
        home.scroller.scrollTo(0, y);
        // dispatchOnScrollChanged is not public, so it is called by reflection, because no frame
        // is drawn in the test to trigger it.
        Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(home.scroller.getViewTreeObserver());
    }

    @Test
    public void scrollingAwayPausesAndScrollingBackResumes() throws Exception {
        GameActivity home = home();
        home.player.setPlayWhenReady(true);
        // Scrolling to 10000 pixels moves far past the video. Scrolling back to the container's
        // top brings it into view again.
        scroll(home, 10000);
        assertFalse(home.player.getPlayWhenReady());
        scroll(home, home.videoContainer.getTop());
        assertTrue(home.player.getPlayWhenReady());

        // a pause that the user made stays
        home.player.setPlayWhenReady(false);
        scroll(home, 10000);
        scroll(home, home.videoContainer.getTop());
        assertFalse(home.player.getPlayWhenReady());
    }

    @Test
    public void lovesTheVideo() throws Exception {
        GameActivity home = home();
        assertEquals(R.drawable.ic_heart_outline, iconOf(home.loveIcon));
        home.loveIcon.performClick();
        assertEquals(R.drawable.ic_heart_filled, iconOf(home.loveIcon));
        waitFor(() -> home.video.isLoved());
        // The server's own list, read with the activity's token, confirms that the love was stored
        // and not only shown by the icon.
        assertTrue(get("http://app-backend.example/api/listvids.php?v=1&token=" + home.token).contains("\"loved\":true"));

        backend.setMembershipEnd("ravi", Instant.now().minusSeconds(1));
        // With the membership lapsed, the icon flips at once, then reverts when the server
        // refuses, and loved stays true.
        home.loveIcon.performClick();
        assertEquals(R.drawable.ic_heart_outline, iconOf(home.loveIcon));
        waitFor(() -> iconOf(home.loveIcon) == R.drawable.ic_heart_filled);
        assertTrue(home.video.isLoved());

        backend.stop();
        // Without a server the click ends in an error toast, and the icon keeps its filled state.
        home.loveIcon.performClick();
        waitForToast("Error occurred!");
        assertEquals(R.drawable.ic_heart_filled, iconOf(home.loveIcon));
    }

    private static void rotate(ActivityController<GameActivity> controller, String orientation) {
        // Setting new qualifiers and then calling configurationChange simulates a device rotation
        // on the same activity.
        RuntimeEnvironment.setQualifiers(orientation);
        controller.configurationChange();
    }

    @Test
    public void fullScreenFollowsTheOrientation() throws Exception {
        GameActivity home = home();
        home.fullscreenButton.performClick();
        // The button only requests landscape; the layout changes are checked once the rotation has
        // actually been applied.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
        rotate(controller, "+land");
        Point display = new Point();
        home.getWindowManager().getDefaultDisplay().getSize(display);
        assertEquals(display.y, home.playerView.getLayoutParams().height);
        assertEquals(View.GONE, home.beforeVideo.getVisibility());
        assertEquals(View.GONE, home.afterVideo.getVisibility());
        assertEquals(R.drawable.ic_player_exit_fullscreen, iconOf(home.fullscreenButton));

        home.fullscreenButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());
        rotate(controller, "+port");
        assertEquals(825, home.playerView.getLayoutParams().height);
        assertEquals(View.VISIBLE, home.afterVideo.getVisibility());
        assertEquals(R.drawable.ic_player_fullscreen, iconOf(home.fullscreenButton));

        // the video's end restores the portrait layout too
        rotate(controller, "+land");
        home.player.setPlayWhenReady(true);
        // Playing the clip to its end while in landscape must restore the portrait layout without
        // a button press.
        waitFor(() -> home.player.getPlaybackState() == Player.STATE_ENDED);
        assertEquals(825, home.playerView.getLayoutParams().height);
        assertEquals(View.VISIBLE, home.beforeVideo.getVisibility());
    }
}
