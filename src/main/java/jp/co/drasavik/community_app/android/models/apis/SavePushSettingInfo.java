/*
 * Sends the stored uid to a push-setting endpoint with a GET request and checks the JSON status
 * field of the reply. Only a status of 1 counts as success, and after it the push-setting-saved
 * flag in Prefs is set to false. onPostExecute only calls super, so this class does not pass the
 * boolean on to anything.
 */
package jp.co.drasavik.community_app.android.models.apis;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.net.URL;

import jp.co.drasavik.community_app.android.models.Prefs.Prefs;

import org.json.JSONObject;

public class SavePushSettingInfo extends AsyncTask<Context, Void, Boolean> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Context... params) {
        Prefs prefs = new Prefs(params[0]);
        // Starts true and is cleared on each failure path: a non-2xx reply, a status other than 1,
        // or any exception.
        boolean isSuccess = true;
        try {
            String urlFormat = "https://api.app.example/community_ap/noauth/api/com/push_setting.php?uid=%1$s&os_type=1&app_type=2";
            // A plus sign in a query string is read as a space, so it is sent as %2b; no other
            // character in the uid is escaped.
            String replaceUrl = String.format(urlFormat, prefs.getUid()).replace("+", "%2b");
            URL url = new URL(replaceUrl);

            Log.v("FCM", "replaceUrl = " + url);

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Response response = client.newCall(request).execute();
            if(response.isSuccessful()){
                String resp = response.body().string();
                JSONObject jsonObject = new JSONObject(resp);
                // getString throws when status is missing, and the outer catch turns that into
                // false.
                String status = jsonObject.getString("status");
                Log.v("FCM", "status = " + status);
                if(status != null && status.equals("1")){
                    Log.v("FCM", "Save PushSetting");
                    // a failure while storing the flag still counts as a successful save
                    try {
                        prefs.setPushSettingSaved(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    isSuccess = false;
                }
            }else{
                isSuccess = false;
            }
        }catch (Exception e){
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
