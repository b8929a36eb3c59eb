package jp.co.drasavik.community_app.android.models.apis;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import jp.co.drasavik.community_app.android.models.data.SQLiteMasterData;
import jp.co.drasavik.community_app.android.models.data.WarningCode;

/**
 * Fetches the warnings now in force for one area code and names each from the local WarningCode
 * table. A code the table lacks is left out. Any failure yields null.
 */
public class RequestWarningInfo extends AsyncTask<Context, Void, ArrayList<WarningCode>> {

    private String mAreaCode;

    public RequestWarningInfo(String areaCode) {
        this.mAreaCode = areaCode;
    }

    @Override
    protected ArrayList<WarningCode> doInBackground(Context... params) {
        try {
            String url = "http://bc-weather.rcsc.co.jp/warning/warning_z.json?USERID=YOUR_USER_ID&CODE=" + mAreaCode;
            Request request = new Request.Builder().url(url).get().build();
            Response response = new OkHttpClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                return null;
            }
            JSONArray codes = new JSONObject(response.body().string()).getJSONArray("warning_list");
            // HomeActivity opened the master database before it started this request.
            SQLiteMasterData masterData = SQLiteMasterData.getInstance(null);
            ArrayList<WarningCode> result = new ArrayList<>();
            for (int i = 0; i < codes.length(); i++) {
                WarningCode warningCode = masterData.getWarningCode(codes.getString(i));
                if (warningCode.getType() != null) {
                    result.add(warningCode);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
