/*
 * Runs one authenticated GET off the main thread, with the access token stored in Prefs as a
 * bearer header, and returns the "jisx401" string of the JSON body.
 */
package jp.co.drasavik.community_app.android.models.apis;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import jp.co.drasavik.community_app.android.models.Prefs.Prefs;

/**
 * Fetches the group code of the municipality that the logged-in account belongs to. Any failure
 * yields null.
 */
public class RequestAttributeLoginUser extends AsyncTask<Void, Void, String> {

    private Context mContext;

    public RequestAttributeLoginUser(Context context) {
        this.mContext = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // The token is read when the task runs. With an empty token the header is just "Bearer
            // " and the request is still sent.
            Request request = new Request.Builder().url("https://api.app.example/community_ap/auth/api/com/attribute.php")
                    .addHeader("Authorization", "Bearer " + new Prefs(mContext).getAccessToken()).get().build();
            Response response = new OkHttpClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                return null;
            }
            // getString throws when the key is missing, and the catch turns that into null, the
            // same as a network failure.
            return new JSONObject(response.body().string()).getString("jisx401");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
