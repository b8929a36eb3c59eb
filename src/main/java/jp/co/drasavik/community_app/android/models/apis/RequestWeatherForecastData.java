/*
 * Runs one GET on the URL passed as the first execute argument and copies nine fields of the JSON
 * object into a ForeCastData. The temperatures and telops are read as strings, and only
 * current_time as a number.
 */
package jp.co.drasavik.community_app.android.models.apis;

import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import jp.co.drasavik.community_app.android.models.data.ForeCastData;

/**
 * Fetches the forecast from the URL given to execute. A value the service has not announced comes
 * as -9000 or -9999. Any failure yields null.
 */
public class RequestWeatherForecastData extends AsyncTask<String, Void, ForeCastData> {

    @Override
    protected ForeCastData doInBackground(String... params) {
        try {
            // Only params[0] is read. Executing with no argument throws, and the catch turns that
            // into null like any other failure.
            Request request = new Request.Builder().url(params[0]).get().build();
            Response response = new OkHttpClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                return null;
            }
            JSONObject json = new JSONObject(response.body().string());
            // getString also accepts numbers, so a numeric -9999 arrives as the text "-9999"; any
            // check against those values must compare text.
            return new ForeCastData(json.getString("announced_time"), json.getString("announced_date"),
                    json.getString("today_max"), json.getString("today_min"),
                    json.getString("tomorrow_max"), json.getString("tomorrow_min"),
                    json.getString("today_telop"), json.getString("tomorrow_telop"),
                    json.getLong("current_time"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
