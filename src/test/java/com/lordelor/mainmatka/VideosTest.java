/*
 * Tests the video list screen, its filters and the player screen. Each test logs in, opens the
 * list from the home screen's all-videos button and waits until the swipe refresher stops, which
 * marks the load as finished. Rows are reached by measuring and laying out the RecyclerView by
 * hand, since nothing is drawn. A tapped row hands its video and thumbnail on to
 * PlayerDetailActivity.
 */
package com.lordelor.mainmatka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.lordelor.mainmatka.adapter.VideoAdapter;
import com.lordelor.mainmatka.container.DataContainer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;

public class VideosTest extends AppTest {

    private VideoActivity videos() throws Exception {
        loggedIn("ravi");
        GameActivity home = Robolectric.buildActivity(GameActivity.class).setup().get();
        home.allVideos.performClick();
        VideoActivity videos = next(home, VideoActivity.class);
        waitFor(() -> !videos.swiper.isRefreshing());
        return videos;
    }

    private static VideoAdapter.VideoViewHolder row(VideoActivity videos, int position) {
        // Without this 480 by 800 layout no view holders exist, and a row outside that area would
        // come back null.
        videos.recyclerView.measure(0, 0);
        videos.recyclerView.layout(0, 0, 480, 800);
        return (VideoAdapter.VideoViewHolder) videos.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private static String titles(VideoActivity videos) {
        StringBuilder titles = new StringBuilder();
        // Joins the visible titles, each followed by a semicolon, so three rows give three
        // semicolon-terminated names.
        for (int i = 0; i < videos.adapter.getItemCount(); i++) {
            titles.append(row(videos, i).title.getText()).append(';');
        }
        return titles.toString();
    }

    @Test
    public void listsTheVideos() throws Exception {
        VideoActivity videos = videos();
        assertEquals("ALL VIDEOS", videos.getSupportActionBar().getTitle());
        // The active filter link is shown in red.
        assertEquals(Color.RED, videos.allVideoLink.getCurrentTextColor());
        assertEquals(View.VISIBLE, videos.videoContainer.getVisibility());
        assertEquals("Kalyan Trick;Mumbai Open;Night Special;", titles(videos));
        VideoAdapter.VideoViewHolder row = row(videos, 1);
        // Row 1 is the second video; its labels prefix the server's date, view count and comment
        // count.
        assertEquals("Added on : 2026-12-05", row.videoAdded.getText().toString());
        assertEquals("Total views : 45", row.totalViews.getText().toString());
        assertEquals("Total comments : 0", row.totalComments.getText().toString());
        waitFor(() -> row(videos, 1).thumbnail.getDrawable() != null);

        videos.featuredVideoLink.performClick();
        // The featured link opens a new VideoActivity that lists only the featured subset, two of
        // the three videos.
        VideoActivity featured = next(videos, VideoActivity.class);
        waitFor(() -> !featured.swiper.isRefreshing());
        assertEquals("Kalyan Trick;Night Special;", titles(featured));

        // The action bar's home item finishes the screen.
        shadowOf(videos).clickMenuItem(android.R.id.home);
        assertTrue(videos.isFinishing());
    }

    @Test
    public void lovedVideosAndReloads() throws Exception {
        VideoActivity videos = videos();
        // The loved menu item starts another VideoActivity, which is driven through its controller
        // so it can be paused and resumed.
        shadowOf(videos).clickMenuItem(R.id.menu_loved);
        ActivityController<VideoActivity> loved = Robolectric.buildActivity(VideoActivity.class,
                shadowOf(videos).getNextStartedActivity()).setup();
        waitFor(() -> !loved.get().swiper.isRefreshing());
        assertEquals("LOVED VIDEOS", loved.get().getSupportActionBar().getTitle());
        assertEquals(View.GONE, loved.get().videoLinkers.getVisibility());
        assertEquals(View.VISIBLE, loved.get().emptyContainer.getVisibility());

        get("http://app-backend.example/api/lovevideo.php?vid=3&like=1&token=" + videos.token);
        // Pausing and then resuming makes the screen load its list again, which picks up the love
        // added directly on the server.
        loved.pause().resume();
        waitFor(() -> loved.get().adapter.getItemCount() == 1);
        assertEquals("Night Special;", titles(loved.get()));
        assertEquals(View.GONE, loved.get().emptyContainer.getVisibility());

        backend.setMembershipEnd("ravi", Instant.now().minusSeconds(1));
        loved.pause().resume();
        // A refused request and a stopped server show the same toast, and in both cases the
        // refresher must stop.
        waitForToast("Can not load videos.");
        assertEquals(View.VISIBLE, loved.get().emptyContainer.getVisibility());
        assertFalse(loved.get().swiper.isRefreshing());
        // Clearing the toast record is needed because the next expected text is the same as the
        // last one.
        ShadowToast.reset();
        backend.stop();
        loved.pause().resume();
        waitForToast("Can not load videos.");
        assertFalse(loved.get().swiper.isRefreshing());
    }

    @Test
    public void filtersByTitleOrDescription() throws Exception {
        VideoActivity videos = videos();
        // Filtering ignores case and also searches descriptions, since "opening" finds Mumbai Open
        // only through its description.
        videos.filterBox.setText("NIGHT");
        assertEquals("Night Special;", titles(videos));
        assertEquals(View.VISIBLE, videos.clearSearch.getVisibility());
        videos.filterBox.setText("opening");
        assertEquals("Mumbai Open;", titles(videos));
        videos.clearSearch.performClick();
        assertEquals("", videos.filterBox.getText().toString());
        assertEquals(3, videos.adapter.getItemCount());
        assertEquals(View.GONE, videos.clearSearch.getVisibility());
    }

    @Test
    public void tapOpensThePlayerScreen() throws Exception {
        VideoActivity videos = videos();
        waitFor(() -> row(videos, 2).thumbnail.getDrawable() != null);
        row(videos, 2).videoParent.performClick();
        // The tap stores the row's own drawable object in DataContainer.THUMBNAIL, and the player
        // screen then shows that same object.
        assertSame(row(videos, 2).thumbnail.getDrawable(), DataContainer.THUMBNAIL);

        ActivityController<PlayerDetailActivity> controller = Robolectric.buildActivity(PlayerDetailActivity.class,
                shadowOf(videos).getNextStartedActivity()).setup();
        PlayerDetailActivity player = controller.get();
        assertEquals("3", player.video.getVideo().getId());
        assertEquals("Night Special", ((TextView) player.findViewById(R.id.videoTitle)).getText().toString());
        assertEquals("Rajdhani night passing record",
                ((TextView) player.findViewById(R.id.videoDescription)).getText().toString());
        assertSame(DataContainer.THUMBNAIL, ((ImageView) player.findViewById(R.id.videoThumb)).getDrawable());
        assertEquals("http://app-backend.example/media/clip.wav",
                player.player.getCurrentMediaItem().playbackProperties.uri.toString());
        waitFor(() -> player.player.getPlaybackState() == Player.STATE_READY);

        // Playback starts only from the play control, since the player is prepared without
        // autoplay.
        player.playerView.findViewById(R.id.exo_play).performClick();
        assertTrue(player.player.getPlayWhenReady());
        controller.pause();
        assertFalse(player.player.getPlayWhenReady());
        controller.stop().destroy();
        assertEquals(Player.STATE_IDLE, player.player.getPlaybackState());
    }
}
