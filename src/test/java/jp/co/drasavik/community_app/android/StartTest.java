/*
 * Starts Home once and checks its frame: the application class, a progress dialog while loading,
 * the logo in the action bar, the menu item and the analytics screen name.
 */
package jp.co.drasavik.community_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import jp.co.drasavik.community_app.android.activities.HomeActivity;
import jp.co.drasavik.community_app.android.util.AnalyticsApplication;

public class StartTest extends AppTestBase {

    @Test
    public void homeOpensWithActionBarProgressAndAnalytics() {
        HomeActivity activity = startHome().get();
        assertTrue(activity.getApplication() instanceof AnalyticsApplication);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog));
        ActionBar actionBar = activity.getSupportActionBar();
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_USE_LOGO) != 0);
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The menu item with id 0 has the title "メニュー" (menu).
        assertEquals("メニュー", menu.findItem(0).getTitle().toString());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.equals("setCurrentScreen Home_ja")));
        // The test ends only once loading() is false.
        waitFor(() -> !loading());
    }
}
