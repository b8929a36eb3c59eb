/*
 * Mutable holder for one news feed item's title, link and creation time, all kept as strings. Each
 * field stays null until its setter is called.
 */
package jp.co.drasavik.community_app.android.models.data;

/**
 * ニュースフィードのデータモデルクラス。
 */
public class RssData {

    // ニュースフィードタイトル
    private String mTitleOfRss;

    // リンク
    private String mLinkOfRss;

    // ニュース更新日時
    private String mTimeOfCreate;

    public String getmTitleOfRss() {
        return mTitleOfRss;
    }

    public void setmTitleOfRss(String mTitleOfRss) {
        this.mTitleOfRss = mTitleOfRss;
    }

    public String getmLinkOfRss() {
        return mLinkOfRss;
    }

    public void setmLinkOfRss(String mLinkOfRss) {
        this.mLinkOfRss = mLinkOfRss;
    }

    public String getmTimeOfCreate() {
        return mTimeOfCreate;
    }

    public void setmTimeOfCreate(String mTimeOfCreate) {
        this.mTimeOfCreate = mTimeOfCreate;
    }

    /**
     * Each value is wrapped in single quotes, so an unset field prints as 'null'.
     */
    @Override
    public String toString() {
        return "RssData{" +
                "mTitleOfRss='" + mTitleOfRss + '\'' +
                ", mLinkOfRss='" + mLinkOfRss + '\'' +
                ", mTimeOfCreate='" + mTimeOfCreate + '\'' +
                '}';
    }
}
