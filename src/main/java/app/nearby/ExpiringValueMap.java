/*
 * setWithTimeout is the single entry point. values holds the value last reported for each key, and
 * expiries holds the uptime deadline of each pending removal. A single shared expiryTask is posted
 * on a Handler for nextExpiry, the earliest pending deadline. cancelTimeout drops one deadline and
 * moves the posted task if needed. The Handler is created on the first call that has a non-zero
 * timeout, so that call must run on a thread with a Looper.
 */
package app.nearby;

import android.os.Handler;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Objects;

/**
 * Forwards value changes to the listener, delaying removals by a timeout so that
 * a value which comes back in time is not reported as gone.
 */
public final class ExpiringValueMap {

    public final BonjourService listener;
    /**
     * Fixed at 2000 by the constructor; a value of 0 would make setWithTimeout report every change
     * at once, with no delay and no Handler.
     */
    public final int timeoutMs;

    public final HashMap values;

    /**
     * Key to the SystemClock.uptimeMillis time at which its removal is reported.
     */
    public final HashMap expiries;
    public final ExpiryRunnable expiryTask;

    public Handler handler;
    /**
     * Time the expiryTask is currently posted for; 0 means nothing is posted.
     */
    public long nextExpiry;

    public ExpiringValueMap(BonjourService mListener) {
        this.listener = mListener;
        this.timeoutMs = 2000;
        this.values = new HashMap<>();
        this.expiries = new HashMap<>();
        this.expiryTask = new ExpiryRunnable(this);
    }

    /**
     * Reschedules only when the cancelled deadline is the one posted. Example: deadlines 5000
     * (posted) and 6000; cancelling 5000 finds 6000 as earliest, removes the posted task and
     * reposts it at 6000.
     */
    public final void cancelTimeout(String key) {
        HashMap expiries = this.expiries;
        Long expiry = (Long) expiries.remove(key);
        if (expiry != null) {
            if (expiry.longValue() == this.nextExpiry) {
                long earliest = Long.MAX_VALUE;
                for (Object remaining : expiries.values()) {
                    long value = (Long) remaining;
                    if (value < earliest) {
                        earliest = value;
                    }
                }
                // If another key shares the same deadline, the posted task still fits and is left
                // in place.
                if (expiry.longValue() != earliest) {
                    Handler handler = this.handler;
                    ExpiryRunnable expiryTask = this.expiryTask;
                    handler.removeCallbacks(expiryTask);
                    this.nextExpiry = 0L;
                    // Long.MAX_VALUE means no deadlines remain, so nextExpiry stays 0 and nothing
                    // is posted.
                    if (earliest < Long.MAX_VALUE) {
                        handler.postAtTime(expiryTask, earliest);
                        this.nextExpiry = earliest;
                    }
                }
            }
        }
    }

    public final void setWithTimeout(String key, Object value) {
        BonjourService listener = this.listener;
        int timeoutMs = this.timeoutMs;
        if (timeoutMs == 0) {
            listener.updateService(key, value);
            return;
        }
        if (this.handler == null) {
            this.handler = new Handler();
        }

        HashMap values = this.values;
        Object current = values.get(key);
        // For an unknown key, a non-null value is reported at once, and a null value does nothing;
        // any leftover deadline is cleared first.
        if (current == null) {
            if (value != null) {
                cancelTimeout(key);
                values.put(key, value);
                listener.updateService(key, value);
            }
        } else if (value == null) {
            long expiry = SystemClock.uptimeMillis() + timeoutMs;
            long nextExpiry = this.nextExpiry;
            ExpiryRunnable expiryTask = this.expiryTask;
            if (nextExpiry == 0L) {
                this.nextExpiry = expiry;
                this.handler.postAtTime(expiryTask, expiry);
            } else if (expiry < nextExpiry) {
                this.handler.removeCallbacks(expiryTask);
                this.nextExpiry = expiry;
                this.handler.postAtTime(expiryTask, expiry);
            }
            expiries.put(key, expiry);
        } else if (Objects.equals(current, value)) {
            cancelTimeout(key);
        } else {
            // A different value is reported at once and replaces any pending removal.
            cancelTimeout(key);
            values.put(key, value);
            listener.updateService(key, value);
        }
    }
}
