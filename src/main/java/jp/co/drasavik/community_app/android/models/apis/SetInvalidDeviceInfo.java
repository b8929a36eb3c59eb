/*
 * Reports the stored push token as invalid to the push server endpoint that device registration
 * also posts to, on a background thread. The token and a seconds timestamp fill a JSON string
 * resource that is POSTed. A reply whose result field is OK counts as success and clears the
 * device-invalid flag in Prefs. Any other reply, an empty token or an exception leaves the result
 * false, and onPostExecute does nothing further with it.
 */
package jp.co.drasavik.community_app.android.models.apis;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.net.URL;

import jp.co.drasavik.community_app.android.R;
import jp.co.drasavik.community_app.android.models.Prefs.Prefs;

import org.json.JSONObject;

public class SetInvalidDeviceInfo extends AsyncTask<Context, Void, Boolean> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Context... params) {
        boolean isSuccess = false;
        try {
            OkHttpClient client = new OkHttpClient();
            Prefs prefs = new Prefs(params[0]);

            String deviceToken = prefs.getDeviceToken();

            // An empty token leaves nothing to invalidate, so no request is sent; a null token
            // throws and is caught, giving false.
            if(!deviceToken.equals("")) {
                // The last argument is whole seconds since the epoch, so a clock reading of
                // 1700000000999 ms yields 1700000000.
                String json = params[0].getString(R.string.set_invalid_deviceinfo_json, deviceToken, "1", "3", String.valueOf(System.currentTimeMillis() / 1000));

                Log.v("FCM", "invalid json = " + json);

                final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(JSON, json);

                URL url = new URL("https://push.app.example/rcsc/api");
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .addHeader("Content-Type", "application/json")
                        .build();

                Response response = client.newCall(request).execute();

                if (response.isSuccessful()) {
                    String resp = response.body().string();
                    JSONObject jsonObject = new JSONObject(resp);
                    // A missing result key throws inside getString and is caught as false; the
                    // invalid flag stays set unless the server answers OK.
                    if (jsonObject.getString("result") != null && jsonObject.getString("result").equals("OK")) {
                        Log.v("FCM", "invalid success");
                        isSuccess = true;
                        prefs.setDeviceIsInvalid(false);
                    }
                } else {
                    response.body().string().length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
