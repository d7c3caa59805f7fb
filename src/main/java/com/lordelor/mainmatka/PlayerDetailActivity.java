/*
 * Shows one video's thumbnail, title and description, and plays its link with ExoPlayer. onCreate
 * decodes the video from the intent's JSON extra, fills the views, builds a media source over the
 * link and prepares a player that waits for the user to start it. The player field is shared with
 * the lifecycle methods: onPause holds playback and onDestroy releases it, so both rely on
 * onCreate having built it.
 */
package com.lordelor.mainmatka;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.lordelor.mainmatka.container.DataContainer;
import com.lordelor.mainmatka.models.VideoViewModel;

/**
 * Plays the video tapped in VideoActivity, which hands it on as "videoData" (Gson JSON) with its
 * row's thumbnail in DataContainer.THUMBNAIL.
 */
public class PlayerDetailActivity extends AppCompatActivity {

    PlayerView playerView = null;
    SimpleExoPlayer player = null;
    VideoViewModel video = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_detail);

        // The views below read the nested Video from this object, so the extra must decode to a
        // model that carries one.
        video = new Gson().fromJson(getIntent().getStringExtra("videoData"), VideoViewModel.class);

        ImageView videoThumb = findViewById(R.id.videoThumb);
        TextView title = findViewById(R.id.videoTitle);
        TextView description = findViewById(R.id.videoDescription);
        playerView = findViewById(R.id.exo_player_view);

        // The drawable comes from the static DataContainer.THUMBNAIL rather than from the model's
        // thumbnail URL, so nothing is downloaded again here.
        videoThumb.setImageDrawable(DataContainer.THUMBNAIL);
        title.setText(video.getVideo().getTitle());
        description.setText(video.getVideo().getDescription());

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "MyuserAgent"));
        // A progressive source reads the link as a single media file.
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(video.getVideo().getVideolink()));

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        player.prepare(videoSource);
        // The video does not start on its own. The user starts it from the player controls.
        player.setPlayWhenReady(false);
        playerView.setPlayer(player);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This only clears play-when-ready, so the prepared media and its position stay in place
        // for resuming.
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the player cannot be used again.
        player.release();
    }
}
