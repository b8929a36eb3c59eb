/*
 * Gson target for a response whose "topic_list" JSON array becomes a list of
 * OshiraseOfYoursInnerData. getTopic_list returns that list as is, or null when the key was
 * absent.
 */
package jp.co.drasavik.community_app.android.models.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OshiraseOfYoursData {
    @SerializedName("topic_list")
    private List<OshiraseOfYoursInnerData> topicList;

    public List<OshiraseOfYoursInnerData> getTopic_list() {
        return topicList;
    }

    @Override
    public String toString() {
        return "OshiraseOfYoursData{" +
                "topic_list=" + topicList +
                '}';
    }
}
