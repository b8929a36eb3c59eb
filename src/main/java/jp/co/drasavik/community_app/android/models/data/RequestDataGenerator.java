/*
 * Builds the binary packets sent over the socket connection. generateFirstData makes a fixed
 * 15-byte packet: two marker bytes, the IMEI bytes, a DateUtil timestamp and a checksum. generate
 * packs up to seven BLE detection records behind a header byte, a type byte and the IMEI. It masks
 * each beacon payload with SHA-512 digests of the IMEI and of that record's timestamp. Both
 * methods copy fields at a running offset through setData and put ChecksumUtil's result in the
 * last byte.
 */
package jp.co.drasavik.community_app.android.models.data;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import jp.android.util.ChecksumUtil;
import jp.android.util.DateUtil;

public class RequestDataGenerator {

    private final int RESPONSE_UNIT = 7;

    private final int SHIFT_RESPONSE_UNIT = 5;

    private final int DATA_NUM_SHIFT = 2;

    private final int DATA_TYPE = 1;

    private final String ALGORITHM_SHA_512 = "SHA-512";

    /**
     * Cap on records per packet; a single call to generate ignores any records after the seventh
     * in the list.
     */
    public static final int MAX_DATA_NUM = 7;

    /**
     * Two marker bytes, eight IMEI bytes, four timestamp bytes and one checksum byte. The imei and
     * timestamp arrays must have exactly those lengths to fill the buffer.
     */
    public static final int FIRST_DATA_LENGTH = 2 + 8 + 4 + 1;

    public SocketConnectionRequest generateFirstData(byte[] imei){
        byte[] sendData = new byte[FIRST_DATA_LENGTH];
        sendData[0] = (byte) 0x20;
        sendData[1] = (byte) 0x23;
        int position = 2;
        position = setData(sendData, imei, position);
        byte[] timestamp = DateUtil.getTimestampAsBytes();
        position = setData(sendData, timestamp, position);
        // The checksum is computed over the whole buffer while its last byte is still zero, and is
        // then written into that byte.
        sendData[position] = ChecksumUtil.calculateCheckSum(sendData);
        SocketConnectionRequest request = new SocketConnectionRequest(sendData);
        return request;
    }

    public SocketConnectionRequest generate(List<BleDetectionData> detectionDataList, byte[] imei){
        // An empty list yields a zero-length request instead of a packet with no records.
        if(detectionDataList.size() == 0){
            // データがない場合は送信しない
            return new SocketConnectionRequest(new byte[0]);
        }
        // データ数（送信バッチに使う分）
        int dataNum = detectionDataList.size() < MAX_DATA_NUM ? detectionDataList.size() : MAX_DATA_NUM;
        // 送信データ全体のバイト数
        int totalDataSize = calculateDataSize(detectionDataList, dataNum);
        byte[] sendData = new byte[totalDataSize];
        // ヘッダ作成
        BleDetectionData headerData = detectionDataList.get(0);
        int dataInfo = 0xE0;
        int locInfo = headerData.getLocationInfo().getLocationStatus().getNum();
        int numInfo = dataNum << DATA_NUM_SHIFT;
        // The header byte combines three parts: 0xE0 sets the top three bits, dataNum shifted by
        // two fills bits 2 to 4, and the first record's status fills bits 0 to 1. For 3 records
        // with TIMEOUT (2) this gives 0xE0 + 12 + 2 = 0xEE; 7 records with OTHER_ERROR give the
        // largest value, 0xFF. Only the first record's status is sent.
        sendData[0] = (byte) ((dataInfo + locInfo + numInfo));
        sendData[1] = (byte) DATA_TYPE;
        int position = 2;
        position = setData(sendData, imei, position);
        for(int i = 0; i < dataNum; i++){
            BleDetectionData detectionData = detectionDataList.get(i);
            // タイムスタンプセット
            byte[] timestampByte = detectionData.getTimestampAsBytes();
            position = setData(sendData, timestampByte, position);
            // 緯度セット
            byte[] latByte = detectionData.getLatE6AsBytes();
            position = setData(sendData, latByte, position);
            // 経度セット
            byte[] lonByte = detectionData.getLonE6AsBytes();
            position = setData(sendData, lonByte, position);
            // 水平方向精度セット
            byte[] accuracyByte = detectionData.getAccuracyAsBytes();
            position = setData(sendData, accuracyByte, position);
            // BeaconPayload情報付与、オブファスケーション済みのBeaconPayloadセット
            sendData[position] = detectionData.getBeaconDataInfo();
            position++;
            // The payload is masked with the IMEI and with this record's own timestamp bytes. The
            // result keeps the payload's length, which matches the size counted in
            // calculateDataSize.
            byte[] beaconPayloadByte = obfuscate(detectionData.getPayload(), imei, timestampByte);
            position = setData(sendData, beaconPayloadByte, position);
            // RSSIセット
            byte[] rssi = detectionData.getRSSIAsByte();
            position = setData(sendData, rssi, position);
        }
        sendData[position] = ChecksumUtil.calculateCheckSum(sendData);
        SocketConnectionRequest request = new SocketConnectionRequest(sendData);
        return request;
    }

