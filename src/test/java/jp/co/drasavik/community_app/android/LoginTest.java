/*
 * Checks what logging in and an expired-token launch do on the home screen. A logged-in account
 * takes its municipality from the server response, and the language and municipality buttons are
 * hidden. An expired_token extra opens the login page in WebviewActivity, and the activity resets
 * the extra.
 */
package jp.co.drasavik.community_app.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.co.drasavik.community_app.android.activities.HomeActivity;
import jp.co.drasavik.community_app.android.activities.WebviewActivity;

public class LoginTest extends AppTestBase {

    @Test
    public void accountMunicipalityComesFromTheServer() {
        login("tok-aioi-2", "u1002");
        HomeActivity activity = launchHome();
        // The tok-aioi-2 account is expected to yield group code 28208 and menu number 1.
        assertEquals("28208", prefs.getSelectCityGroupCode());
        assertEquals(1, prefs.getCityMenuNumber());
        assertEquals("相生市 の天気", text(activity, R.id.home_tv_whether));
        assertEquals("警報：大雨警報", text(activity, R.id.warning));
        assertEquals(View.GONE, activity.findViewById(R.id.button_language).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_local_government).getVisibility());
    }

    @Test
    public void expiredTokenExtraOpensLoginWhenLoggedOut() {
        Intent intent = new Intent(app, HomeActivity.class).putExtra("expired_token", true);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        Intent next = nextStarted();
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://portal.example/kakogawa_ap/auth/contents/", next.getStringExtra("urlStr"));
        // With a default of true, this reads false only if the activity wrote false back into its
        // intent.
        assertEquals(false, activity.getIntent().getBooleanExtra("expired_token", true));
        // Lets background loading finish before the test ends.
        waitFor(() -> !loading());
    }
}
