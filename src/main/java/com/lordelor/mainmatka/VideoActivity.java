/*
 * Lists videos from the server in a swipe-to-refresh RecyclerView and lets the user narrow the
 * list with a text filter. The intent extra videoType sets the mode in typeVid: 0 shows all
 * videos, 1 only featured ones, and 2 only loved ones. loadData fetches the full list with the
 * stored ticket and keeps the subset for that mode in videoList, which the adapter shows. doFilter
 * builds tempList from videoList and swaps the adapter's data set, while the mode links restart
 * the screen with another type. Tapping a video shows a loaded rewarded ad if one is ready, and
 * otherwise opens the player with a shared thumbnail transition.
 */
package com.lordelor.mainmatka;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lordelor.mainmatka.adapter.VideoAdapter;
import com.lordelor.mainmatka.container.DataContainer;
import com.lordelor.mainmatka.listener.VideoTapListener;
import com.lordelor.mainmatka.models.VideoViewModel;

import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends AppCompatActivity implements VideoTapListener {

    SwipeRefreshLayout swiper = null;
    RecyclerView recyclerView = null;
    /**
     * Holds the list for the current mode. The adapter is built on this list, and it is the source
     * doFilter searches.
     */
    ArrayList<VideoViewModel> videoList = new ArrayList<>();
    /**
     * Reused buffer for filter matches, cleared at the start of each non-empty filter.
     */
    ArrayList<VideoViewModel> tempList = new ArrayList<>();
    VideoAdapter adapter = null;
    RecyclerView.LayoutManager manager = null;
    Gson gson = null;
    String token = null;
    int typeVid = 0; // 0: all videos, 1: featured Videos, 2:Loved videos;
    /**
     * Set by the first loadData call. onResume reloads only once it is true.
     */
    boolean loaded = false;

    EditText filterBox = null;
    ImageView clearSearch = null;

    LinearLayout videoContainer = null;
    LinearLayout loadingContainer = null;
    LinearLayout emptyContainer = null;

    LinearLayout videoLinkers = null;
    TextView featuredVideoLink= null;
    TextView allVideoLink= null;

    private RewardedVideoAd mRewardedVideoAd;
    /** The screen's one request queue, stopped in onDestroy. */
    RequestQueue queue = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // The ticket comes from the "Matka" preferences file, which is a different store from the
        // default one Settings uses.
        SharedPreferences prefs = getSharedPreferences("Matka", MODE_PRIVATE);
        token = prefs.getString("ticket", "");

        getSupportActionBar().setTitle("ALL VIDEOS");
        // Without extras the screen stays in mode 0. Only mode 2 changes the title, so the
        // featured mode keeps the ALL VIDEOS title.
        if(getIntent().getExtras()!=null){
            typeVid = getIntent().getIntExtra("videoType", 0);
            if(typeVid==2){
                //Loved Videos;
                getSupportActionBar().setTitle("LOVED VIDEOS");
            }
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        gson  = new Gson();

        clearSearch = findViewById(R.id.clearSearch);
        videoLinkers = findViewById(R.id.videoLinkers);
        swiper = findViewById(R.id.swiper);
        filterBox = findViewById(R.id.filterBox);
        videoContainer = findViewById(R.id.videoContainer);
        loadingContainer = findViewById(R.id.videoLoading);
        emptyContainer = findViewById(R.id.videoEmpty);
        allVideoLink = findViewById(R.id.allVideoLink);
        featuredVideoLink = findViewById(R.id.featuredVideoLink);

        recyclerView = findViewById(R.id.recycler);
        // The adapter starts on videoList itself, so loadData's changes to that list appear after
        // notifyDataSetChanged without another set call.
        adapter = new VideoAdapter(this, videoList, this);
        manager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        swiper.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });

        // The link for the current mode is marked red, and the loved mode hides both links.
        if(typeVid==0){
            allVideoLink.setTextColor(Color.RED);
        }else if(typeVid==1){
            featuredVideoLink.setTextColor(Color.RED);
        }else{
            videoLinkers.setVisibility(View.GONE);
        }

        filterBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Lowercasing here matches doFilter, which lowercases titles and descriptions
                // before calling contains.
                String text = charSequence.toString().toLowerCase();
                doFilter(text);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterBox.setText("");
            }
        });

        allVideoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each mode link starts a fresh copy of this screen with the chosen type and
                // finishes this one, so switching modes does not pile up screens.
                Intent intent = new Intent(VideoActivity.this, VideoActivity.class);
                intent.putExtra("videoType", 0);
                startActivity(intent);
                finish();
            }
        });

        featuredVideoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VideoActivity.this, VideoActivity.class);
                intent.putExtra("videoType", 1);
                startActivity(intent);
                finish();
            }
        });

        // The queue must exist before loadData, which adds a request to it straight away.
        queue = Volley.newRequestQueue(this.getApplicationContext());
        loadData(true);

        final Settings settings = new Settings(this);
        // The rewarded ad is requested with the stored reward id. Every method of its listener is
        // empty, so the ad only has an effect through OnVideoTap and showRewardedAd.
        mRewardedVideoAd= MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.loadAd( settings.getreward(),
                new AdRequest.Builder().build());
        mRewardedVideoAd.setRewardedVideoAdListener(rewardedVideoAdListener);
    }

    /**
     * An empty word restores the full list. Otherwise each video whose title or description
     * contains the word is copied to tempList. For example, "goa" keeps a video titled "Goa Night"
     * because both sides are compared in lowercase, so the caller must pass lowercase text.
     */
    private void doFilter(String word){
        if(word.length() == 0){
            adapter.setDataSet(videoList);
            clearSearch.setVisibility(View.GONE);
        }else {
            tempList.clear();
            clearSearch.setVisibility(View.VISIBLE);

            for(int i = 0; i < videoList.size(); i++){
                if(videoList.get(i).getVideo().getTitle().toLowerCase().contains(word) || videoList.get(i).getVideo().getDescription().toLowerCase().contains(word)){
                    tempList.add(videoList.get(i));
                }
            }
            adapter.setDataSet(tempList);
        }
        // Both branches end here, because the adapter must redraw after its data set is swapped.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loadData call in onCreate sets loaded, so the first onResume after creation starts a
        // second load, and every later return to the screen refreshes the list.
        if(loaded){
            loadData(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.videomenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_loved:
                // The loved list opens on top without finishing this screen, so back returns here.
                Intent intent = new Intent(this, VideoActivity.class);
                intent.putExtra("videoType", 2);
                startActivity(intent);
                break;
        }

        return true;
    }

    /**
     * Shows the refresh spinner, posts the list request with the token as a query parameter, and
     * on reply refills videoList for the current mode. With clearData true, as every call here
     * passes, the list is replaced; with false, new entries would be appended.
     */
    private void loadData(final boolean clearData){
        if(!swiper.isRefreshing()){
            swiper.setRefreshing(true);
        }
        StringRequest request = new StringRequest(Request.Method.POST, getString(R.string.api_url) + "/listvids.php?token=" + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<VideoViewModel> videos = null;
                try {
                    // A reply Gson cannot parse as a list throws and leaves videos null, and a
                    // body of just null also gives null. Both cases take the else branch below.
                    videos = gson.fromJson(response, new TypeToken<List<VideoViewModel>>(){}.getType());
                } catch (JsonParseException e) {
                    // an error answer or page that is not a video list
                }
                if(videos != null){
                    if(clearData){
                        videoList.clear();
                    }

                    // Filtering happens here in the app: mode 1 keeps entries whose featured flag
                    // is 1, mode 2 keeps those marked loved, and any other mode keeps them all.
                    if(typeVid==1){
                        for(int i = 0; i < videos.size();i++){
                            if(videos.get(i).getVideo().getFeatured() == 1){
                                videoList.add(videos.get(i));
                            }
                        }
                    }else if(typeVid==2){
                        for(int i = 0; i < videos.size();i++){
                            if(videos.get(i).isLoved()){
                                videoList.add(videos.get(i));
                            }
                        }
                    }else{
                        videoList.addAll(videos);
                    }



                    adapter.notifyDataSetChanged();
                    //every videos list is loaded
                    //Hide swiper state
                    swiper.setRefreshing(false);
                    //Hide loading view
                    loadingContainer.setVisibility(View.GONE);

                    // An empty result after filtering, such as mode 1 with no featured videos,
                    // shows the empty view without a toast.
                    if(videoList.size() > 0){
                        //Show video container
                        videoContainer.setVisibility(View.VISIBLE);
                        //Hide Empty Container
                        emptyContainer.setVisibility(View.GONE);
                        //Hide loading view
                        loadingContainer.setVisibility(View.GONE);
                    }else{
                        //Hide video container;
                        videoContainer.setVisibility(View.GONE);
                        //Show empty view
                        emptyContainer.setVisibility(View.VISIBLE);
                        //hide loading view;
                        loadingContainer.setVisibility(View.GONE);
                    }
                }else{
                    // Parse failures and network errors end the same way: the spinner stops, the
                    // empty view shows and a short toast appears. videoList keeps its earlier
                    // content but is hidden.
                    swiper.setRefreshing(false);
                    videoContainer.setVisibility(View.GONE);
                    emptyContainer.setVisibility(View.VISIBLE);
                    loadingContainer.setVisibility(View.GONE);
                    Toast.makeText(VideoActivity.this, "Can not load videos.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swiper.setRefreshing(false);
                videoContainer.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
                Toast.makeText(VideoActivity.this, "Can not load videos.", Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);

        loaded = true;
    }


    //REWARDED VIDEO
    public void showRewardedAd(View view) {
        // Does nothing unless an ad has finished loading.
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
             mRewardedVideoAd.show();
        }
    }

    /**
     * Every callback is empty, so closing or completing the ad neither loads a new ad nor grants
     * anything in this class.
     */
    RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener(){
        @Override
        public void onRewardedVideoAdLoaded() {

        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdClosed() {

        }

        @Override
        public void onRewarded(RewardItem rewardItem) {

        }

        @Override
        public void onRewardedVideoAdLeftApplication() {

        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {

        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    };



    @Override
    public void OnVideoTap(VideoViewModel model, VideoAdapter.VideoViewHolder holder) {
        // While a rewarded ad is loaded, a tap only shows the ad and the player does not open. The
        // video opens on a tap when no ad is ready.
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            Intent intent = new Intent(this, PlayerDetailActivity.class);
            // The model travels as a JSON string in the extra. The thumbnail Drawable cannot go
            // into an Intent, so it is passed through the static DataContainer.THUMBNAIL for the
            // player screen.
            intent.putExtra("videoData", gson.toJson(model));

            DataContainer.THUMBNAIL = holder.thumbnail.getDrawable();

            // Scene transitions need API 21. On those versions the thumbnail view is shared with
            // the player screen under its transition name, and below them the player opens without
            // the animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(this, holder.thumbnail, holder.thumbnail.getTransitionName());

                startActivity(intent, options.toBundle());
            } else {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue made in onCreate so its dispatchers process no further requests from
        // this screen.
        queue.stop();
    }



}
