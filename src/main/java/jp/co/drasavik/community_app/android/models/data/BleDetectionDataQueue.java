/*
 * Keeps pending beacon sightings in arrival order and skips any that myEquals matches to one
 * already held. generateRequestData passes the whole list with a session id to
 * RequestDataGenerator, and remove drops entries from the front.
 */
package jp.co.drasavik.community_app.android.models.data;

import java.util.ArrayList;
import java.util.List;

public class BleDetectionDataQueue {

    private List<BleDetectionData> bleDetectionDataList = new ArrayList<>();

    public void enqueueIfNotExists(BleDetectionData data) {
        if (!exists(data)) {
            enqueue(data);
        }
    }

    public boolean existsSendData() {
        if (bleDetectionDataList.size() > 0) {
            return true;
        }

        return false;
    }

    public void enqueue(BleDetectionData data) {
        bleDetectionDataList.add(data);
    }

    public SocketConnectionRequest generateRequestData(byte[] sessionId) {
        return new RequestDataGenerator().generate(bleDetectionDataList, sessionId);
    }

    /**
     * Removes from the head; a count above the size empties the list, and a count of zero or less
     * removes nothing.
     */
    public void remove(int count) {
        if (bleDetectionDataList.size() < count) {
            bleDetectionDataList.clear();
        }else {
            for (int i = 0; i < count; i++) {
                bleDetectionDataList.remove(0);
            }
        }
    }

    private boolean exists(BleDetectionData data) {
        for (BleDetectionData d : bleDetectionDataList) {
            if (data.myEquals(d)) {
                return true;
            }
        }

        return false;
    }
}