    private int calculateDataSize(List<BleDetectionData> detectionDataList, int dataNum) {
        // Starts from a fixed 10 bytes and adds, for each of the first dataNum records, the fixed
        // field sizes from BleDetectionData plus that record's payload length.
        int size = 10;
        for(int i = 0; i < dataNum; i++){
            BleDetectionData detectionData = detectionDataList.get(i);
            size += BleDetectionData.BYTE_SIZE_TIMESTAMP + BleDetectionData.BYTE_SIZE_LAT + BleDetectionData.BYTE_SIZE_LON
                    + BleDetectionData.BYTE_SIZE_ACCURACY + BleDetectionData.BYTE_SIZE_BEACON_DATA_INFO
                    + detectionData.getPayload().length + BleDetectionData.BYTE_SIZE_RSSI;
        }
        return size;
    }

    /**
     * Copies data into sendData starting at position and returns the index just past it, so each
     * caller uses the return value as the next offset. It throws ArrayIndexOutOfBoundsException if
     * the data runs past the buffer.
     */
    private int setData(byte[] sendData, byte[] data, int position){
        for(int i = 0; i < data.length; i++){
            sendData[position + i] = data[i];
        }
        return position + data.length;
    }

    /**
     * Applies XOR with both digests in turn. XOR undoes itself, so applying the same two digests
     * again recovers the original payload.
     */
    private byte[] obfuscate(byte[] beaconPayload, byte[] imei, byte[] timestamp) {
        byte[] hashedImeiData = toEncryptedHashValue(imei);
        byte[] hashedTimestampData = toEncryptedHashValue(timestamp);
        byte[] xorData = xor(beaconPayload, hashedImeiData);
        xorData = xor(xorData, hashedTimestampData);
        return xorData;
    }

    private byte[] toEncryptedHashValue(byte[] data) {
        return toEncryptedHashValue(ALGORITHM_SHA_512, data);
    }

    /**
     * Returns the digest of data; for SHA-512 this is 64 bytes, which limits how long a payload
     * xor can mask.
     */
    private byte[] toEncryptedHashValue(String algorithm, byte[] data) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return messageDigest.digest(data);
    }

    private byte[] xor(byte[] dataA, byte[] dataB) {
        byte[] result = new byte[dataA.length];
        for(int i = 0; i < dataA.length; i++){
            // The cast back to byte keeps only the low eight bits, so the sign extension of dataB
            // has no effect: 0x80 XOR 0xFF gives 0x7F. The result has dataA's length, so dataB
            // must be at least as long.
            result[i] = (byte) ((dataA[i] & 0xFF) ^ dataB[i]);
        }
        return result;
    }
}
