/*
 * Registers this device's push token with a push server on a background thread and hands the
 * outcome to a caller-supplied CallBack. doInBackground reads the uid and token from Prefs, fills
 * a JSON string resource with them and a seconds timestamp, and POSTs the result. Only a reply
 * whose result field is OK counts as success, and that also clears the token-changed flag.
 * onPostExecute then passes the boolean to CallBack on the main thread.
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

public class SaveDeviceInfo extends AsyncTask<Context, Void, Boolean> {
    /**
     * Must be non-null, because onPostExecute calls it without a check.
     */
    private CallBack callBack;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public SaveDeviceInfo(CallBack callBack){
        this.callBack = callBack;
    }
    @Override
    protected Boolean doInBackground(Context... params) {
        boolean isSuccess = false;
        try {
            OkHttpClient client = new OkHttpClient();
            Prefs prefs = new Prefs(params[0]);

            String uid = prefs.getUid();

            // An empty uid sends nothing and yields false; a null uid throws and is caught, which
            // also yields false.
            if(!uid.equals("")) {
                String json = params[0].getString(R.string.save_deviceinfo_json, uid, prefs.getDeviceToken(), "1", "2", String.valueOf(System.currentTimeMillis() / 1000));

                Log.v("FCM", "json = " + json);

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

                    // A missing result key makes getString throw, which the outer catch turns into
                    // false; any value other than OK also leaves false and keeps the token-changed
                    // flag set.
                    if (jsonObject.getString("result") != null && jsonObject.getString("result").equals("OK")) {
                        Log.v("FCM", "save success");
                        isSuccess = true;
                        prefs.setDeviceTokenIsChanged(false);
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
        callBack.callBack(result);
    }

    /**
     * The default method does nothing, so callers override only callBack.
     */
    public static class CallBack{
        public void callBack(boolean result){}
    }
}
