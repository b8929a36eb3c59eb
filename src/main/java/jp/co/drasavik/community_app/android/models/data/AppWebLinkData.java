/*
 * Gson-mapped container for two lists of link entries read from the JSON arrays applink_list and
 * weblink_list. There are no setters, so deserialization is the only thing that fills the lists,
 * and a list stays null when its key is absent.
 */
package jp.co.drasavik.community_app.android.models.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppWebLinkData {
    @SerializedName("applink_list")
    private List<AppWebLinkInnerData> appLinkDataList;
    @SerializedName("weblink_list")
    private List<AppWebLinkInnerData> webLinkDataList;

    @Override
    public String toString() {
        return "AppWebLinkData{" +
                "appWebLinkDataList=" + appLinkDataList +
                ", webLinkDataList=" + webLinkDataList +
                '}';
    }

    public List<AppWebLinkInnerData> getAppLinkDataList() {
        return appLinkDataList;
    }

    public List<AppWebLinkInnerData> getWebLinkDataList() {
        return webLinkDataList;
    }
}
