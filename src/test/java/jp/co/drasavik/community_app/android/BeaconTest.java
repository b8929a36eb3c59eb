/*
 * Drives the beacon pipeline end to end against stub servers. A helper logs in, enables Bluetooth,
 * starts BeaconService and waits for its first datagram, then feeds synthetic beacon scan results
 * straight into the scan callback the service registered. Sends are spaced by a timestamp in the
 * "beacon" preferences, which endSendSpan resets so the next scan can trigger a send. The last two
 * tests call SocketClient and BleDetectionDataSendManager directly with a packet from
 * RequestDataGenerator, to check how checksum errors and receive timeouts are handled.
 */
package jp.co.drasavik.community_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.net.DatagramSocket;
import java.nio.ByteBuffer;

import jp.android.util.DateUtil;
import jp.co.drasavik.community_app.android.models.apis.SocketClient;
import jp.co.drasavik.community_app.android.models.data.BleDetectionDataSendManager;
import jp.co.drasavik.community_app.android.models.data.LocationInfo;
import jp.co.drasavik.community_app.android.models.data.LocationInfoManager;
import jp.co.drasavik.community_app.android.models.data.RequestDataGenerator;
import jp.co.drasavik.community_app.android.models.data.ResponseCode;
import jp.co.drasavik.community_app.android.models.data.SocketClientTimeoutQueue;
import jp.co.drasavik.community_app.android.models.data.SocketClientUserInterface;
import jp.co.drasavik.community_app.android.models.data.SocketConnectionResponse;
import jp.co.drasavik.community_app.android.services.BeaconService;
import stubs.StubServers;

public class BeaconTest extends AppTestBase {

    /**
     * Beacon UUIDs as 32 hex digits, which hex() turns into the 16 bytes the advertisement
     * carries.
     */
    private static final String ALSOK = "AF23EDEF61584ECBB4D9BEBF2EA4875A";
    private static final String DGLD = "36C48881B54F45B6BE13872B673289F8";
    /** The lower 7 bytes of the BLE IMEI that login() stores. */
    private static final String IMEI = "01403B6FECFEC9";

    /**
     * Kept so tests can send further start commands and destroy the service; scanner is the
     * callback the service registered, set by startBeaconService.
     */
    private ServiceController<BeaconService> service;
    private ScanCallback scanner;

