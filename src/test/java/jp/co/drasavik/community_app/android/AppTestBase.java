/*
 * Base for Robolectric tests of the app. Each test gets a started StubServers, the application and
 * its Prefs. Helpers drive the main looper, read and click shown dialogs, lists and HomeActivity's
 * link tiles, and switch the data directory named by the "stubs.data" system property. restoreData
 * puts the property back after every test, so data changed by setData lasts only one test.
 */
package jp.co.drasavik.community_app.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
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

    /**
     * Read once when the class loads, so it keeps the directory given to the JVM. restoreData
     * writes it back, and setData copies from it.
     */
    private static final String DATA = System.getProperty("stubs.data");

    protected Application app;
    protected Prefs prefs;
    /**
     * JUnit makes a new instance for each test, so a test copies the data at most once, however
     * many files it replaces.
     */
    private Path dataCopy;

    @Before
    public void startApp() throws Exception {
        StubServers.startOnce();
        app = RuntimeEnvironment.getApplication();
        prefs = new Prefs(app);
        // SQLiteMasterData keeps a static instance for the whole JVM. Setting the private field to
        // null through reflection keeps a test from seeing one built by an earlier test.
        Field instance = SQLiteMasterData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void restoreData() {
        System.setProperty("stubs.data", DATA);
    }

    /** Gives the stand-ins other data for this test: a copy of stubs/data with one file replaced. */
    protected void setData(String file, String json) throws IOException {
        if (dataCopy == null) {
            dataCopy = Files.createTempDirectory("stubs-data");
            // Files.walk yields each directory before its contents, so every target directory
            // exists before files are copied into it. The cast to Iterable lets the stream drive a
            // for loop.
            for (Path path : (Iterable<Path>) Files.walk(Paths.get(DATA))::iterator) {
                // Relativizing against the original root and resolving against the copy maps
                // DATA/a/b.json to copy/a/b.json.
                Path target = dataCopy.resolve(Paths.get(DATA).relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
        // file is relative to the data root; only that file of the copy is overwritten. A second
        // setData in the same test reuses the copy and keeps earlier replacements.
        Files.write(dataCopy.resolve(file), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubs.data", dataCopy.toString());
    }

    /** Sets the login state as a finished sign-in would. */
    protected void login(String accessToken, String uid) {
        prefs.setIsLogin(true);
        prefs.setAccessToken(accessToken);
        prefs.setUid(uid);
        prefs.setBleImei("352099001761481");
    }

    protected ActivityController<HomeActivity> startHome() {
        // setup drives the activity through create, start, postCreate, resume and visible, so the
        // screen is fully shown when this returns.
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /** Launches HomeActivity and waits until its loading has ended and the link tiles are drawn. */
    protected HomeActivity launchHome() {
        HomeActivity activity = startHome().get();
        // Loading is judged by a ProgressDialog being shown, so this waits until the activity has
        // dismissed it.
        waitFor(() -> !loading());
        View tiles = activity.findViewById(R.id.home_ll_app_link);
        // Offline, the tiles may never be drawn, so the network check ends the wait instead of
        // running the full 40 s.
        waitFor(() -> ((android.view.ViewGroup) tiles).getChildCount() > 0 || !activity.canUseNetwork(activity));
        return activity;
    }

    protected static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs stay in the shown list after they are dismissed, hence the isShowing check.
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds (at most 40 s), then lets queued work finish. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time. The loop polls every 50 ms, and the final 300 ms idle
        // lets results posted late still run before the test goes on.
        long end = System.currentTimeMillis() + 40_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(50);
        }
        idle(300);
    }

    protected static void idle(long millis) {
        // The first idle runs what is already queued, and the second runs what other threads
        // posted during the sleep. So even idle(0) drains the queue twice.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses an item of the latest single-choice dialog and presses OK. */
    protected static void choose(int item) {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // clickOnItem selects the item as a user tap would, and the positive button then confirms
        // the choice.
        shadowOf(dialog).clickOnItem(item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    protected static void pressOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    protected static String latestMessage() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so it is excluded here. If the latest dialog is a
        // progress dialog, null is returned even when an earlier message dialog exists.
        return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
    }

    protected Intent nextStarted() {
        // Each call removes the next started intent, so successive calls walk the started
        // activities in order and give null when none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The text of every row of a list, as its adapter draws it. */
    protected static List<String> rows(android.app.Activity activity, int listId) {
        AdapterView<?> list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        // A list without an adapter gives an empty result. Each row is inflated fresh with no
        // recycled view, and it must be a ViewGroup whose first two children are TextViews; they
        // are joined as "first / second".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.getChildAt(0)).getText() + " / " + ((TextView) row.getChildAt(1)).getText());
        }
        return rows;
    }

    protected static void clickRow(android.app.Activity activity, int listId, int position) {
        AdapterView<?> list = activity.findViewById(listId);
        // With a null view, the list's OnItemClickListener is called with the position used as
        // both position and id.
        list.performItemClick(null, position, position);
        idle(0);
    }

    /** The tiles of a link area, row by row; a filler has no title. */
    protected static List<ViewGroup> tiles(android.app.Activity activity, int areaId) {
        ViewGroup area = activity.findViewById(areaId);
        List<ViewGroup> tiles = new ArrayList<>();
        for (int r = 0; r < area.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) area.getChildAt(r);
            for (int t = 0; t < row.getChildCount(); t++) {
                // A tile with no children is a filler that pads a row, so it is skipped.
                if (((ViewGroup) row.getChildAt(t)).getChildCount() > 0) {
                    tiles.add((ViewGroup) row.getChildAt(t));
                }
            }
        }
        return tiles;
    }

    protected static String title(ViewGroup tile) {
        // The title is the tile's last child; the first child is the clickable part that tap
        // presses.
        return ((TextView) tile.getChildAt(tile.getChildCount() - 1)).getText().toString();
    }

    protected static void tap(ViewGroup tile) {
        tile.getChildAt(0).performClick();
        idle(0);
    }

    protected static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
