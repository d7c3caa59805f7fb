/*
 * Shows a home screen of game rows and outside links and plays one featured video inline. onCreate
 * reads the saved token and username, wires every row, then asks the server for the video list;
 * the first entry feeds setupPlayer, which builds the ExoPlayer and hooks up the like and
 * full-screen controls. The activity is itself the player's listener, so playback states decide
 * when the thumbnail gives way to the player, when the spinner shows and when full screen ends.
 * Full-screen layout follows the device orientation through onConfigurationChanged. A scroll
 * listener pauses the video once under 40 percent of it is visible and resumes only a pause it
 * made. Most rows pass through an interstitial-ad gate whose timing rests on the static num_count
 * and Settings.clicked.
 */
package com.lordelor.mainmatka;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lordelor.mainmatka.models.VideoViewModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Registered as the player's event listener in initExoPlayer; of the player callbacks, only
 * onPlayerStateChanged and onPlayerError do any work.
 */
public class GameActivity extends AppCompatActivity implements Player.EventListener {
    /**
     * Clickable rows looked up in onCreate; each opens a dashboard key, an outside link, the video
     * list or logout.
     */
    LinearLayout kalyan = null;
    LinearLayout mumbai = null;
    LinearLayout rajdhani = null;

    LinearLayout vip=null;
    LinearLayout youtube=null;

    LinearLayout followank=null;
    LinearLayout youtube2=null;

    LinearLayout whatsapp=null;
    LinearLayout allVideos=null;
    LinearLayout facebook=null;

    LinearLayout viparea=null;
    LinearLayout insta=null;
    LinearLayout telegram=null;

    LinearLayout logout=null;
    LinearLayout passing=null;
    LinearLayout follow2=null;

    LinearLayout resultonline=null;

    LinearLayout beforeVideo = null;
    LinearLayout afterVideo = null;

    /**
     * True only while the scroll listener holds a pause it made itself; that listener clears it
     * when it resumes playback.
     */
    boolean wasplaying = false;
    CustomTextView greeting,date;
    SharedPreferences prefs=null;
    PlayerView playerView = null;
    /**
     * Set by doFullScreen and cleared by doNotFullScreen; the full-screen button reads it to
     * choose the orientation to request, and the player's touch listener re-applies full screen
     * while it is true.
     */
    boolean isFullScreen = false;
    ImageView fullscreenButton = null;
    FrameLayout loveButton = null;
    ImageView loveIcon = null;
    /**
     * Stays null until the home video loads, which is why the scroll listener, onPause and
     * onDestroy test it first.
     */
    SimpleExoPlayer player = null;

    FrameLayout videoContainer = null;
    ScrollView scroller = null;
    String videoURL = null;
    private InterstitialAd mInterstitialAd;
    /**
     * Static, so the click count is shared by every instance of this screen for as long as the
     * process lives; count cycles it through 0, 1 and 2.
     */
    public static int num_count = 0;

    private ProgressBar loader;
    /**
     * Thumbnail panel covering the player until onPlayerStateChanged first sees READY.
     */
    RelativeLayout videoPanel;
    ImageView videoThumb;

    Gson gson = new Gson();
    /** The screen's one request queue, stopped in onDestroy. */
    RequestQueue requestQueue = null;
    /**
     * Read from preferences under ticket (empty string when absent) and sent as a query parameter
     * on each server request made here.
     */
    String token = null;
    /**
     * First entry of the server's list; setupPlayer and doLike both read it, so neither may run
     * before loadHomeVideo has set it.
     */
    VideoViewModel video = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        prefs = getSharedPreferences("Matka", Context.MODE_PRIVATE);
        token=prefs.getString("ticket","");
        String username = prefs.getString("username", "Invalid_name");

        kalyan= findViewById(R.id.kalyan);
        mumbai= findViewById(R.id.mumbai);
        rajdhani= findViewById(R.id.rajdhani);

        vip= findViewById(R.id.vip);
        followank= findViewById(R.id.followank);
        youtube= findViewById(R.id.youtube);
        youtube2= findViewById(R.id.youtube2);
        whatsapp= findViewById(R.id.whatsapp);
        facebook= findViewById(R.id.facebook);
        insta= findViewById(R.id.insta);

        telegram= findViewById(R.id.telegram);
        viparea= findViewById(R.id.vipm);
        logout= findViewById(R.id.logout);
        passing= findViewById(R.id.passing);
        follow2= findViewById(R.id.follow2);
        resultonline= findViewById(R.id.resultonline);
        scroller = findViewById(R.id.scrollerView);

