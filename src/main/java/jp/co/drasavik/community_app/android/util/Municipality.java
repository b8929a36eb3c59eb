/*
 * Enum of municipalities, each fixed at construction with a warning code, a group code and an RSS
 * feed URL, which the getters return unchanged. In every entry the seven-digit warning code is the
 * five-digit group code followed by "00".
 */
package jp.co.drasavik.community_app.android.util;

public enum Municipality {
    //兵庫県の市区町村RSSリスト。
    HIMEJI("2820100","28201","https://www.city.himeji.lg.jp/rss/rss.xml"),
    AIOI("2820800","28208", "https://www.city.aioi.lg.jp/rss/10/list6.xml"),
    KAKOGAWA("2821000","28210", "https://www.city.kakogawa.lg.jp/cgi-bin/feed.php?siteNew=1"),
    AKO("2821200","28212", "http://www.city.ako.lg.jp/chumoku/chumoku.xml"),
    TAKASAGO("2821600","28216", "http://www.city.takasago.hyogo.jp/rss.xml"),
    /**
     * KASAI and SHISO carry an empty URL, so getRssUrl returns "" for them, and callers must
     * handle that case.
     */
    KASAI("2822000","28220", ""),
    SHISO("2822700","28227", ""),
    TATSUNO("2822900","28229", "http://www.city.tatsuno.lg.jp/topics/topics.xml"),
    INAMI("2838100","28381", "https://www.town.hyogo-inami.lg.jp/rss/rss_topics.xml"),
    HARIMA("2838200","28382", "https://www.town.harima.lg.jp/hotnews/hotnews.xml"),
    ICHIKAWA("2844200","28442", "https://www.town.ichikawa.lg.jp/RSSFeed/topic"),
    FUKUSAKI("2844300","28443", "https://www.town.fukusaki.hyogo.jp/rss/rss_new.xml"),
    KAMIKAWA("2844600","28446", "http://www.town.kamikawa.hyogo.jp/rss/rss_new.xml"),
    TAISHI("2846400","28464", "http://www.town.hyogo-taishi.lg.jp/feed.xml?type=rss_2.0&new1=1"),
    KAMIGORI("2848100","28481", "http://www.town.kamigori.hyogo.jp/cms-sypher/rss/atom0.xml"),
    SAYO("2850100","28501", "http://www.town.sayo.lg.jp/cms-sypher/rss/rss0.xml");

    /**
     * All three fields are final, so each constant's codes and URL never change after the enum
     * loads.
     */
    private final String mWarningCode;
    private final String mGroupCode;
    private final String mRssUrl;

    Municipality(String warningCode, String groupCode, String rssUrl){

        this.mWarningCode = warningCode;
        this.mGroupCode = groupCode;
        this.mRssUrl = rssUrl;
    }

    public String getWarningCode(){
        return this.mWarningCode;
    }
    public String getGroupCode(){
        return this.mGroupCode;
    }
    public String getRssUrl(){
        return this.mRssUrl;
    }
}
