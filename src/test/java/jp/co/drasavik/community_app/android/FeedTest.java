/*
 * Checks the topics feed on the home screen for several municipalities. Rows show each item as
 * "title / date", tapping a row starts a VIEW intent for the item's link, and a feed with no items
 * shows the error view. launchWithFeed stores the group code and feed link in preferences before
 * the activity launches so it picks them up.
 */
package jp.co.drasavik.community_app.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;

import jp.co.drasavik.community_app.android.activities.HomeActivity;
import jp.co.drasavik.community_app.android.util.Municipality;

public class FeedTest extends AppTestBase {

    private HomeActivity launchWithFeed(Municipality municipality) {
        prefs.setSelectCityGroupCode(municipality.getGroupCode());
        prefs.setGroupRssLink(municipality.getRssUrl());
        return launchHome();
    }

    /**
     * With no municipality chosen, the Himeji feed is shown; row index 1 is its second item.
     */
    @Test
    public void feedRowsOpenTheirLink() {
        HomeActivity activity = launchHome();
        assertEquals(Arrays.asList("姫路市 年末年始のごみ収集について / Wed, 16 Dec 2026 09:00:00 +0900",
                "姫路市 成人式のご案内 / Tue, 15 Dec 2026 14:00:00 +0900"), rows(activity, R.id.view_list));
        assertEquals(View.GONE, activity.findViewById(R.id.rss_error_view).getVisibility());
        clickRow(activity, R.id.view_list, 1);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.city.himeji.lg.jp/news/1002.html", intent.getDataString());
    }

    /**
     * Dates in these feeds appear in ISO 8601 form, e.g. 2026-12-15T14:00:00+09:00, and a plain
     * http link is opened as given.
     */
    @Test
    public void rss1AndAtomFeedsAreRead() {
        assertEquals("佐用町 成人式のご案内 / 2026-12-15T14:00:00+09:00",
                rows(launchWithFeed(Municipality.SAYO), R.id.view_list).get(1));
        HomeActivity activity = launchWithFeed(Municipality.KAMIGORI);
        assertEquals("上郡町 年末年始のごみ収集について / 2026-12-16T09:00:00+09:00", rows(activity, R.id.view_list).get(0));
        clickRow(activity, R.id.view_list, 0);
        assertEquals("http://www.town.kamigori.hyogo.jp/news/1001.html", nextStarted().getDataString());
    }

    /**
     * The HARIMA feed has no items, so the list stays empty.
     */
    @Test
    public void emptyFeedShowsTheErrorText() {
        HomeActivity activity = launchWithFeed(Municipality.HARIMA);
        assertEquals(0, rows(activity, R.id.view_list).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rss_error_view).getVisibility());
    }
}
