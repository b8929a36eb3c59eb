/*
 * Picks a municipality from the home screen's sixteen-item dialog and checks the preferences and
 * screen that follow. chooseMunicipality expects the home screen to restart itself, then launches
 * a new instance for the checks.
 */
package jp.co.drasavik.community_app.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import jp.co.drasavik.community_app.android.activities.HomeActivity;
import jp.co.drasavik.community_app.android.util.Municipality;

public class MunicipalityTest extends AppTestBase {

    private HomeActivity chooseMunicipality(int item) {
        HomeActivity activity = launchHome();
        activity.findViewById(R.id.button_local_government).performClick();
        assertEquals(16, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        choose(item);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        return launchHome();
    }

    @Test
    public void chosenMunicipalityIsLoaded() {
        HomeActivity activity = chooseMunicipality(1);
        // Item 1 stores menu number 1, warning code 2820800 (the group code 28208 followed by
        // "00"), group code and feed link together.
        assertEquals(Arrays.asList(1, "2820800", "28208", Municipality.AIOI.getRssUrl()), Arrays.asList(
                prefs.getCityMenuNumber(), prefs.getCityWarningCode(), prefs.getSelectCityGroupCode(), prefs.getGroupRssLink()));
        // Deleting location info must leave the chosen warning code in place.
        prefs.deleteLocationInfo();
        assertEquals("2820800", prefs.getCityWarningCode());
        assertEquals("相生市 の天気", text(activity, R.id.home_tv_whether));
        assertEquals("相生市 市政トピックス", text(activity, R.id.home_tv_topics_title));
        assertEquals("警報：大雨警報", text(activity, R.id.warning));
        assertEquals(2, rows(activity, R.id.oshirase_list).size());
        assertEquals("相生市 成人式のご案内 / Tue, 15 Dec 2026 14:00:00 +0900", rows(activity, R.id.view_list).get(1));
    }

    @Test
    public void kasaiHasItsWarningsAndNoTopics() {
        HomeActivity activity = chooseMunicipality(5);
        assertEquals("加西市 の天気", text(activity, R.id.home_tv_whether));
        assertEquals("警報：大雪警報,波浪警報", text(activity, R.id.warning));
        assertEquals(View.GONE, activity.findViewById(R.id.home_tv_topics_title).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rss_error_view).getVisibility());
    }

    @Test
    public void townsGetTheTownHeading() {
        assertEquals("稲美町 町政トピックス", text(chooseMunicipality(8), R.id.home_tv_topics_title));
    }
}
