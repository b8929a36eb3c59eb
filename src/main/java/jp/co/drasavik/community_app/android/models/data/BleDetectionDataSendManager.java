/*
 * Decides when beacon data should be sent and tracks how sending goes. A timestamp in the beacon
 * shared preferences allows one send per SPAN. A retry counter follows the results judged by
 * isSuccess, and an in-memory flag records whether the first data was sent. One
 * SocketClientTimeoutQueue is also kept for the manager's lifetime.
 */
package jp.co.drasavik.community_app.android.models.data;

import android.content.Context;
import android.content.SharedPreferences;

import jp.android.util.DateUtil;

public class BleDetectionDataSendManager {

    private final String PREFERENCE_FILE_NAME_BEACON = "beacon";
    private final String PREFERENCE_KEY_TIMESTAMP = "timestamp";

    private final int RETRY_MAX = 3;
    private final long SPAN = 60;

    private boolean isSuccessToSendFirstData;
    private int retryCount;

    private SharedPreferences sharedPreferences;

    private SocketClientTimeoutQueue queue;

    public BleDetectionDataSendManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCE_FILE_NAME_BEACON, Context.MODE_PRIVATE);
        queue = new SocketClientTimeoutQueue();
        isSuccessToSendFirstData = false;
        retryCount = 0;
    }

    public void successToSendFirstData() {
        isSuccessToSendFirstData = true;
    }

    public boolean shouldSendFirstData() {
        return !isSuccessToSendFirstData;
    }

    public boolean shouldRetry() {
        // Counts 0 through 3 allow a retry, so four failures in a row end retrying, and the
        // counter then resets to 0.
        if (retryCount <= RETRY_MAX) {
            return true;
        }else {
            retryCount = 0;
            return false;
        }
    }

    public boolean shouldSend() {
        long timestamp = sharedPreferences.getLong(PREFERENCE_KEY_TIMESTAMP, 0);
        long currentTimestamp = DateUtil.getTimestamp();

        // A missing stored timestamp reads as 0. With 1000 stored, a current value of 1059 returns
        // false and 1060 returns true.
        if ((currentTimestamp - timestamp) >= SPAN) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSuccess(SocketConnectionResponse response) {
        if (response == null) {
            retryCount += 1;
            return false;
        }

        // TIMEOUT counts as success and resets the counter, as both success codes do; null or any
        // other code adds one failure.
        if (response.getResponseCode() == ResponseCode.SUCCESS
                || response.getResponseCode() == ResponseCode.SUCCESS_ISSUE
                || response.getResponseCode() == ResponseCode.TIMEOUT) {
            retryCount = 0;
            return true;
        }else {
            retryCount += 1;
            return false;
        }
    }

    public void storeTimestamp() {
        storeTimestamp(DateUtil.getTimestamp());
    }

    public void storeTimestamp(long timestamp) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(PREFERENCE_KEY_TIMESTAMP, timestamp);
        // commit writes synchronously, so the next shouldSend already sees the new value.
        editor.commit();
    }

    public SocketClientTimeoutQueue getClientSocketTimeoutQueue() {
        return queue;
    }
}
