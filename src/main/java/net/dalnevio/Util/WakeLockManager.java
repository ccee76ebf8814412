/*
 * Holds one static wake lock that turns the screen on and keeps it bright for up to ten seconds.
 * Each WakeUp releases the previous lock first, so at most one is held.
 */
package net.dalnevio.Util;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockManager {
    private static PowerManager.WakeLock wakeLock;

    public static void WakeUp(Context context) {
        releaseWakeLock();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "dalnevio:MessageAlert");
        // The timeout releases the lock after 10,000 ms even if releaseWakeLock is never called.
        wakeLock.acquire(10 * 1000L);
    }

    public static void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
