/*
 * Reads the access token from the Prefs of the context passed to execute, calls the badge service
 * with it, and turns each entry of "badge_list" into a BadgeData of app code and flag. Callers
 * tell the cases apart by the result: an empty list means there is no token and null means
 * failure. The HTTP status of the answer is kept separately.
 */
package jp.co.drasavik.community_app.android.models.apis;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import jp.co.drasavik.community_app.android.models.Prefs.Prefs;
import jp.co.drasavik.community_app.android.models.data.BadgeData;

/**
 * Fetches the unread badges of the logged-in user. Without an access token nothing is asked and
 * the list is empty. A failure yields null; getStatusCode gives the HTTP status of the answer.
 */
public class RequestBadgeData extends AsyncTask<Context, Void, ArrayList<BadgeData>> {

    /**
     * Stays 0 when no answer arrived, as with no token or when the call itself throws, so 0 means
     * there was no HTTP answer.
     */
    private int mStatusCode;

    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    protected ArrayList<BadgeData> doInBackground(Context... params) {
        try {
            String accessToken = new Prefs(params[0]).getAccessToken();
            ArrayList<BadgeData> result = new ArrayList<>();
            if (accessToken.equals("")) {
                return result;
            }
            Request request = new Request.Builder().url("https://api.app.example/community_ap/auth/api/com/badge.php")
                    .addHeader("Authorization", "Bearer " + accessToken).get().build();
            Response response = new OkHttpClient().newCall(request).execute();
            // Recorded before the success check, so a caller can read a status such as 401 after a
            // null result.
            mStatusCode = response.code();
            if (!response.isSuccessful()) {
                return null;
            }
            JSONArray badges = new JSONObject(response.body().string()).getJSONArray("badge_list");
            for (int i = 0; i < badges.length(); i++) {
                JSONObject badge = badges.getJSONObject(i);
                // A missing key in any one entry throws, so a single malformed entry makes the
                // whole result null instead of skipping that entry.
                result.add(new BadgeData(badge.getString("app_code"), badge.getBoolean("is_badge")));
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
