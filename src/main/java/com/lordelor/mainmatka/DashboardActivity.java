/*
 * Shows a server-built information page for one game in a WebView, picked by the "game" string in
 * the launching intent. onCreate maps that string to an action-bar title, stamps the current time
 * and loads the page with the game as a query parameter. The refresh button reloads the same page.
 * A banner ad is requested with the unit id from Settings and is inserted only after it loads.
 */
package com.lordelor.mainmatka;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DashboardActivity extends AppCompatActivity {

    WebView wv;
    String game=null;
    TextView date=null;
    LinearLayout banner_ad=null,banner_placeholder=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // The caller must supply the "game" extra, because a missing one leaves game null and the
        // equals calls below throw.
        game=getIntent().getStringExtra("game");

        // Values that match nothing fall through to "VIP Membership", while "vip" itself gets
        // "Membership". For example, "follow2" fails the first four tests and matches the fifth.
        getSupportActionBar().setTitle(game.equals("kalyan")?"Kalyan Game":
                game.equals("mumbai")?"Mumbai Game":
                        game.equals("rajdhani")?"Rajdhani Night Game":
                                game.equals("followank")?"Follow Ank":
                                        game.equals("follow2")?"Follow Ank Passing record":
                                                game.equals("vip")?"Membership":
                                                        game.equals("passing")?"Passing Record":
                                                                game.equals("contactus")?"Contact Us":
                                                "VIP Membership");

        wv=findViewById(R.id.webview);
        date=findViewById(R.id.date);
        // Clearing the cache, disk files included, makes each visit fetch the page afresh instead
        // of showing a stored copy.
        wv.clearCache(true);
        wv.setBackgroundColor(Color.TRANSPARENT);
        banner_ad=findViewById(R.id.banner_ad);
        banner_placeholder=findViewById(R.id.banner_placeholder);
        FloatingActionButton refresh=findViewById(R.id.fab);

        SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy hh:mm a");

        date.setText(sdf.format(new Date()));

        wv.setWebChromeClient(new WebChromeClient() {
            // Null between loads, so one dialog lives from the first progress callback of a load
            // until that load reports 100.
            private ProgressDialog mProgress;

            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (mProgress == null) {
                    mProgress = new ProgressDialog(DashboardActivity.this);
                    mProgress.show();
                }
                mProgress.setMessage("Loading...");
                mProgress.setCanceledOnTouchOutside(false);
                // Nulling after dismiss lets the next load, such as a refresh, create and show a
                // new dialog.
                if (progress == 100) {
                    mProgress.dismiss();
                    mProgress=null;
                }
            }
        });
        wv.loadUrl("http://server.example/api/informationnew.php?game="+game);

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wv.reload();
            }
        });


        final Settings settings=new Settings(DashboardActivity.this);
        settings.fetchSettings();

        final AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        // The unit id is read straight after fetchSettings, so it is whatever Settings holds at
        // that point.
        adView.setAdUnitId(settings.getBanner());
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
                // Clearing first keeps a single ad view in the container if this callback runs
                // again. The placeholder stays hidden until an ad actually arrives.
                banner_ad.removeAllViews();
                banner_ad.addView(adView);
                banner_placeholder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });

    }
}
