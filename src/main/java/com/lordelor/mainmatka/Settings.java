/*
 * Keeps the app's remote settings, which are social and contact links, video links and ad unit
 * ids, in the default shared preferences. fetchSettings downloads them with one GET, reads the
 * first object of the "result" array and writes thirteen strings under the same keys the getters
 * read. The getters never touch the network. Until a fetch has committed, each getter returns its
 * fallback, so a caller that reads right after starting a fetch sees what an earlier fetch stored.
 */
package com.lordelor.mainmatka;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings {
    static boolean clicked;
    Context mContext;
    SharedPreferences prefs;

    /**
     * Uses the app-wide default preferences, so every Settings instance, whatever context it was
     * built from, reads and writes the same store.
     */
    public Settings(Context context){
        this.mContext = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }


    public void fetchSettings(){
        // One queue a fetch, stopped once its answer or error has come.
        final RequestQueue queue = Volley.newRequestQueue(mContext);
        StringRequest request = new StringRequest(Request.Method.GET, "http://app-backend.example/api/contactsnew.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
                try {
                    // Every key is read before anything is written. A reply missing any one key,
                    // or a "result" array with no elements, throws JSONException here and leaves
                    // all stored values as they were.
                    JSONObject mainResult = new JSONObject(response);
                    JSONArray res = mainResult.getJSONArray("result");
                    JSONObject data = res.getJSONObject(0);

                    String face = data.getString("facebook");
                    String link = data.getString("linktree");
                    String insta = data.getString("insta");
                    String teleg = data.getString("telegram");
                    String result = data.getString("resultonline");

                    String phone = data.getString("phone");
                    String wa = data.getString("whatsapp");

                    String youtube = data.getString("youtube");
                    String youtube2 = data.getString("youtube2");
                    String youtube3 = data.getString("how");

                    String banner = data.getString("banner");
                    String fs = data.getString("fullscreen");
                    String reward = data.getString("reward");

                    // The writes go into one editor, so the thirteen values are saved together or
                    // not at all.
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("facebook", face);
                    edit.putString("linktree", link);
                    edit.putString("insta", insta);
                    edit.putString("telegram", teleg);

                    edit.putString("resultonline", result);

                    edit.putString("phone", phone);
                    edit.putString("whatsapp", wa);

                    edit.putString("youtube", youtube);
                    edit.putString("youtube2", youtube2);
                    edit.putString("how", youtube3);

                    edit.putString("banner", banner);
                    edit.putString("fullscreen", fs);
                    edit.putString("reward", reward);

                    // commit writes synchronously on the thread running this callback, which
                    // Volley delivers on the main thread, so the getters return the new values as
                    // soon as it returns.
                    edit.commit();
                }catch(JSONException ex){
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();

            }
        });

        queue.add(request);
    }

    /**
     * Each link and number getter falls back to a fixed default when no fetch has stored its key.
     */
    public String getInsta(){
        return prefs.getString("insta", "http://google.com");
    }
    public String getTelegram(){
        return prefs.getString("telegram", "http://google.com");
    }
    public String getFB(){
        return prefs.getString("facebook", "http://google.com");
    }
    public String getlink(){
        return prefs.getString("linktree", "http://google.com");
    }


    public String getResultonline(){
        return prefs.getString("resultonline", "http://google.com");
    }

    public String getWA(){
        return prefs.getString("whatsapp", "0000000000");
    }

    public String getPhone(){
        return prefs.getString("phone", "0000000000");
    }


    public String getYoutube(){
        return prefs.getString("youtube","http://youtube.com");
    }

    public String getYoutube2(){
        return prefs.getString("youtube2","http://youtube.com");
    }

    public String getYoutube3(){
        return prefs.getString("how","http://youtube.com");
    }
    /**
     * The ad id getters fall back to an empty string. SignUpActivity and VideoActivity pass the
     * result straight to the ad SDK as the unit id.
     */
    public String getBanner(){
        return prefs.getString("banner","");
    }

    public String getFS(){
        return prefs.getString("fullscreen","");
    }
    public String getreward(){
        return prefs.getString("reward","");
    }
}
