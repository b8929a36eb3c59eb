/*
 * Gson target for one notice entry: an identifier, title, description and publish date-time, all
 * kept as strings and readable only through getters.
 */
package jp.co.drasavik.community_app.android.models.data;

import com.google.gson.annotations.SerializedName;

public class OshiraseOfYoursInnerData {

    //　おしらせtopicId
    @SerializedName("topic_id")
    private String topicId;

    //　おしらせ一覧のタイトル
    private String title;

    // おしらせ一覧へ表示するdescription
    private String description;

    // おしらせ一覧へ表示する日時
    private String pulishDateTime;

    public String getTopic_id() {
        return topicId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPulishDateTime() {
        return pulishDateTime;
    }

    @Override
    public String toString() {
        return "OshiraseOfYoursInnerData{" +
                "topic_id='" + topicId + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", pulishDateTime=" + pulishDateTime +
                '}';
    }
}
