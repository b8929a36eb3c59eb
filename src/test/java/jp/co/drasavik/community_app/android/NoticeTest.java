/*
 * Checks the notice section of Home. Each row reads "title / publish time", and a tapped row opens
 * WebviewActivity at the topic page for the group code and its topic id. More than three notices
 * fold behind a toggle button, and an empty list hides the section.
 */
package jp.co.drasavik.community_app.android;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import java.util.Arrays;
import java.util.TimeZone;

import jp.co.drasavik.community_app.android.activities.HomeActivity;
import jp.co.drasavik.community_app.android.activities.WebviewActivity;

public class NoticeTest extends AppTestBase {

    /**
     * Format arguments go in order: the group code for jisx401, then the topic id for tid.
     */
    private static final String TOPIC = "https://portal.example/kakogawa_ap/noauth/api/proto/cms_topic_view.php?jisx401=%s&tid=%s";

    private void assertOpens(String groupCode, String topicId) {
        android.content.Intent intent = nextStarted();
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(String.format(TOPIC, groupCode, topicId), intent.getStringExtra("urlStr"));
    }

    @Test
    public void noticesAreListedAndOpen() {
        // Rows show publish times in the default zone, so setting UTC keeps "12月15日23時00分"
        // (December 15, 23:00) the same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        prefs.setSelectCityGroupCode("28208");
        HomeActivity activity = launchHome();
        assertEquals(Arrays.asList("相生市防災訓練のお知らせ / 12月15日23時00分", "水道管工事のお知らせ / 12月15日16時00分"),
                rows(activity, R.id.oshirase_list));
        // With only two notices there is nothing to fold, so the toggle button is GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.button_list).getVisibility());
        clickRow(activity, R.id.oshirase_list, 1);
        assertOpens("28208", "a02");
    }

    @Test
    public void moreThanThreeNoticesOpenAndClose() {
        HomeActivity activity = launchHome();
        // Five notices start folded at three rows under "すべて表示" (show all). One click shows all
        // five with "閉じる" (close), and a second click folds back to three.
        assertEquals(3, rows(activity, R.id.oshirase_list).size());
        assertEquals("すべて表示", text(activity, R.id.button_list_text));
        clickRow(activity, R.id.oshirase_list, 2);
        assertOpens("28201", "h03");

        // Each launch starts folded again, since a single click here already gives five rows.
        activity = launchHome();
        activity.findViewById(R.id.button_list).performClick();
        assertEquals(5, rows(activity, R.id.oshirase_list).size());
        assertEquals("閉じる", text(activity, R.id.button_list_text));
        clickRow(activity, R.id.oshirase_list, 4);
        assertOpens("28201", "h05");

        activity = launchHome();
        activity.findViewById(R.id.button_list).performClick();
        activity.findViewById(R.id.button_list).performClick();
        assertEquals(3, rows(activity, R.id.oshirase_list).size());
        assertEquals("すべて表示", text(activity, R.id.button_list_text));
        clickRow(activity, R.id.oshirase_list, 0);
        assertOpens("28201", "h01");
    }

    @Test
    public void noNoticesHideTheSection() {
        // Group 28210 has no notices, so the title, button and error view are all GONE; an empty
        // list is not shown as an error.
        prefs.setSelectCityGroupCode("28210");
        HomeActivity activity = launchHome();
        assertEquals(View.GONE, activity.findViewById(R.id.oshirase_title_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.oshirase_error_view).getVisibility());
    }
}
