package jp.co.drasavik.community_app.android.models.data;

/**
 * One row of the notice list: the topic id, its title and its publish time in epoch seconds.
 */
public class OshiraseOfYoursListViewData {

    private String mId;
    private String mTitle;
    private String mPubDate;

    public OshiraseOfYoursListViewData(String id, String title, String pubDate) {
        this.mId = id;
        this.mTitle = title;
        this.mPubDate = pubDate;
    }

    public String getmId() {
        return mId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmPubDate() {
        return mPubDate;
    }
}
