/*
 * Runs as an Android service that scans Bluetooth LE advertisements, keeps those that pass the
 * UUID and major/minor checks together with the current location, and sends them to a server
 * through SocketClient. onStartCommand sets up a UDP socket, the queue and the managers, tries a
 * first-data send, and then starts scanning. It uses the platform scanner on API 21 and later and
 * the legacy LeScanCallback below that. Each accepted payload goes in with enqueueIfNotExists and
 * is followed by sendDataIfNeeded, which allows one request in flight at a time. onPostExecute
 * records the outcome, drops sent or abandoned entries, and clears socketClient so the next send
 * can start.
 */
package jp.co.drasavik.community_app.android.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;
import android.util.SparseArray;

import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.android.util.DateUtil;
import jp.co.drasavik.community_app.android.models.Prefs.Prefs;
import jp.co.drasavik.community_app.android.models.apis.SocketClient;
import jp.co.drasavik.community_app.android.models.data.BeaconType;
import jp.co.drasavik.community_app.android.models.data.BleDetectionData;
import jp.co.drasavik.community_app.android.models.data.BleDetectionDataQueue;
import jp.co.drasavik.community_app.android.models.data.BleDetectionDataSendManager;
import jp.co.drasavik.community_app.android.models.data.LocationInfo;
import jp.co.drasavik.community_app.android.models.data.LocationInfoManager;
import jp.co.drasavik.community_app.android.models.data.RequestDataGenerator;
import jp.co.drasavik.community_app.android.models.data.ResponseCode;
import jp.co.drasavik.community_app.android.models.data.SocketClientTimeoutQueue;
import jp.co.drasavik.community_app.android.models.data.SocketClientUserInterface;
import jp.co.drasavik.community_app.android.models.data.SocketConnectionRequest;
import jp.co.drasavik.community_app.android.models.data.SocketConnectionResponse;

import org.altbeacon.beacon.BeaconManager;

public class BeaconService extends Service implements SocketClientUserInterface {

    /**
     * Both UUIDs are compared as uppercase hex text with no dashes, so they must keep this form to
     * match the %02X output in isTargetIBeacon.
     */
    private final String UUID_ALSOK                = "AF23EDEF61584ECBB4D9BEBF2EA4875A";
    private final String UUID_DGLD                 = "36C48881B54F45B6BE13872B673289F8";
    /**
     * These are inclusive bounds on a minor read from four hex digits (0 to 65535), so only a
     * minor of 0 is rejected.
     */
    private final int DGLD_MINOR_MIN               = 1;
    private final int DGLD_MINOR_MAX               = 65535;
    /**
     * This many bytes are copied per accepted payload: the 16-byte UUID, the 2-byte major and
     * 2-byte minor checked in isTargetIBeacon, plus one trailing byte.
     */
    private final int PAYLOAD_LENGTH_IBEACON       = 21;
    private final int PAYLOAD_LENGTH_MIMAMORUME    = 30;
    private final String TAG                       = "kakogawa_beacon_service";

    private BeaconManager beaconManager;
    private BleDetectionDataSendManager bleDetectionDataSendManager;
    private BleDetectionDataQueue queue;
    private LocationInfoManager locationInfoManager;
    /**
     * Set only after setup finishes, and static so that stopServiceIfActive can reach the running
     * instance and a repeated onStartCommand can recognise it.
     */
    public static Service activeService;

    private SocketClient socketClient;