        beforeVideo = findViewById(R.id.beforeVideo);
        afterVideo = findViewById(R.id.afterVideo);
        allVideos = findViewById(R.id.allVideos);


        date=findViewById(R.id.date);
        // Formatted once at creation in the default locale, day-month-year with a 12-hour clock
        // and an AM/PM marker; it is not refreshed while the screen stays open.
        String formattedDate = new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(new Date());
        date.setText(formattedDate);
        // username will be Invalid_name if not found
        greeting= findViewById(R.id.textView3);
        // Encoded spaces in the stored name are turned back into spaces, so first%20last is shown
        // as Hello first last.
        greeting.setText("Hello " + username.replace("%20"," "));



        final Settings settings = new Settings(this);
        // The ad unit id comes from Settings.getFS; this is the first load, and onResume requests
        // another each time the screen returns.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(settings.getFS());
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        videoContainer = findViewById(R.id.videoContainer);
        videoPanel = findViewById(R.id.videoPanel);
        videoThumb = findViewById(R.id.videoThumb);
        playerView = findViewById(R.id.exo_player_view);


        // Every gated row follows one rule: count runs first, then if an ad is loaded and
        // Settings.clicked is false the ad is shown and the tap does nothing else, so the user
        // must tap again; otherwise the tap opens its target. Dashboard rows pass their key in the
        // game extra.
        kalyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count();
                if (mInterstitialAd.isLoaded() && !Settings.clicked) {
                    mInterstitialAd.show();
                    Settings.clicked = true;
                }
                else
                {

                    Intent intent = new Intent(GameActivity.this, DashboardActivity.class);
                    intent.putExtra("game", "kalyan");
                    startActivity(intent);
                }
            }
        });

        mumbai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count();
                if (mInterstitialAd.isLoaded() && !Settings.clicked) {
                    mInterstitialAd.show();
                    Settings.clicked = true;
                }
                else {
                    Intent intent = new Intent(GameActivity.this, DashboardActivity.class);
                    intent.putExtra("game", "mumbai");
                    startActivity(intent);
                }
            }
        });

        rajdhani.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count();
                if (mInterstitialAd.isLoaded() && !Settings.clicked) {
                    mInterstitialAd.show();
                    Settings.clicked = true;
                }
                else {

                    Intent intent = new Intent(GameActivity.this, DashboardActivity.class);
                    intent.putExtra("game", "rajdhani");
                    startActivity(intent);
                }
            }
        });


        followank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count();
                if (mInterstitialAd.isLoaded() && !Settings.clicked) {
                    mInterstitialAd.show();
                    Settings.clicked = true;
                }
                else {


                    Intent intent = new Intent(GameActivity.this, DashboardActivity.class);
                    intent.putExtra("game", "followank");
                    startActivity(intent);
                }
            }
        });

        follow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count();
                if (mInterstitialAd.isLoaded() && !Settings.clicked) {
                    mInterstitialAd.show();
                    Settings.clicked = true;
                }
                else {

                    Intent intent = new Intent(GameActivity.this, DashboardActivity.class);
                    intent.putExtra("game", "follow2");
                    startActivity(intent);
                }
            }
        });


        // Outside links open through ACTION_VIEW; startActivity throws when no installed app can
        // handle the URI, and the catch turns that into a toast instead of a crash.
        youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count();
                if (mInterstitialAd.isLoaded() && !Settings.clicked) {
                    mInterstitialAd.show();
                    Settings.clicked = true;
                }
                else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getYoutube()));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(GameActivity.this, "No application found to handle!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        youtube2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count();
                if (mInterstitialAd.isLoaded() && !Settings.clicked) {
                    mInterstitialAd.show();
                    Settings.clicked = true;
                }
                else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getYoutube2()));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(GameActivity.this, "No application found to handle!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count();
                if (mInterstitialAd.isLoaded() && !Settings.clicked) {
                    mInterstitialAd.show();
                    Settings.clicked = true;
                }
                else {

                    Intent intent = new Intent(GameActivity.this, DashboardActivity.class);
                    intent.putExtra("game", "vip");
                    startActivity(intent);
                }
            }
        });

        // This row sends the key vvip, while the vip row above sends vip.
        viparea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count();
                if (mInterstitialAd.isLoaded() && !Settings.clicked) {
                    mInterstitialAd.show();
                    Settings.clicked = true;
                }
                else {
                    Intent intent = new Intent(GameActivity.this, DashboardActivity.class);
                    intent.putExtra("game", "vvip");
                    startActivity(intent);
                }
            }
        });



        // Unlike the gated rows, this one calls neither count nor the ad: a tap made while
        // Settings.clicked is false only sets the flag, and DashboardActivity opens only on a tap
        // made while it is true.
        passing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!Settings.clicked) {

                    Settings.clicked = true;
                }
                else
                {
                    Intent intent = new Intent(GameActivity.this, DashboardActivity.class);
                    intent.putExtra("game", "passing");
                    startActivity(intent);
                }
            }
        });


        // No count and no ad gate; the link from Settings.getResultonline opens directly.
        resultonline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getResultonline()));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(GameActivity.this, "No application found to handle!", Toast.LENGTH_LONG).show();
                    }

            }
        });

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count();
                if (mInterstitialAd.isLoaded() && !Settings.clicked) {
                    mInterstitialAd.show();
                    Settings.clicked = true;
                }
                else {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getFB()));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(GameActivity.this, "No application found to handle!", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });

        insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count();
                if (mInterstitialAd.isLoaded() && !Settings.clicked) {
                    mInterstitialAd.show();
                    Settings.clicked = true;
                }
                else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getInsta()));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(GameActivity.this, "No application found to handle!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count();
                if (mInterstitialAd.isLoaded() && !Settings.clicked) {
                    mInterstitialAd.show();
                    Settings.clicked = true;
                }
                else {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getTelegram()));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(GameActivity.this, "No application found to handle!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count();
                if (mInterstitialAd.isLoaded() && !Settings.clicked) {
                    mInterstitialAd.show();
                    Settings.clicked = true;
                }
                else {
                    // The messaging link is built from the number Settings.getWA returns, with the
                    // +91 country code in front and an empty text parameter.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=+91" + settings.getWA() + "&text="));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(GameActivity.this, "No application found to handle!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                count();
                if (mInterstitialAd.isLoaded() && !Settings.clicked) {
                    mInterstitialAd.show();
                    Settings.clicked = true;
                }
                else
                {
                    // commit writes synchronously, so every key in the Matka preferences, the
                    // token included, is gone before the next screen starts; finish removes this
                    // screen from the back stack.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.clear();
                    editor.commit();

                    Intent intent = new Intent(GameActivity.this, DisplayActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        allVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Opens the video list with videoType 0; this row skips both count and the ad
                 // gate.
                 Intent intent = new Intent(GameActivity.this,VideoActivity.class);
                 intent.putExtra("videoType", 0);
                startActivity(intent);
            }
        });

        // Example: an 1080x825 player with 300 rows on screen gives 100*1080*300/(1080*825) = 36,
        // so running playback pauses. getVisiblePercent returns -1 when the view is not shown,
        // which also counts as under 40.
        scroller.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if(player != null) {
                    int visiblePercent = getVisiblePercent(playerView);
                    if (visiblePercent < 40) {
                        // Only playback that is actually running is paused, and wasplaying records
                        // that this listener paused it. A pause the user made is never resumed here.
                        if (player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY) {
                            player.setPlayWhenReady(false);
                            wasplaying = true;
                        }
                    } else if (wasplaying) {
                        // Resumes only once the player is READY; while it is buffering the flag
                        // stays set and a later scroll event tries again.
                        if (player.getPlaybackState() == Player.STATE_READY) {
                            player.setPlayWhenReady(true);
                            wasplaying = false;
                        }
                    }
                }
            }
        });


        // LOAD VIDEO
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // The request queue created just above must exist before this call, since loadHomeVideo
        // adds its request to it.
        loadHomeVideo();
    }

    /**
     * Changes the heart at once, then asks the server to record a like (1) or an unlike (0) for
     * the current video. A body containing done commits the new value to video.isLoved; any other
     * body, or a network error with a toast, restores the old icon. Until an answer arrives
     * isLoved keeps its old value, so a tap in the meantime sends the same target again.
     */
    private void doLike(boolean love) {

       int likeit = 0;
        if(love) {
            loveIcon.setImageResource(R.drawable.ic_heart_filled);
            likeit = 1;
        }
        else
        {
            loveIcon.setImageResource(R.drawable.ic_heart_outline);
            likeit = 0;
        }

        // Sent as a POST, yet every value, the token included, travels in the query string and the
        // body stays empty.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,getString(R.string.api_url)+"/lovevideo.php?vid="+video.getVideo().getId()+"&like="+likeit+"&token="+token,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Success is detected by substring, so any body that contains done counts
                        // as accepted.
                        if(!response.contains("done"))
                        {
                            if(love) {
                                loveIcon.setImageResource(R.drawable.ic_heart_outline);
                            }
                            else
                            {
                                loveIcon.setImageResource(R.drawable.ic_heart_filled);
                            }
                        }
                        else
                        {
                            if(love)
                                video.setLoved(true);
                            else
                                video.setLoved(false);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Toast.makeText(GameActivity.this,"Error occurred!",Toast.LENGTH_SHORT).show();
                if(love) {
                    loveIcon.setImageResource(R.drawable.ic_heart_outline);
                }
                else
                {
                    loveIcon.setImageResource(R.drawable.ic_heart_filled);
                }
            }

        });

        // add request queue
        requestQueue.add(stringRequest);
    }

    /**
     * Compares the on-screen part of the view's rectangle with its full width times height and
     * returns a whole percentage, cut down by the int cast; -1 means the view is not shown or is
     * clipped away entirely.
     */
    public static int getVisiblePercent(View v) {
        if (v.isShown()) {
            Rect r = new Rect();
            boolean isVisible = v.getGlobalVisibleRect(r);
            if (isVisible) {
                double sVisible = r.width() * r.height();
                double sTotal = v.getWidth() * v.getHeight();
                return (int) (100 * sVisible / sTotal);
            }
        }
        return -1;
    }

    /**
     * Asks listvids for the list with v=1 and the token. On a usable list it records the first
     * video, loads its thumbnail and builds the player; on an unusable body or an error the video
     * block is hidden, no player is built and player stays null.
     */
    private void loadHomeVideo()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,getString(R.string.api_url)+"/listvids.php?v=1&token="+token,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A screen that has already been destroyed takes no player.
                        if(isDestroyed()) return;

                        List<VideoViewModel> data = null;
                        try {
                            data = gson.fromJson(response,new TypeToken<List<VideoViewModel>>(){}.getType());
                        } catch (JsonParseException e) {
                            // an error answer or page that is not a video list
                        }

                        // Any body that is not a list with a video, such as "error", hides the
                        // whole video block, as does a network failure below.
                        if(data == null || data.isEmpty())
                        {
                            videoContainer.setVisibility(View.GONE);
                            return;
                        }

                        // Only the first entry is used; the rest of the list is ignored.
                        video =  data.get(0);

                        videoURL = video.getVideo().getVideolink();

                        // The player view becomes visible whether or not the thumbnail loads, so a
                        // failed image never keeps the player hidden.
                        Picasso.get().load(video.getVideo().getThumbnail()).into(videoThumb, new Callback() {
                            @Override
                            public void onSuccess() {
                                playerView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(Exception e) {
                                playerView.setVisibility(View.VISIBLE);
                            }
                        });

                        // setupPlayer depends on video and videoURL, both set just above.
                        setupPlayer();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                videoContainer.setVisibility(View.GONE);
            }

        });

        // add request queue
        requestQueue.add(stringRequest);
    }

    /**
     * Looks up the like and full-screen controls inside the player view's own layout, not the
     * activity's. The loader is fetched before initExoPlayer registers the listener, so
     * onPlayerStateChanged and onPlayerError find it set.
     */
    private void setupPlayer()
    {
        loader = findViewById(R.id.progress_bar);
        fullscreenButton = playerView.findViewById(R.id.exo_fullscreen_icon);
        loveIcon = playerView.findViewById(R.id.exo_love_icon);
        loveButton = playerView.findViewById(R.id.exo_love_button);
        if(video.isLoved())
        {
            loveIcon.setImageResource(R.drawable.ic_heart_filled);
        }
        else
        {
            loveIcon.setImageResource(R.drawable.ic_heart_outline);
        }

        // The tap asks for the opposite of the stored isLoved value rather than of the icon shown.
        loveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLike(!video.isLoved());
            }
        });

        // The video is read as one progressive file from videoURL; Util.getUserAgent builds the
        // user-agent from the given name and the app's details.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "MyuserAgent"));
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoURL));

        initExoPlayer(videoSource);

        // The button only requests an orientation; the layout switch itself happens in
        // onConfigurationChanged once the new orientation arrives.
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });

    }
    /**
     * Builds the player once, with an adaptive track selector, and reuses it on later calls.
     * prepare loads the source, and setPlayWhenReady(false) keeps it paused until the user presses
     * play.
     */
    private void initExoPlayer(MediaSource videoSource ) {

        if (player == null) {
            ExoTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

            DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);

            player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        }

        player.prepare(videoSource);
        player.setPlayWhenReady(false);
        // Registering this activity routes playback states to onPlayerStateChanged, which swaps
        // the thumbnail for the player once it is ready.
        player.addListener(this);
        playerView.setPlayer(player);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        // While in full screen, any touch on the player runs doFullScreen again, which restores
        // the full-screen flags after a gesture has cleared them; returning false lets the
        // player's own controls still get the touch.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(isFullScreen)
                {
                    doFullScreen();
                }
                return false;
            }
        });

    }

    /**
     * Sizes the player to the whole display, hides the blocks before and after it, removes the
     * scroller's padding and makes the scroller consume every touch, so the page cannot scroll
     * underneath the video.
     */
    private void doFullScreen()
    {
        fullscreenButton.setImageResource(R.drawable.ic_player_exit_fullscreen);

        // getSize reports the display size in pixels for the current orientation; called from
        // onConfigurationChanged, it already reflects the new rotation.
        Display display = getWindowManager().getDefaultDisplay();
        // Load the display size into a Point object:
        Point size = new Point();
        display.getSize(size);
        // Extract the width and height from the Point object:
        int width = size.x;
        int height = size.y;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerView.getLayoutParams();
        params.width = width;
        params.height = height;

        playerView.setLayoutParams(params);
        isFullScreen = true;

        beforeVideo.setVisibility(View.GONE);
        afterVideo.setVisibility(View.GONE);
        scroller.setPadding(0,0,0,0);

        scroller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // IMMERSIVE hides the status and navigation bars until the user swipes in from an edge;
        // the LAYOUT flags keep the content laid out as if the bars were absent.
        int flags =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_IMMERSIVE;


        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Reverses doFullScreen: the player returns to full width with a fixed height of 825 pixels,
     * the surrounding blocks and the scroller's 33, 100, 33, 33 pixel padding come back, and
     * scrolling works again.
     */
    private void doNotFullScreen()
    {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)  playerView.getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = 825;

        playerView.setLayoutParams(params);
        isFullScreen = false;

        fullscreenButton.setImageResource(R.drawable.ic_player_fullscreen);

        afterVideo.setVisibility(View.VISIBLE);
        beforeVideo.setVisibility(View.VISIBLE);

        scroller.setPadding(33,100,33,33);

        scroller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Only layout flags remain, with FULLSCREEN and HIDE_NAVIGATION dropped, so the bars show
        // again while the content keeps its layout; repeating a flag in the OR changes nothing.
        int flags =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE ;

        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Tracks taps for the ad gate. With num_count 0 and clicked false: tap 1 makes the count 1 and
     * shows a loaded ad, setting clicked; tap 2 makes it 2 and navigates; tap 3 resets the count
     * to 0 and clears clicked, so that same tap shows an ad if one is loaded.
     */
    private void count(){

        if (num_count < 2) {
            ++num_count;
        }
        else
        {
            num_count=0;
            Settings.clicked=false;
        }

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    /**
     * READY swaps the thumbnail panel for the player and keeps the screen on, and ENDED puts the
     * layout back to normal size. The spinner shows only while buffering and is hidden for every
     * other state.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // video was loaded
        if (playbackState == Player.STATE_READY) {
            videoPanel.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
            playerView.setKeepScreenOn(true);
        }

        // is video ended ?
        if (playbackState == Player.STATE_ENDED) {
            doNotFullScreen();
        }

        if(playbackState == Player.STATE_BUFFERING)
        {
            loader.setVisibility(View.VISIBLE);
        }
        else
        {
            loader.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

        // The spinner stays up until a later state other than BUFFERING reaches
        // onPlayerStateChanged.
        loader.setVisibility(View.VISIBLE);

        player.stop();
        player.setPlayWhenReady(true);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Lets the full-screen layout follow the orientation the activity is actually in;
        // orientation values other than landscape or portrait leave the layout unchanged.
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            doFullScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            doNotFullScreen();
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason)
    {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled)
    {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests a fresh interstitial each time the screen returns, so an ad that has been
        // shown, and is therefore no longer loaded, is replaced before the next gated tap.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // the player only exists once the home video has loaded
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing frees the player's decoders and other resources, and stopping the queue halts
        // its dispatch threads; the isDestroyed check in loadHomeVideo covers a response that
        // still arrives afterward.
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        requestQueue.stop();
    }
}
