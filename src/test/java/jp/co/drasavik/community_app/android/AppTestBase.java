package jp.co.drasavik.community_app.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import jp.co.drasavik.community_app.android.activities.HomeActivity;
import jp.co.drasavik.community_app.android.models.Prefs.Prefs;
import jp.co.drasavik.community_app.android.models.data.SQLiteMasterData;
import stubs.StubServers;

/**
 * Starts the stand-ins and gives each test a fresh app: the master data singleton is cleared as a
 * new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected Prefs prefs;

    @Before
    public void startApp() throws Exception {
        StubServers.startOnce();
        app = RuntimeEnvironment.getApplication();
        prefs = new Prefs(app);
        Field instance = SQLiteMasterData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Sets the login state as a finished sign-in would. */
    protected void login(String accessToken, String uid) {
        prefs.setIsLogin(true);
        prefs.setAccessToken(accessToken);
        prefs.setUid(uid);
        prefs.setBleImei("352099001761481");
    }

    protected ActivityController<HomeActivity> startHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /** Launches HomeActivity and waits until its loading has ended and the link tiles are drawn. */
    protected HomeActivity launchHome() {
        HomeActivity activity = startHome().get();
        waitFor(() -> !loading());
        View tiles = activity.findViewById(R.id.home_ll_app_link);
        waitFor(() -> ((android.view.ViewGroup) tiles).getChildCount() > 0 || !activity.canUseNetwork(activity));
        return activity;
    }

    protected static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds (at most 40 s), then lets queued work finish. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(50);
        }
        idle(300);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
