/*
 * Switches the content language through the home screen's language dialog and checks the stored
 * code, labels, warnings and link titles. chooseLanguage picks a dialog item and expects the home
 * screen to restart itself and finish the old instance. It then launches a new one, so the checks
 * see the chosen language.
 */
package jp.co.drasavik.community_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import jp.co.drasavik.community_app.android.activities.HomeActivity;

public class LanguageTest extends AppTestBase {

    /**
     * The dialog offers seven languages; item 1 gives "en" and item 2 "zh" in the tests below.
     */
    private HomeActivity chooseLanguage(int item) {
        HomeActivity activity = launchHome();
        activity.findViewById(R.id.button_language).performClick();
        assertEquals(7, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        choose(item);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return launchHome();
    }

    @Test
    public void englishIsChosenAndShown() {
        HomeActivity activity = chooseLanguage(1);
        assertEquals("en", prefs.getContentLanguage());
        assertEquals("Himeji City Weather", text(activity, R.id.home_tv_whether));
        assertEquals("Emergency warnings: Heavy Rain Emergency Warning\nWarnings: Heavy Rain Warning,Storm Warning",
                text(activity, R.id.warning));
        assertEquals("City Website", title(tiles(activity, R.id.home_ll_web_link).get(0)));
        // The analytics screen name carries the language code as a suffix, "Home_en".
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals("setCurrentScreen Home_en")));
    }

    @Test
    public void chineseTakesItsLinkTitlesAndWarningNames() {
        HomeActivity activity = chooseLanguage(2);
        assertEquals("zh", prefs.getContentLanguage());
        // Chinese keeps the same layout: emergency warnings, a newline, then comma-separated
        // warnings.
        assertEquals("特別警報：大雨特别警报\n警報：大雨警报,暴风警报", text(activity, R.id.warning));
        assertEquals("市政府网站", title(tiles(activity, R.id.home_ll_web_link).get(0)));
    }
}
