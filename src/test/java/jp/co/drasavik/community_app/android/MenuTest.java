/*
 * Checks the side menu on the home screen. It opens from the options item and closes on a tap of
 * the toumei overlay. Each entry starts WebviewActivity with its page in the urlStr extra, which
 * open() returns. Entries differ by login state, and logging out clears the stored login flag and
 * access token.
 */
package jp.co.drasavik.community_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import jp.co.drasavik.community_app.android.activities.HomeActivity;
import jp.co.drasavik.community_app.android.activities.WebviewActivity;

public class MenuTest extends AppTestBase {

    private String open(HomeActivity activity, int item) {
        activity.findViewById(item).performClick();
        Intent intent = nextStarted();
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("urlStr");
    }

    @Test
    public void menuShowsAndOpensPages() {
        HomeActivity activity = launchHome();
        // A menu item with id 0 opens the side menu.
        activity.onOptionsItemSelected(new RoboMenuItem(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toumei).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_about_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.menu_logout).getVisibility());
        activity.findViewById(R.id.toumei).performClick();
        // Closing makes the menu INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.menu).getVisibility());

        // Compared exactly as the app builds it, with jisx401=99999 while logged out.
        assertEquals("https://portal.example/kakogawa_ap/noauth/contents/proto/static_html.php?skin=termsofservice&amp;?jisx401=99999",
                open(activity, R.id.menu_terms_of_service));
        // Opening a page finishes the home screen, so pressing back in WebviewActivity must start
        // HomeActivity again.
        assertTrue(activity.isFinishing());
        Robolectric.buildActivity(WebviewActivity.class, new Intent().putExtra("urlStr", "https://portal.example/")).setup().get().onBackPressed();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("https://portal.example/kakogawa_ap/auth/contents/", open(activity, R.id.menu_about_login));
    }

    @Test
    public void loggedInMenuOpensAccountPagesAndLogsOut() {
        login("tok-kakogawa-1", "u1001");
        HomeActivity activity = launchHome();
        assertEquals(View.GONE, activity.findViewById(R.id.menu_about_login).getVisibility());
        // jisx401 now carries the account's code, 28210.
        assertEquals("https://portal.example/kakogawa_ap/auth/api/proto/notification_setting_view.php?jisx401=28210",
                open(activity, R.id.menu_attribute_information));
        assertEquals("https://account.example/profile/input", open(activity, R.id.menu_application_setting));
        assertEquals("https://portal.example/kakogawa_ap/noauth/contents/common/logout.php", open(activity, R.id.menu_logout));
        // The logout tap clears the login flag and leaves an empty access token.
        assertFalse(prefs.getIsLogin());
        assertEquals("", prefs.getAccessToken());
    }
}
