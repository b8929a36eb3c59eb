/*
 * Checks the app and web link tiles on Home: their titles, how they fill the rows, and what a tap
 * starts for an installed app, an app that is not installed and a web page. It also checks that an
 * offline launch shows the tiles cached by an earlier online one.
 */
package jp.co.drasavik.community_app.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.drasavik.community_app.android.activities.HomeActivity;

public class TileTest extends AppTestBase {

    /**
     * Collects the title of each tile in order, to compare with an expected list.
     */
    private static List<String> titles(List<ViewGroup> tiles) {
        List<String> titles = new ArrayList<>();
        for (ViewGroup tile : tiles) {
            titles.add(title(tile));
        }
        return titles;
    }

    @Test
    public void linkTilesOpenAppsAndPages() {
        // Registers a launcher activity for this package so the app counts as installed. The first
        // app's package gets none, so tapping it opens its store page instead.
        ComponentName bousai = new ComponentName("jp.example.bousai", "jp.example.bousai.TopActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(bousai);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(bousai, launcher);

        HomeActivity activity = launchHome();
        List<ViewGroup> apps = tiles(activity, R.id.home_ll_app_link);
        assertEquals(Arrays.asList("ごみ分別", "防災アプリ", "みまもり"), titles(apps));
        // The three app tiles sit in one child row, and the four web tiles take two rows.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.home_ll_app_link)).getChildCount());
        assertEquals(Arrays.asList("市のホームページ", "図書館", "休日診療", "コミュニティバス"),
                titles(tiles(activity, R.id.home_ll_web_link)));
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.home_ll_web_link)).getChildCount());

        tap(apps.get(0));
        assertEquals("http://play.google.com/store/apps/details?id=jp.example.gomi", nextStarted().getDataString());
        tap(apps.get(1));
        assertEquals(bousai, nextStarted().getComponent());
        // A web tile starts ACTION_VIEW with the page URL as data.
        tap(tiles(activity, R.id.home_ll_web_link).get(1));
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.city.himeji.lg.jp/library/", web.getDataString());
    }

    @Test
    public void offlineTheCachedTilesShow() {
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be put back for the online launch.
        NetworkInfo online = connectivityManager.getActiveNetworkInfo();
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        // With no network and nothing cached yet, no app tiles appear.
        assertEquals(0, tiles(launchHome(), R.id.home_ll_app_link).size());
        shadowOf(connectivityManager).setActiveNetworkInfo(online);
        // This online launch stores the link-list JSON in Prefs, and the next offline launch
        // builds its tiles from that JSON.
        launchHome();
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        HomeActivity activity = launchHome();
        assertEquals(Arrays.asList("ごみ分別", "防災アプリ"), titles(tiles(activity, R.id.home_ll_app_link)));
        assertEquals(4, tiles(activity, R.id.home_ll_web_link).size());
    }
}
