/*
 * Runs on ExpiringValueMap's handler at the posted deadline. Each key whose deadline is at or
 * before the current uptime gets null in values, is reported to the listener with null and loses
 * its deadline. The task then posts itself again for the earliest deadline still pending. When
 * none remain, nextExpiry is left at 0.
 */
package app.nearby;

import android.os.Handler;
import android.os.SystemClock;

import java.util.Iterator;
import java.util.Map;

public final class ExpiryRunnable implements Runnable {

    public final ExpiringValueMap manager;

    public ExpiryRunnable(ExpiringValueMap manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        long current = SystemClock.uptimeMillis();
        ExpiringValueMap manager = this.manager;
        Iterator iter = manager.expiries.entrySet().iterator();
        long nextExpiry = Long.MAX_VALUE;

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            long expiry = ((Number) entry.getValue()).longValue();
            if (expiry <= current) {
                Object key = entry.getKey();
                manager.values.put(key, null);
                manager.listener.updateService(key, null);
                // Removing through the iterator lets due entries be dropped while the map is being
                // scanned.
                iter.remove();
            } else if (expiry < nextExpiry) {
                nextExpiry = expiry;
            }
        }

        // Reset first, so that nextExpiry is non-zero only when the task has really been posted
        // again.
        manager.nextExpiry = 0L;
        if (nextExpiry < Long.MAX_VALUE) {
            Handler handler = manager.handler;
            handler.postAtTime(this, nextExpiry);
            manager.nextExpiry = nextExpiry;
        }
    }
}
