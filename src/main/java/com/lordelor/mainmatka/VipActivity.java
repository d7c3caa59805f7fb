/*
 * Shows a server page in a WebView and covers the loading with a progress dialog driven by the
 * WebChromeClient's progress updates.
 */
package com.lordelor.mainmatka;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class VipActivity extends AppCompatActivity {

    WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        wv = findViewById(R.id.webview);
        wv.setWebChromeClient(new WebChromeClient(){
            private ProgressDialog mProgress;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog is created on the first progress update of a load and is dismissed
                // and cleared at 100, so the next page load opens a new one. Touches outside the
                // dialog do not cancel it.
                if(mProgress==null){
                    mProgress = new ProgressDialog(VipActivity.this);
                    mProgress.show();
                }

                mProgress.setMessage("Loading...");
                mProgress.setCanceledOnTouchOutside(false);
                if(newProgress == 100){
                    mProgress.dismiss();
                    mProgress = null;
                }
            }
        });
        wv.loadUrl("http://app-backend.example/api/vip.php");
    }
}
