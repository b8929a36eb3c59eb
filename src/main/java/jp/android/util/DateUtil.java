package jp.android.util;

import java.nio.ByteBuffer;

public class DateUtil {

    /**
     * Unix time in seconds.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Unix time in seconds as 4 big-endian bytes.
     */
    public static byte[] getTimestampAsBytes() {
        return ByteBuffer.allocate(4).putInt((int) getTimestamp()).array();
    }
}
