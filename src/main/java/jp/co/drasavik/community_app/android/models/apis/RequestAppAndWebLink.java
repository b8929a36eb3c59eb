package jp.co.drasavik.community_app.android.models.apis;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import jp.co.drasavik.community_app.android.models.Prefs.Prefs;
import jp.co.drasavik.community_app.android.models.data.AppWebLinkData;

/**
 * Fetches the app and web link lists of the chosen municipality and keeps their JSON in Prefs,
 * which the offline path reads. Any failure yields null and keeps the cached JSON.
 */
public class RequestAppAndWebLink extends AsyncTask<Void, Void, AppWebLinkData> {

    private Context mContext;

    public RequestAppAndWebLink(Context context) {
        this.mContext = context;
    }

    @Override
    protected AppWebLinkData doInBackground(Void... params) {
        try {
            Prefs prefs = new Prefs(mContext);
            String url = "https://api.app.example/community_ap/noauth/api/com/link_list.php?jisx401=" + prefs.getSelectCityGroupCode();
            Request request = new Request.Builder().url(url).get().build();
            Response response = new OkHttpClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                return null;
            }
            String json = response.body().string();
            AppWebLinkData appWebLinkData = new Gson().fromJson(json, AppWebLinkData.class);
            prefs.setAppAndWebLink(json);
            return appWebLinkData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
