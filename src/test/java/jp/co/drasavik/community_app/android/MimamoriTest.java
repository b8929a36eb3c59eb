/*
 * Checks the mimamori switch, the last tile in the home screen's app-link row, whose alpha shows
 * its state: 0.7 off, 1.0 on. A tap asks for confirmation. With login and Bluetooth in place, OK
 * stores the flag and starts BeaconService, and switching it off stops the running instance.
 * Without Bluetooth or login, a message explains why and no service starts.
 */
package jp.co.drasavik.community_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;

import java.util.List;
import org.robolectric.Robolectric;

import jp.co.drasavik.community_app.android.services.BeaconService;

public class MimamoriTest extends AppTestBase {

    private ViewGroup mimamoriTile() {
        List<ViewGroup> tiles = tiles(launchHome(), R.id.home_ll_app_link);
        return tiles.get(tiles.size() - 1);
    }

    /**
     * Drains the started-service queue until BeaconService appears; intents read here are
     * consumed.
     */
    private boolean beaconServiceStarted() {
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent().getClassName().equals(BeaconService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void switchingMimamoriStartsAndStopsBeaconService() {
        login("tok-kakogawa-1", "u1001");
        // Login, location permission and Bluetooth are all set before the tile is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ViewGroup tile = mimamoriTile();
        assertEquals(0.7f, tile.getAlpha(), 0.01);

        tap(tile);
        assertEquals("みまもりをONにしますか？", latestMessage());
        pressOk();
        assertTrue(prefs.getMimamoriFlag());
        assertEquals(1.0f, tile.getAlpha(), 0.01);
        assertTrue(beaconServiceStarted());

        // Robolectric does not run the started service, so an instance is built and set as
        // activeService for the OFF path to find and stop.
        BeaconService running = Robolectric.buildService(BeaconService.class).get();
        BeaconService.activeService = running;
        tap(tile);
        assertEquals("みまもりをOFFにしますか？", latestMessage());
        pressOk();
        assertFalse(prefs.getMimamoriFlag());
        assertEquals(0.7f, tile.getAlpha(), 0.01);
        assertTrue(shadowOf(running).isStoppedBySelf());
    }

    @Test
    public void withBluetoothOffMimamoriStaysOff() {
        login("tok-kakogawa-1", "u1001");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tap(mimamoriTile());
        pressOk();
        assertEquals("みまもりを利用するにはBluetoothをONにしてください", latestMessage());
        assertFalse(prefs.getMimamoriFlag());
        assertFalse(beaconServiceStarted());
    }

    @Test
    public void loggedOutMimamoriAsksForLogin() {
        // Logged out, the tap shows the login message at once, with no OK pressed.
        tap(mimamoriTile());
        assertEquals("みまもりを利用するにはログインが必要です", latestMessage());
    }
}
