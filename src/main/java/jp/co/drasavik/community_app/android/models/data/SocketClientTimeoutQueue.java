/*
 * Records whether each of the last 100 socket attempts timed out. The count of timeouts is turned
 * into a timeout value that steps up from 10000 to at most 90000.
 */
package jp.co.drasavik.community_app.android.models.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SocketClientTimeoutQueue {

    private final int SIZE_MAX = 100;

    private final int TIMEOUT_INIT = 10000;

    private final int TIMEOUT_ADDEND = 10000;

    private final int TIMEOUT_MAX = 90000;

    private final int TIMEOUT_THRESHOLD = 10;

    private List<Boolean> queue;

    private int timeout;

    public SocketClientTimeoutQueue(){
        queue = new ArrayList<>();
        timeout = TIMEOUT_INIT;
    }

    public void enqueue(boolean isTimeout){
        queue.add(isTimeout);
        // Once a 101st result is added the oldest one is removed, so the list always holds the
        // most recent 100.
        if(queue.size() <= SIZE_MAX) return;
        queue.remove(0);
    }

    /**
     * Every TIMEOUT_THRESHOLD timeouts among the kept results add TIMEOUT_ADDEND to the starting
     * value, up to TIMEOUT_MAX.
     */
    public int calculateTimeout(){
        // Example: 25 timeouts give 25 / 10 = 2 steps, so 30000. Integer division keeps 9 timeouts
        // at 10000, and 80 or more reach the 90000 cap.
        timeout = Math.min(TIMEOUT_INIT + Collections.frequency(queue, true) / TIMEOUT_THRESHOLD * TIMEOUT_ADDEND, TIMEOUT_MAX);
        return timeout;
    }
}
