/*
 * Registration screen that collects a username, a password, the repeated password and a mobile
 * number, checks them locally, then sends them as query parameters of a GET and acts on the
 * plain-text reply. The request queue is made in onResume and stopped in onDestroy, and doRegister
 * adds its request to that queue. At creation the screen also starts a settings fetch and builds a
 * banner ad from the stored banner id, inserting the ad view only after it has loaded.
 */
package com.lordelor.mainmatka;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class SignUpActivity extends AppCompatActivity {

    CustomTextView register = null;
    EditText username = null;
    EditText password = null;
    EditText password2 = null;
    EditText mobile = null;

    LinearLayout banner_ad = null;
    LinearLayout banner_placeholder = null;

    private RequestQueue queue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        register = findViewById(R.id.register);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        password2 = findViewById(R.id.password2);
        mobile = findViewById(R.id.mobile);
        banner_ad = findViewById(R.id.banner_ad);
        banner_placeholder = findViewById(R.id.banner_placeholder);

        // The fetch is asynchronous, so getBanner below returns the value an earlier fetch stored,
        // not this fetch's answer.
        final Settings settings = new Settings(this);
        settings.fetchSettings();

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRegister();
            }
        });

        // The ad view is built in code and kept out of the layout until onAdLoaded, so a failed
        // load leaves the layout unchanged.
        final AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(settings.getBanner());
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // On a successful load, whatever banner_ad held is replaced by the ad view and the
                // placeholder is made visible.
                banner_ad.removeAllViews();
                banner_ad.addView(adView);
                banner_placeholder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdOpened() {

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
    public void onResume(){
        // Creates the queue only once, so returning to the screen reuses it. It is set here before
        // the screen takes input, and doRegister depends on that.
        if (queue == null) queue = Volley.newRequestQueue(this);
        super.onResume();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (queue != null) queue.stop();
    }

    /**
     * Empties every field. It is called only after a successful registration, just before moving
     * to login.
     */
    private void clearAll(){
        username.setText("");
        password.setText("");
        password2.setText("");
        mobile.setText("");
    }
    /**
     * Reads all four fields, then checks them in a fixed order and stops at the first failure, so
     * the user sees one error dialog at a time. For example, a 3-character username fails the
     * first check and the password rules are never looked at.
     */
    private void doRegister(){
        String user = username.getText().toString();
        String pass = password.getText().toString();
        String repeat = password2.getText().toString();
        String mb = mobile.getText().toString();

        boolean hasError = false;

        // Lengths count UTF-16 chars and the bounds are inclusive: 4 and 15 pass, while 3 and 16
        // fail.
        if(user.length() < 4 || user.length() > 15){
            hasError = true;
            Helper.makeDialog(this, "Error", "Username must be 4 to 15 characters long");
        }

        if(!hasError){
            if(pass.length() < 4 || pass.length() > 15){
                hasError = true;
                Helper.makeDialog(this, "Error", "Password must be 4 to 15 characters long");
            }
        }
        if(!hasError){
            if(repeat.length() < 4 || repeat.length() > 15){
                hasError = true;
                Helper.makeDialog(this, "Error", "Repeat password must be 4 to 15 characters long");
            }
        }
        if(!hasError){
            // Only the length is checked, so any ten characters pass, whether or not they are
            // digits.
            if(mb.length()!=10){
                hasError = true;
                Helper.makeDialog(this, "Error", "Invalid mobile length.");
            }
        }

        if(!hasError){
            // The match check runs last, after both passwords have each met the length rule.
            if(!repeat.equals(pass)){
                hasError = true;
                Helper.makeDialog(this, "Error", "Password doesnt match.");
            }
        }

        if(!hasError){
            //Start Signup
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Signing up...");
            pd.show();

            // Query values are encoded as typed
            StringRequest request= new StringRequest(Request.Method.GET, "http://app-backend.example/api/register.php?user=" + Uri.encode(user)+"&pass="+Uri.encode(pass)+"&mob="+Uri.encode(mb), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The dialog is dismissed before any reply is handled, so the form is usable
                    // again whatever the outcome.
                    pd.dismiss();
                    // The server answers with a bare keyword. Any reply other than the three known
                    // ones gets the generic error toast.
                    if(response.equals("invalid")){
                        Toast.makeText(SignUpActivity.this, "Invalid username supplied.",  Toast.LENGTH_LONG).show();
                    }else if(response.equals("taken")){
                        Toast.makeText(SignUpActivity.this, "This Username or mobile Not Avaliabe Please Choose Another Username or Mobile",   Toast.LENGTH_LONG).show();
                    }else if(response.equals("reg-okay")){
                        Toast.makeText(SignUpActivity.this, "Registration successful. Try logging in...",   Toast.LENGTH_LONG).show();
                        clearAll();
                        // After a success, the screen starts login and finishes itself, so
                        // pressing back from login does not return to the cleared form.
                        Intent in = new Intent(SignUpActivity.this, LoginActivity.class);
                        startActivity(in);
                        finish();
                    }else{
                        Toast.makeText(SignUpActivity.this, "An error occurred.",   Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures and server errors end here with the same toast, and the
                    // form keeps its input so the user can retry.
                    pd.dismiss();

                    Toast.makeText(SignUpActivity.this, "No Internet Connection Or Server Down",   Toast.LENGTH_LONG).show();
                }
            });
            queue.add(request);
        }


    }
}
