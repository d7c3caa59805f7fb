/*
 * Home screen: it first tries an automatic login from credentials saved in the "Matka"
 * preferences, then wires each button to an action. Most buttons open external links whose
 * addresses come from a Settings object. Login and sign-up open their own screens, and two buttons
 * open DashboardActivity with a game key. The quick login sends one GET through a Volley queue
 * held in a field and stopped in onDestroy, and on success it replaces this screen with
 * GameActivity. A banner ad is loaded as on the other screens.
 */
package com.lordelor.mainmatka;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DisplayActivity extends AppCompatActivity{

    CustomTextView date=null,login=null,signup=null,passing=null,resultonline=null,whatsapp=null,how=null,youtube=null,follow2,youtube2;
    LinearLayout banner_ad=null,banner_placeholder=null;
    CustomTextView facebook=null,telegram=null;
    /**
     * Created only by quickLogin and left null when no saved login exists, hence the null check in
     * onDestroy.
     */
    RequestQueue queue=null;

    /**
     * Same preference file that LoginActivity writes after a successful login.
     */
    SharedPreferences prefs=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display);

        // Shared by every click listener below, and each listener reads its link at click time,
        // not here.
        final Settings settings=new Settings(DisplayActivity.this);
        settings.fetchSettings();

        prefs = getSharedPreferences("Matka", MODE_PRIVATE);
        // LoginActivity sets is_logged, username and ticket together, and it stores the username
        // already URL-encoded.
        if(prefs.getBoolean("is_logged",false)) {
            String username = prefs.getString("username", "");
            String ticket = prefs.getString("ticket", "");
            // The request goes out when either value is non-empty, so a saved username with an
            // empty ticket still triggers it.
            if (!username.equals("") || !ticket.equals("")) {
                // Runs before the views are bound, and the reply arrives later on the main thread.
                // On success this screen finishes even though the layout below has already been
                // set up.
                quickLogin(username, ticket);
            }
        }

        date=findViewById(R.id.date);
        login=findViewById(R.id.login);
        signup=findViewById(R.id.signup);
        passing=findViewById(R.id.passing);
        how=findViewById(R.id.how);
        whatsapp=findViewById(R.id.whatsapp);
        facebook=findViewById(R.id.facebook);
        telegram=findViewById(R.id.telegram);
        resultonline=findViewById(R.id.resultonline);
        follow2 = findViewById(R.id.follow2);
        youtube=findViewById(R.id.youtube);
        youtube2 = findViewById(R.id.youtube2);
        banner_ad=findViewById(R.id.banner_ad);
        banner_placeholder=findViewById(R.id.banner_placeholder);

        SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        // Shows the moment the screen opened, on a 12-hour clock with an AM/PM marker, and is
        // never refreshed.
        date.setText(sdf.format(new Date()));

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startActivity throws when no installed app handles the URI, and the catch turns
                // that into a toast instead of a crash. Every link button below repeats this
                // pattern.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getlink()));
                try {
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(DisplayActivity.this, "No application found to handle!", Toast.LENGTH_LONG).show();
                }
            }
        });

        telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getTelegram()));
                try {
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(DisplayActivity.this, "No application found to handle!", Toast.LENGTH_LONG).show();
                }
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(DisplayActivity.this,LoginActivity.class);
                startActivity(i);
                // Unlike sign-up, finish drops this screen, so leaving the login screen does not
                // come back here.
                finish();
            }
        });

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(DisplayActivity.this,SignUpActivity.class);
                startActivity(i);
            }
        });

        passing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap only sets the shared flag; later taps open the page.
                if(!Settings.clicked) {
                    // The flag is read through the Settings class, so it is shared with follow2
                    // below: one first tap on either button unlocks both.
                    Settings.clicked=true;
                    return;
                }

                Intent intent=new Intent(DisplayActivity.this,DashboardActivity.class);
                // "passing" selects the Passing Record title and page in DashboardActivity.
                intent.putExtra("game","passing");
                startActivity(intent);
            }
        });

        follow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same shared gate as passing, so if passing was already tapped once, the first
                // tap here opens the page at once.
                if(!Settings.clicked) {
                    Settings.clicked=true;
                    return;
                }

                Intent intent=new Intent(DisplayActivity.this,DashboardActivity.class);
                // "follow2" maps to the "Follow Ank Passing record" title in DashboardActivity.
                intent.putExtra("game","follow2");
                startActivity(intent);
            }
        });

        youtube2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getYoutube2()));
                try {
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(DisplayActivity.this, "No application found to handle!", Toast.LENGTH_LONG).show();
                }
            }
        });

        youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getYoutube()));
                try {
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(DisplayActivity.this, "No application found to handle!", Toast.LENGTH_LONG).show();
                }
            }
        });

        how.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The how button uses the third video link, not a setting of its own.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getYoutube3()));
                try {
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(DisplayActivity.this, "No application found to handle!", Toast.LENGTH_LONG).show();
                }
            }
        });

        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number from getWA is appended after a fixed +91 prefix, so it is expected
                // without a country code, and the text parameter is left empty.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=+91"+settings.getWA()+"&text="));
                try {
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(DisplayActivity.this, "No application found to handle!", Toast.LENGTH_LONG).show();
                }
            }
        });

        resultonline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getResultonline()));
                try {
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(DisplayActivity.this, "No application found to handle!", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The ad view is attached to banner_ad only in onAdLoaded, so nothing shows when loading
        // fails, and the other callbacks do nothing.
        final AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(settings.getBanner());
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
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

    /**
     * Checks a saved username and ticket against the server without asking for the password. A
     * non-cancelable dialog covers the screen until either listener dismisses it. A reply of
     * "okay" opens GameActivity and closes this screen, while "expired" and "wrong" only show a
     * toast and leave the user here to log in by hand.
     */
    public void quickLogin(String username,String ticket){

        final ProgressDialog pd=new ProgressDialog(this);
        pd.setMessage("Logging in automatically...");
        pd.setCancelable(false);
        pd.show();

        // A new queue is made on each call, and the field keeps the latest one so onDestroy can
        // stop it.
        queue = Volley.newRequestQueue(DisplayActivity.this);

        // Username and ticket go into the URL as stored, with no encoding here. The username was
        // encoded when it was saved, so "ab cd" is already "ab%20cd".
        StringRequest sr=new StringRequest(Request.Method.GET, "http://server.example/api/quicklogin.php?user="+username+"&ticket="+ticket, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                pd.dismiss();

                // Exact string match, so a reply with surrounding whitespace or a newline falls
                // through to the unknown-error branch.
                if(s.equals("okay")){
                    Toast.makeText(DisplayActivity.this,"Login successful...",Toast.LENGTH_LONG).show();
                    Intent i=new Intent(DisplayActivity.this,GameActivity.class);
                    startActivity(i);
                    finish();
                }else if(s.equals("expired")){
                    // Nothing clears the saved credentials, so the same check repeats on the next
                    // launch.
                    Toast.makeText(DisplayActivity.this,"Membership expired...",Toast.LENGTH_LONG).show();
                }else if(s.equals("wrong")){
                    Toast.makeText(DisplayActivity.this,"Too many Login Detected, Login Expired...",Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(DisplayActivity.this,"Unknown error occurred...",Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley calls this on network failures and on error HTTP statuses, and the saved
                // login is kept for the next attempt.
                pd.dismiss();
                Toast.makeText(DisplayActivity.this,"No Internet Connection Or Server Down...",Toast.LENGTH_LONG).show();
            }
        });

        queue.add(sr);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Stopping the queue halts its worker threads once the activity is gone.
        if(queue!=null) queue.stop();
    }
}