    /**
     * Does nothing until some instance has completed onStartCommand.
     */
    public static void stopServiceIfActive() {
        if (activeService != null) {
            activeService.stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only, so binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A later start of the running service keeps its scan, queue and pending request.
        if (activeService == this) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Order matters: the socket, queue and managers must exist before sendFirstData reads them
        // and before scanning starts, because the scan callbacks use them too.
        initSocket();
        this.queue = new BleDetectionDataQueue();
        this.locationInfoManager = new LocationInfoManager(getApplicationContext());
        this.bleDetectionDataSendManager = new BleDetectionDataSendManager(getApplicationContext());
        this.sendFirstData();
        initBluetoothManager();
        activeService = this;
        return super.onStartCommand(intent, flags, startId);
    }

    private DatagramSocket clientSocket;
    private void initSocket() {
        try {
            // Binds UDP port 10010 on the first start. If binding fails, the error is logged and
            // clientSocket stays null, which is what getDatagramSocket then returns.
            clientSocket = new DatagramSocket(10010);
        } catch (Exception e) {
            // Android's Log calls need a non-null message, so a null one is skipped.
            if (e.getLocalizedMessage() != null) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Tries a send at startup, before any scan result, so the first-data request can go out even
     * if no beacon is ever seen.
     */
    private void sendFirstData() {

        sendDataIfNeeded();
    }

    /**
     * getDefaultAdapter returns null on devices without Bluetooth. This field serves the
     * pre-Lollipop scan and the state check in onDestroy.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * The legacy callback gets raw advertisement bytes, so the payload is taken at a fixed offset
     * of 9 into the record.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            if (!locationInfoManager.isValid()) {
                // 有効な位置情報がない場合は処理なし
                return;
            }
            LocationInfo locationInfo = locationInfoManager.loadLocation();

            // The length check keeps arraycopy in bounds: 9 header bytes plus 21 payload bytes
            // means the record needs at least 30 bytes.
            if (isTargetIBeacon(scanRecord) && scanRecord.length >= 9 + PAYLOAD_LENGTH_IBEACON) {
                BeaconType beaconType = BeaconType.I_BEACON;
                byte[] beaconData = new byte[PAYLOAD_LENGTH_IBEACON];
                System.arraycopy(scanRecord, 9, beaconData, 0, PAYLOAD_LENGTH_IBEACON);
                printLog(beaconData);
                BleDetectionData bleDetectionData = new BleDetectionData(beaconData, DateUtil.getTimestamp(), rssi, beaconType, locationInfo);
                queue.enqueueIfNotExists(bleDetectionData);
            } else {
                isTargetMimamorume(scanRecord);
            }
            // A send is tried after every callback, matched or not, so queued data keeps draining
            // as results arrive.
            sendDataIfNeeded();
        }
    };

    private BluetoothLeScanner bluetoothLeScanner;
    private ScanCallback scanCallback;
    /**
     * On API 21 and later, a device with no adapter returns here without scanning, so no callback
     * ever fires and nothing is queued.
     */
    private void initBluetoothManager() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager.getAdapter();

            if (adapter == null) {
                return;
            }

            bluetoothLeScanner = adapter.getBluetoothLeScanner();
            // Applies the same location gate and queueing as leScanCallback, but reads the parsed
            // manufacturer data, where the payload starts at offset 2.
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);

                    if (!locationInfoManager.isValid()) {
                        // 有効な位置情報がない場合は処理なし
                        return;
                    }
                    LocationInfo locationInfo = locationInfoManager.loadLocation();

                    // Scan Information
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ScanRecord scanRecord = result.getScanRecord();
                        List<ParcelUuid> scanList = scanRecord.getServiceUuids();
                        // スキャンした中から見守る目を探す
                        if (isMimamorume(scanList)) {
                            //TODO スキャンに見守る目が含まれる場合の対応

                        }
                        SparseArray manufacturerSpecificData = scanRecord.getManufacturerSpecificData();
                        // Each manufacturer entry is checked on its own, so one advertisement can
                        // queue more than one payload.
                        for(int i=0; i<manufacturerSpecificData.size(); i++)
                        {
                            int key = manufacturerSpecificData.keyAt(i);
                            byte[] manufacturerData = (byte[]) manufacturerSpecificData.get(key);

                            // The data needs 2 + 21 = 23 bytes so the copy from offset 2 stays in
                            // bounds.
                            if (isTargetIBeacon(manufacturerData) && manufacturerData.length >= 2 + PAYLOAD_LENGTH_IBEACON) {
                                BeaconType beaconType = BeaconType.I_BEACON;
                                byte[] beaconData = new byte[PAYLOAD_LENGTH_IBEACON];
                                System.arraycopy(manufacturerData, 2, beaconData, 0, PAYLOAD_LENGTH_IBEACON);

                                BleDetectionData data = new BleDetectionData(beaconData, DateUtil.getTimestamp(), result.getRssi(), beaconType, locationInfo);
                                queue.enqueueIfNotExists(data);
                            }
                        }
                        // 送信処理
                        sendDataIfNeeded();
                    }
                }

