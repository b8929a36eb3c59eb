package jp.android.util;

/**
 * Checksum of the beacon protocol: the XOR of every byte of a packet. The sender computes it while
 * the checksum byte is still 0 and stores it there, so a whole packet XORs to 0.
 */
public class ChecksumUtil {

    public static byte calculateCheckSum(byte[] data) {
        byte checksum = 0;
        for (byte b : data) {
            checksum ^= b;
        }
        return checksum;
    }

    public static boolean isCorrectChecksum(byte[] data) {
        return calculateCheckSum(data) == 0;
    }
}
