/*
 * Takes a username and password, checks their lengths locally and sends them to the server in a
 * GET through a Volley queue. The queue is created in onResume, which has always run by the time
 * the login button can be tapped. On a success reply the ticket and the encoded username go into
 * the "Matka" preferences, where DisplayActivity reads them for automatic login, and GameActivity
 * replaces this screen.
 */
package com.lordelor.mainmatka;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

public class LoginActivity extends AppCompatActivity {
    /**
     * Null until the first onResume, then reused across resumes and stopped in onDestroy.
     */
    private RequestQueue queue;
    EditText username = null, password = null;
    CustomTextView login = null;
    LinearLayout banner_ad = null, banner_placeholder = null;
    SharedPreferences prefs =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        prefs= getSharedPreferences("Matka",MODE_PRIVATE);

        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        login = findViewById(R.id.login);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLogin();
            }
        });

        banner_ad = findViewById(R.id.banner_ad);
        banner_placeholder = findViewById(R.id.banner_placeholder);

        final Settings settings=new Settings(LoginActivity.this);
        settings.fetchSettings();

        final AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(settings.getBanner());
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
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

    @Override
    public void onResume() {
        // Created once, before super.onResume, so coming back to this screen keeps the existing
        // queue.
        if (queue == null) queue = Volley.newRequestQueue(LoginActivity.this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) queue.stop();
    }

    private void doLogin() {
        String s_username = username.getText().toString();
        String s_password = password.getText().toString();

        boolean haserror = false;

        // The allowed length runs from 4 to 15 inclusive: "abc" (3) fails and "abcd" (4) passes.
        if (s_username.length() < 4 || s_username.length() > 15) {
            Helper.makeDialog(LoginActivity.this, "Error", "Username must be 4 to 15 characters long");
            haserror = true;
        }

        // Checked only when the username passed, so each tap shows at most one dialog.
        if (haserror == false && (s_password.length() < 4 || s_password.length() > 15)) {
            Helper.makeDialog(LoginActivity.this, "Error", "Password must be 4 to 15 characters long");
            haserror = true;
        }

        if (haserror) return;

        final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
        pd.setMessage("Logging in...");
        pd.setCancelable(false);
        pd.show();

        // The encoded form is both sent and saved: "a b" becomes "a%20b", which quickLogin later
        // puts into its URL unchanged.
        final String s_u = Uri.encode(s_username);
        StringRequest sr = new StringRequest(Request.Method.GET, "http://server.example/api/login.php?user=" + s_u + "&pass=" + Uri.encode(s_password), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                pd.dismiss();

                // Exact matches are tested before the contains check, so these replies never reach
                // the success branch.
                if (s.equals("invalid")) {
                    Toast.makeText(LoginActivity.this, "Invalid username supplied.", Toast.LENGTH_LONG).show();
                } else if (s.equals("incomplete")) {
                    Toast.makeText(LoginActivity.this, "Your Id Not Activated For Activation Take Membership Contact 9000000000", Toast.LENGTH_LONG).show();
                } else if (s.contains("success")) {
                    // The server replies "success--<ticket>".
                    String ticket = s.split("--")[1];
                    // For "success--x7" the split gives ["success", "x7"], so "x7" is saved as the
                    // ticket that quickLogin later sends in place of the password.
                    SharedPreferences.Editor e = prefs.edit();
                    e.putBoolean("is_logged",true);
                    e.putString("username",s_u);
                    e.putString("ticket",ticket);
                    // commit writes synchronously, so the login state is on disk before
                    // GameActivity starts.
                    e.commit();
                    Toast.makeText(LoginActivity.this, "Login successful.", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(LoginActivity.this, GameActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    // Any other reply, an empty body included, is reported as wrong credentials.
                    Toast.makeText(LoginActivity.this, "Wrong username or password.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The typed fields are left unchanged, so the user can tap login again.
                pd.dismiss();
                Toast.makeText(LoginActivity.this, "No Internet Connection Or Server Down!", Toast.LENGTH_LONG).show();
            }
        });

        // The listeners above receive the reply on the main thread.
        queue.add(sr);
    }
}