                // Batch results are passed only to super. Data is queued only from onScanResult.
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                }
            };

            ScanFilter filter = new ScanFilter.Builder()
                    .setDeviceName("DeviceName") //scan device name
                    .build();

            List<ScanFilter> filterList = new ArrayList<>();
            filterList.add(filter);

            ScanSettings scanSetting = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_BALANCED) //scan mode
                    .build();

            // TODO - 今は設定せずにすべてのスキャン結果を受け取る
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.startScan(scanCallback);
            }
        } else {
            // Started scanning. On Kitkat device.
            bluetoothAdapter.startLeScan(leScanCallback);
        }
    }

    private boolean isTargetMimamorume(byte[] scanRecord) {
        // TODO
        return false;
    }

    /**
     * Turns the bytes into uppercase hex and tests text prefixes. It strips an optional header,
     * requires 0215, needs at least 42 hex characters after that, then accepts UUID_ALSOK
     * outright, or UUID_DGLD only with a listed major and an in-range minor.
     */
    private boolean isTargetIBeacon(byte[] scanRecord) {
        if (scanRecord == null) {
            return false;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (byte i : scanRecord) {
            stringBuilder.append(String.format("%02X", i));
        }
        String scanRecordString = stringBuilder.toString();
        // Because the header is optional, raw legacy records and parsed manufacturer data both go
        // through the same checks.
        if (scanRecordString.startsWith("0201061AFF4C00")) {
            String prefix = "0201061AFF4C00";
            scanRecordString = scanRecordString.substring(prefix.length());
        }
        if (!scanRecordString.startsWith("0215")) {
            // Start data is not 0x02.
            // 0x15 is length.
            return false;
        }
        // Worked case: 23 bytes of manufacturer data give 46 hex characters, and removing the 4
        // marker characters leaves 42, exactly 21 bytes, so the check below passes.
        String targetString = scanRecordString.substring(4, scanRecordString.length());
        if (targetString.length() < PAYLOAD_LENGTH_IBEACON * 2) {
            return false;
        }

        if (targetString.startsWith(UUID_ALSOK)) {
            return true;
        }

        if (targetString.startsWith(UUID_DGLD)) {
            // Check major and minor values.
            String serviceFlag = targetString.substring(32, targetString.length());
            // Integer.decode with the 0x prefix parses the four digits as hex, so 5975 becomes
            // 22901.
            Integer majorValue = Integer.decode("0x" + serviceFlag.substring(0, 4));
            // Only these 20 majors are accepted for UUID_DGLD, checked by a linear scan.
            Integer[] majorList = new Integer[]{22901, 22902, 22903, 22904, 22905, 22906, 22907, 22908, 22909, 22910, 53801, 53802, 53803, 53804, 53805, 53806, 53807, 53808, 53809, 53810};
            boolean isMajorContain = false;
            for (Integer major : majorList) {
                if (majorValue.equals(major)) {
                    isMajorContain = true;
                    break;
                }
            }
            if (isMajorContain) {
                Integer minorValue = Integer.decode("0x" + serviceFlag.substring(4, 8));
                if (minorValue >= DGLD_MINOR_MIN && minorValue <= DGLD_MINOR_MAX) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private boolean isMimamorume(List<ParcelUuid> serviceUuids) {
        // TODO
        return false;
    }

    /**
     * Gates run in this order: stop while shouldSend is false. Go on with an empty queue only
     * while first data is still owed. Require a stored IMEI. Treat a non-null socketClient as a
     * pending request, so nothing new starts until onPostExecute clears it.
     */
    private void sendDataIfNeeded() {
        if (bleDetectionDataSendManager.shouldSend() == false) {
            return;
        }
        if (bleDetectionDataSendManager.shouldSendFirstData() == false) {
            if (queue.existsSendData() == false) {
                return;
            }
        }

        byte[] imei = getIMEI();
        if (imei == null) {
            return;
        }

        if (socketClient == null) {
            this.socketClient = new SocketClient(this);
            SocketConnectionRequest requestData;
            // First data takes priority, so queued detections wait until the first send succeeds
            // or is given up.
            if (bleDetectionDataSendManager.shouldSendFirstData() == true) {
                RequestDataGenerator requestDataGenerator = new RequestDataGenerator();
                requestData = requestDataGenerator.generateFirstData(imei);
            } else {
                requestData = queue.generateRequestData(imei);
            }

            printLog(requestData.getData());
            socketClient.execute(requestData);
        }
    }

    @Override
    public void onPostExecute(SocketConnectionResponse response) {
        if (bleDetectionDataSendManager.isSuccess(response) == true) {
            bleDetectionDataSendManager.storeTimestamp();
            if (response.isFirstDataResponse()) {
                bleDetectionDataSendManager.successToSendFirstData();

            } else {
                // Entries are removed by count, up to MAX_DATA_NUM, not by identity.
                queue.remove(RequestDataGenerator.MAX_DATA_NUM);
            }
        } else {
            if(response.isFirstDataResponse()) {
                if (bleDetectionDataSendManager.shouldRetry() == false) {
                    reportException(response);
                    // Giving up on first data is recorded the same way as success, so the service
                    // moves on to queued detections.
                    bleDetectionDataSendManager.successToSendFirstData();
                }
            } else {
                if(bleDetectionDataSendManager.shouldRetry() == false) {
                    reportException(response);
                    queue.remove(RequestDataGenerator.MAX_DATA_NUM);
                }
            }
        }

        socketClient = null;
    }

    /**
     * Logs a hex dump of the sent bytes, prefixed with TIMEOUT: for timeouts. The exception is
     * caught at once, so nothing reaches the caller.
     */
    private void reportException(SocketConnectionResponse response) {

        String beginMessage = "";
        if (response.getResponseCode() == ResponseCode.TIMEOUT) {
            beginMessage = "TIMEOUT:";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (byte i : response.getSendData()) {
            stringBuilder.append(String.format("%02X", i));
        }
        String dataSent = stringBuilder.toString();
        try {
            throw new Exception("beaconInfoSendError:" + beginMessage + dataSent);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public SocketClientTimeoutQueue getClientSocketTimeoutQueue() {
        // The timeout queue belongs to bleDetectionDataSendManager and is exposed here through
        // SocketClientUserInterface.
        return bleDetectionDataSendManager.getClientSocketTimeoutQueue();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // stopScan is called only while the adapter is on, because the platform scanner can
            // throw an IllegalStateException when Bluetooth is off.
            if ((bluetoothLeScanner != null) &&
                    (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)) {
                bluetoothLeScanner.stopScan(scanCallback);
            }
        } else {
            // Stopped scanning. On Kitkat device.
            bluetoothAdapter.stopLeScan(leScanCallback);
        }

        if (clientSocket != null) {
            // Closing the socket frees port 10010 so a later start can bind it again.
            clientSocket.disconnect();
            clientSocket.close();
        }
    }

    /**
     * Logs the bytes as uppercase hex at info level.
     */
    private void printLog(byte[] bytes){
        StringBuilder stringBuilder = new StringBuilder();
        for (byte i : bytes) {
            stringBuilder.append(String.format("%02X", i));
        }
        Log.i(TAG, stringBuilder.toString());
    }

    /**
     * Parses the stored decimal string as a long, writes it big-endian into 8 bytes and drops the
     * top byte, so 1 becomes six 00 bytes then 01. An empty preference returns null and blocks
     * sending. The value must be decimal digits that fit in a long.
     */
    private byte[] getIMEI() {
        String imei = new Prefs(getApplicationContext()).getBleImei();
        if (imei.equals("")) {
            return null;
        }
        // Lower 7 bytes of the 8-byte long value
        byte[] data = ByteBuffer.allocate(8).putLong(Long.parseLong(imei)).array();
        byte[] value = new byte[7];
        for(int i=0;i<7;i++){
            value[i]=data[i+1];
        }
        return value;
    }

    @Override
    public DatagramSocket getDatagramSocket() {
        return clientSocket;
    }



}
