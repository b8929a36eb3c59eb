/*
 * Builds the topic list URL from the group code given to the constructor and the content language
 * in Prefs, then fetches it. Gson maps the JSON onto OshiraseOfYoursData, and each topic is copied
 * into a list row. The rows keep the order of topic_list in the answer.
 */
package jp.co.drasavik.community_app.android.models.apis;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

import jp.co.drasavik.community_app.android.models.Prefs.Prefs;
import jp.co.drasavik.community_app.android.models.data.OshiraseOfYoursData;
import jp.co.drasavik.community_app.android.models.data.OshiraseOfYoursInnerData;
import jp.co.drasavik.community_app.android.models.data.OshiraseOfYoursListViewData;

/**
 * Fetches the notices of one municipality (group code) in the content language. Each row keeps
 * the topic id, the title and the publish time in epoch seconds. Any failure yields null.
 */
public class RequestOshiraseOfYoursBasedOnGroupCode extends AsyncTask<Void, Void, List<OshiraseOfYoursListViewData>> {

    private String mGroupCode;
    private Context mContext;

    public RequestOshiraseOfYoursBasedOnGroupCode(String groupCode, Context context) {
        this.mGroupCode = groupCode;
        this.mContext = context;
    }

    @Override
    protected List<OshiraseOfYoursListViewData> doInBackground(Void... params) {
        try {
            // The language is read when the task runs, not when it is built, so a language change
            // in between is reflected.
            String url = "https://portal.example/kakogawa_ap/noauth/api/proto/cms_topic_list.php?jisx401=" + mGroupCode
                    + "&lang=" + new Prefs(mContext).getContentLanguage();
            Request request = new Request.Builder().url(url).get().build();
            Response response = new OkHttpClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                return null;
            }
            // A body Gson cannot parse throws here and ends in null. An exception anywhere in the
            // loop below does the same, so a caller never gets a partial list.
            OshiraseOfYoursData data = new Gson().fromJson(response.body().string(), OshiraseOfYoursData.class);
            List<OshiraseOfYoursListViewData> result = new ArrayList<>();
            for (OshiraseOfYoursInnerData topic : data.getTopic_list()) {
                // Only three fields of each topic are kept, and the publish time is passed on as
                // the string the getter returns.
                result.add(new OshiraseOfYoursListViewData(topic.getTopic_id(), topic.getTitle(), topic.getPulishDateTime()));
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
