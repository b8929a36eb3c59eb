/*
 * Shared base for the app's activities. It wraps the base context before attach so that resources
 * resolve in the selected language. It also offers helpers for network checks, pixel conversion
 * and sign-out. logOut, deleteCookie and stopBeaconService are separate calls that a caller
 * combines.
 */
package jp.co.drasavik.community_app.android.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.drasavik.community_app.android.models.Prefs.Prefs;
import jp.co.drasavik.community_app.android.services.BeaconService;
import jp.co.drasavik.community_app.android.util.ContentLanguageSelecter;

/**
 * Base of the app's screens. Each screen is created in the language chosen in the language dialog.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * attachBaseContext runs before onCreate, so the language context must be set here for every
     * resource lookup of the activity to see it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContentLanguageSelecter.createSelectedLangContext(newBase));
    }

    public boolean canUseNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, so false is returned instead of
        // dereferencing it.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Screen width in pixels.
     */
    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int convertPxToDp(Context context, int px) {
        // Divides by density and truncates: with density 2.0, 301 px gives 150 dp.
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }

    public void deleteCookie() {
        CookieManager.getInstance().removeAllCookies(null);
        // flush writes the cleared cookie store to persistent storage, so the removal outlasts the
        // process.
        CookieManager.getInstance().flush();
    }

    /**
     * Clears the local login state that sign-in stored.
     */
    public void logOut() {
        Prefs prefs = new Prefs(getApplicationContext());
        prefs.setIsLogin(false);
        // The empty string is what RequestBadgeData and RequestPointData treat as having no access
        // token.
        prefs.setAccessToken("");
        prefs.setUid("");
        prefs.setBleImei("");
    }

    public void stopBeaconService() {
        BeaconService.stopServiceIfActive();
    }
}
