/*
 * Reacts to a background-state change by walking a snapshot of every MoveIterator instance under
 * their shared lock. For each instance with background notifications enabled, it logs and visits
 * its listeners. Only on a return to the foreground does each listener's owner have its controller
 * fetched and a() called; going to background does nothing past the log.
 */
package app.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public final class BackgroundStateListener implements com.google.android.gms.common.api.internal.b_2 {
    public static final AtomicReference listenerRef = new AtomicReference();

    @Override
    public final void a(boolean inBackground) {
        synchronized (MoveIterator.lock) {
            // Iteration runs over a copied list of the map's values rather than the live view.
            Iterator it = new ArrayList(MoveIterator.instances.values()).iterator();
            while (it.hasNext()) {
                MoveIterator moveIterator = (MoveIterator) it.next();
                if (moveIterator.backgroundNotificationsEnabled.get()) {
                    Log.d("FirebaseApp", "Notifying background state change listeners.");
                    Iterator it2 = ((CopyOnWriteArrayList) moveIterator.backgroundListeners).iterator();
                    while (it2.hasNext()) {
                        GameSession gameSession = (GameSession) it2.next();
                        MoveIterator owner = gameSession.owner;
                        // Nothing is called when inBackground is true.
                        if (!inBackground) {
                            ((k9.c_2) owner.controllerProvider.get()).a();
                        }
                    }
                }
            }
        }
    }
}
