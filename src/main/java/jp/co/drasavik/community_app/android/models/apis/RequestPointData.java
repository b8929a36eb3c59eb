/*
 * Reads the access token from the Prefs of the context given to execute, requests the point
 * summary with it and builds one PointData from six fields of the JSON answer. Having no token and
 * a failed request both give null, so the result alone does not tell them apart.
 */
package jp.co.drasavik.community_app.android.models.apis;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import jp.co.drasavik.community_app.android.models.Prefs.Prefs;
import jp.co.drasavik.community_app.android.models.data.PointData;

/**
 * Fetches the points of the logged-in user. Without an access token, or on any failure, it yields
 * null.
 */
public class RequestPointData extends AsyncTask<Context, Void, PointData> {

    @Override
    protected PointData doInBackground(Context... params) {
        try {
            String accessToken = new Prefs(params[0]).getAccessToken();
            // An empty token skips the network entirely.
            if (accessToken.equals("")) {
                return null;
            }
            Request request = new Request.Builder().url("https://api.app.example/community_ap/auth/api/com/point.php")
                    .addHeader("Authorization", "Bearer " + accessToken).get().build();
            Response response = new OkHttpClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                return null;
            }
            JSONObject json = new JSONObject(response.body().string());
            // Any of the six keys missing, or an expires_in or point that is not a number, throws
            // and yields null.
            return new PointData(json.getString("access_token"), json.getLong("expires_in"), json.getInt("point"),
                    json.getInt("cumulative_point"), json.getString("expire"), json.getString("latest_date"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
