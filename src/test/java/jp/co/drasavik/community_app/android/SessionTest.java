/*
 * Checks the messages Home shows while loading: expiry of the access token, a forecast that lacks
 * the city, and no message at all when logged out.
 */
package jp.co.drasavik.community_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.webkit.CookieManager;

import org.junit.Test;

import jp.co.drasavik.community_app.android.activities.WebviewActivity;

public class SessionTest extends AppTestBase {

    @Test
    public void expiredTokenLogsOutAndLeadsToLogin() {
        // After the expiry message, the login flag, access token and cookies are cleared. OK then
        // opens the login page in WebviewActivity.
        login("tok-expired-3", "u1003");
        CookieManager.getInstance().setCookie("https://portal.example", "session=abc");
        launchHome();
        assertEquals("ログインの有効期限が切れました。再度ログインしてください。", latestMessage());
        assertFalse(prefs.getIsLogin());
        assertEquals("", prefs.getAccessToken());
        assertNull(CookieManager.getInstance().getCookie("https://portal.example"));
        pressOk();
        Intent intent = nextStarted();
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://portal.example/kakogawa_ap/auth/contents/", intent.getStringExtra("urlStr"));
    }

    @Test
    public void missingForecastShowsTheConnectionError() throws Exception {
        // A forecast of "{}" has no entry for the area, so Home shows the connection error.
        setData("forecast.json", "{}");
        launchHome();
        assertEquals("通信エラーが発生しました。電波の良い所で再度お試しください。", latestMessage());
    }

    @Test
    public void loggedOutHomeShowsNoError() {
        // When no one is logged in, Home shows no message at all.
        launchHome();
        assertNull(latestMessage());
    }
}
