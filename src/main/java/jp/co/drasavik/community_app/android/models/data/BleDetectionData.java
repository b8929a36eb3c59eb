/*
 * Holds one beacon sighting (raw payload, type, RSSI, timestamp and location) and turns each field
 * into a fixed-width big-endian byte array for a binary message. myEquals compares only the type
 * and selected payload bytes, and BleDetectionDataQueue uses it to drop duplicates.
 */
package jp.co.drasavik.community_app.android.models.data;

import java.nio.ByteBuffer;

public class BleDetectionData {

    public static int BYTE_SIZE_BEACON_DATA_INFO = 1;
    public static int BYTE_SIZE_TIMESTAMP = 5;
    public static int BYTE_SIZE_LAT = 4;
    public static int BYTE_SIZE_LON = 4;
    public static int BYTE_SIZE_ACCURACY = 2;
    public static int BYTE_SIZE_RSSI = 1;

    /**
     * Adds the per-field sizes to a payload part: 1+5+4+4+2+1+13 = 30 bytes for BT_ADVERTISE, and
     * with 4 in place of 13 the line below gives 21 bytes for I_BEACON.
     */
    public static int BYTE_SIZE_BT_ADVERTISE = BYTE_SIZE_BEACON_DATA_INFO + BYTE_SIZE_TIMESTAMP + BYTE_SIZE_LAT + BYTE_SIZE_LON + BYTE_SIZE_ACCURACY + BYTE_SIZE_RSSI + 13;
    public static int BYTE_SIZE_I_BEACON = BYTE_SIZE_BEACON_DATA_INFO + BYTE_SIZE_TIMESTAMP + BYTE_SIZE_LAT + BYTE_SIZE_LON + BYTE_SIZE_ACCURACY + BYTE_SIZE_RSSI + 4;

    private BeaconType beaconType;
    private byte[] payload;
    private long timestamp;
    private int RSSI;
    private LocationInfo locationInfo;

    public BleDetectionData(byte[] payload, long timestamp, int RSSI, BeaconType beaconType, LocationInfo locationInfo) {
        this.payload = payload;
        this.timestamp = timestamp;
        this.RSSI = RSSI;
        this.beaconType = beaconType;
        this.locationInfo = locationInfo;
    }

    /**
     * Ignores timestamp, RSSI and location, so sightings of the same beacon at different times or
     * places still match. Payloads must reach index 19 for I_BEACON and index 15 otherwise, or the
     * comparison throws.
     */
    public boolean myEquals(BleDetectionData data) {

        if (beaconType != data.beaconType) {
            return false;
        }

        if (beaconType == BeaconType.I_BEACON) {
            for (int i = 17; i <= 19; i++) {
                if (payload[i] != data.payload[i]) {
                    return false;
                }
            }
        }else {
            for (int i = 2; i <= 15; i++) {
                if (payload[i] != data.payload[i]) {
                    return false;
                }
            }
        }

        return true;
    }

    public byte[] getPayload() {
        return payload;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getRSSI() {
        return RSSI;
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public byte[] getTimestampAsBytes() {
        return getBytes(timestamp, BYTE_SIZE_TIMESTAMP);
    }

    public byte[] getLatE6AsBytes() {
        return getBytes(locationInfo.getLatE6(), BYTE_SIZE_LAT);
    }

    public byte[] getLonE6AsBytes() {
        return getBytes(locationInfo.getLonE6(), BYTE_SIZE_LON);
    }

    public byte[] getAccuracyAsBytes() {
        return getBytes(locationInfo.getAccuracy(), BYTE_SIZE_ACCURACY);
    }

    /**
     * An RSSI of -60 is 0xFFFFFFC4 as an int, and only 0xC4 is kept.
     */
    public byte[] getRSSIAsByte() {
        return getBytes(RSSI, BYTE_SIZE_RSSI);
    }

    /**
     * Keeps the low-order size bytes of the big-endian form, so accuracy 300 with size 2 gives
     * 0x01 0x2C, while 70000 loses its high byte and becomes 0x11 0x70.
     */
    private byte[] getBytes(int i, int size) {
        byte[] bytes = ByteBuffer.allocate(4).putInt(i).array();
        byte[] trimedByte = new byte[size];
        int byteOffset = 4 - size;

        System.arraycopy(bytes, byteOffset, trimedByte, 0, size);

        return trimedByte;
    }

    private byte[] getBytes(long l, int size) {
        byte[] bytes = ByteBuffer.allocate(8).putLong(l).array();
        byte[] trimedByte = new byte[size];
        int byteOffset = 8 - size;

        System.arraycopy(bytes, byteOffset, trimedByte, 0, size);

        return trimedByte;
    }

    public byte getBeaconDataInfo() {
        byte mask = 0x00;
        // The type code goes into bits 6 and 7 and the payload length is added below it, so
        // I_BEACON with a 25-byte payload gives 0x40 + 25 = 0x59; a length of 64 or more would
        // carry into the type bits.
        mask = (byte) ((beaconType.getNum() << 6) + mask);
        mask = (byte) (mask + payload.length);
        return mask;
    }
}