    /**
     * Builds a 30-byte advertisement: 9 fixed header bytes, the 16-byte UUID, major and minor as
     * big-endian shorts, and one signed power byte, so 9 + 16 + 2 + 2 + 1 = 30 fills the buffer
     * exactly. Every result comes from the same device address with RSSI -60.
     */
    private static ScanResult iBeacon(String uuid, int major, int minor) {
        ByteBuffer record = ByteBuffer.allocate(30).put(new byte[]{2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15});
        // The short cast keeps the low 16 bits, so a major of 53801, above 32767, is still written
        // as the same two bytes.
        record.put(hex(uuid)).putShort((short) major).putShort((short) minor).put((byte) -59);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(record.array()), -60, 0);
    }

    /**
     * Parses two hex digits per byte, e.g. "4C" to 76 and "FF" to 255, which the cast turns into
     * -1; an odd trailing digit is dropped by the integer division.
     */
    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Starts BeaconService as Android would and waits until its first data has been answered. */
    private void startBeaconService() {
        // Login comes first because the service's first datagram carries the IMEI that login
        // stores.
        login("tok-kakogawa-1", "u1001");
        // Cleared before the service starts so the wait below sees only this start's first
        // datagram.
        System.clearProperty(StubServers.UDP_RECEIVED);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        service = Robolectric.buildService(BeaconService.class).create().startCommand(0, 1);
        waitFor(() -> StubServers.udpReceived().length == 1);
        // Read only after the first datagram has arrived, by which point the service has
        // registered its callback; scan() feeds results into it.
        scanner = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
    }

    /** Lets the next send go at once instead of a minute after the last one. */
    private void endSendSpan() {
        // commit writes synchronously, so the zero is already stored when the next scan is
        // handled.
        app.getSharedPreferences("beacon", Context.MODE_PRIVATE).edit().putLong("timestamp", 0).commit();
    }

    private void scan(ScanResult result) {
        scanner.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
    }

    /**
     * Twelve distinct beacons are scanned while the send span is still open, so nothing goes out.
     * After each reset one more scan flushes a batch: seven records, 2 * (10 + 7 * 38) = 552 hex
     * digits, then three, 248 digits, ten records in all. Minors 1 and 8 were already scanned
     * once.
     */
    @Test
    public void targetBeaconsAreSentInBatchesOfSeven() {
        new LocationInfoManager(app).storeLocation(new LocationInfo(34.815, 134.685, 10f));
        startBeaconService();
        String first = StubServers.udpReceived()[0];
        // 30 hex digits, a 15-byte packet.
        assertEquals(30, first.length());
        assertTrue(first.startsWith("2023" + IMEI));

        for (int minor = 1; minor <= 9; minor++) {
            scan(iBeacon(ALSOK, 22901, minor));
        }
        scan(iBeacon(DGLD, 53801, 5));
        scan(iBeacon(DGLD, 12345, 5));
        scan(iBeacon("00112233445566778899AABBCCDDEEFF", 22901, 5));
        idle(300);
        assertEquals(1, StubServers.udpReceived().length);
        // A second start command must not register a second scan callback.
        service.startCommand(0, 2);
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size());

        endSendSpan();
        scan(iBeacon(ALSOK, 22901, 1));
        waitFor(() -> StubServers.udpReceived().length == 2);
        String batch = StubServers.udpReceived()[1];
        assertTrue(batch.startsWith("FC01" + IMEI));
        assertEquals(2 * (10 + 7 * 38), batch.length());

        endSendSpan();
        scan(iBeacon(ALSOK, 22901, 8));
        waitFor(() -> StubServers.udpReceived().length == 3);
        assertEquals("EC01" + IMEI, StubServers.udpReceived()[2].substring(0, 18));
        assertEquals(2 * (10 + 3 * 38), StubServers.udpReceived()[2].length());
        service.destroy();
    }

    @Test
    public void beaconsSeenWithoutAValidLocationAreNotQueued() {
        // The stored location is stamped 301 before the current DateUtil timestamp, so the scan
        // after the span reset is expected to produce no datagram.
        new LocationInfoManager(app).storeLocation(new LocationInfo(34.815, 134.685, 10f, DateUtil.getTimestamp() - 301));
        startBeaconService();
        endSendSpan();
        scan(iBeacon(ALSOK, 22901, 1));
        idle(500);
        assertEquals(1, StubServers.udpReceived().length);
        service.destroy();
    }

    /** A SocketClient user with its own socket and timeout record. */
    private static final class User implements SocketClientUserInterface {
        /**
         * new DatagramSocket() binds a free local port, so each User has its own socket and its
         * own timeout record.
         */
        final DatagramSocket socket;
        final SocketClientTimeoutQueue timeouts = new SocketClientTimeoutQueue();

        User() throws Exception {
            socket = new DatagramSocket();
        }

        /**
         * Left empty because these tests read the response that send returns.
         */
        public void onPostExecute(SocketConnectionResponse response) {
        }

        public DatagramSocket getDatagramSocket() {
            return socket;
        }

        public SocketClientTimeoutQueue getClientSocketTimeoutQueue() {
            return timeouts;
        }
    }

    /**
     * Flipping the low bit of byte 14, the last of the 15-byte first packet, stops the checksum
     * from matching, and the stub answers CHECKSUM_ERROR. The manager allows a retry after each of
     * the first three failures and refuses after the fourth; a TIMEOUT response counts as success.
     */
    @Test
    public void badChecksumIsAnsweredAndRetriedUntilTheFourthFailure() throws Exception {
        byte[] imei = hex(IMEI);
        byte[] packet = new RequestDataGenerator().generateFirstData(imei).getData();
        packet[14] ^= 1;
        SocketConnectionResponse response = new SocketClient(new User()).send(packet);
        assertEquals(ResponseCode.CHECKSUM_ERROR, response.getResponseCode());

        BleDetectionDataSendManager sendManager = new BleDetectionDataSendManager(app);
        for (int failure = 1; failure <= 3; failure++) {
            assertFalse(sendManager.isSuccess(response));
            assertTrue(sendManager.shouldRetry());
        }
        assertFalse(sendManager.isSuccess(response));
        assertFalse(sendManager.shouldRetry());
        assertTrue(sendManager.isSuccess(new SocketConnectionResponse(packet, new byte[2], ResponseCode.TIMEOUT)));
    }

    /**
     * The first send uses a 10,000 ms receive timeout. Ten recorded timeouts raise it to 20,000, a
     * hundred more reach 90,000, and 95 later successes bring it back to 10,000. A new
     * SocketClient is made per send, and the socket's timeout is read after each send.
     */
    @Test
    public void receiveTimeoutFollowsTheRecordedTimeouts() throws Exception {
        User user = new User();
        byte[] first = new RequestDataGenerator().generateFirstData(hex(IMEI)).getData();
        new SocketClient(user).send(first);
        assertEquals(10_000, user.socket.getSoTimeout());
        for (int i = 0; i < 10; i++) {
            user.timeouts.enqueue(true);
        }
        new SocketClient(user).send(first);
        assertEquals(20_000, user.socket.getSoTimeout());
        for (int i = 0; i < 100; i++) {
            user.timeouts.enqueue(true);
        }
        assertEquals(90_000, user.timeouts.calculateTimeout());
        for (int i = 0; i < 95; i++) {
            user.timeouts.enqueue(false);
        }
        assertEquals(10_000, user.timeouts.calculateTimeout());
    }
}
