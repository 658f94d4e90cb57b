/*
 * Keeps one process-wide throttle table that tells whether a click identified by an integer tag
 * may go through. The first call for a tag is always allowed and records the time. Later calls
 * within 1000 ms of the last allowed click are refused, and a refused click does not reset the
 * window.
 */
package com.melvitra.voip.utils;

import android.os.SystemClock;

import java.util.HashMap;

public class ButtonManager {

    static final int throttleDelay = 1000;

    /**
     * Maps each tag to the elapsedRealtime of its last accepted click. That clock is monotonic, so
     * wall-clock changes do not affect throttling.
     */
    private HashMap<Integer, Long> laskClickTimeMap = new HashMap<Integer, Long>();

    public static volatile ButtonManager mInstance = null;

    public static ButtonManager getInstance() {
        if (null == mInstance) {
            synchronized (ButtonManager.class) {
                if (null == mInstance) {
                    mInstance = new ButtonManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * With clicks at 0, 600 and 1100 ms, the results are true, false, true, because the 600 ms
     * click left the stored time at 0.
     */
    public boolean isClickableThrottle(Integer tag) {
        boolean flag = true;
        Long lastClick = laskClickTimeMap.get(tag);

        if (lastClick == null) {
            laskClickTimeMap.put(tag, SystemClock.elapsedRealtime());
        } else if ((SystemClock.elapsedRealtime() - lastClick) < throttleDelay) {
            flag = false;
        } else {
            laskClickTimeMap.put(tag, new Long(SystemClock.elapsedRealtime()));
        }
        return flag;
    }

}
