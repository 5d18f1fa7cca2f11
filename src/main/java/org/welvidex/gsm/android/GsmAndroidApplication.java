/*
 * Base activity that fans out its lifecycle callbacks to registered ActivityListener objects.
 * Listeners are added through addListener, from a subclass constructor or before super.onCreate,
 * because a listener registered after a callback has fired misses it. Each forwarder calls the
 * superclass first, then the listeners in registration order.
 */
package org.welvidex.gsm.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.utils.Array;

public class GsmAndroidApplication extends AndroidApplication {

    /**
     * Container for listeners to activity lifecycle.
     */
    private final Array<ActivityListener> listeners;
    public final String logTag;
    /**
     * Built from the log tag in the constructor and exposed to subclasses, which hand it on to the
     * game code.
     */
    protected GsmHelper gsmHelper;

    public GsmAndroidApplication(String logTag) {
        super();
        this.logTag = logTag;
        listeners = new Array<ActivityListener>();
        gsmHelper = new GsmHelper(this.logTag);
    }

    /**
     * Returns its argument unchanged, so callers can register a listener and keep a typed
     * reference in one expression; nothing here removes listeners again.
     */
    public final <T extends ActivityListener> T addListener(T listener) {
        this.listeners.add(listener);
        return listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            log("AndroidApplication", "Content already displayed, cannot request FEATURE_NO_TITLE", e);
        }

        super.onCreate(savedInstanceState);

        // The size is read once, so a listener added during dispatch is not called in this round.
        for (int i = 0, listenersSize = listeners.size; i < listenersSize; i++) {
            listeners.get(i).onCreate();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        for (int i = 0, listenersSize = listeners.size; i < listenersSize; i++) {
            listeners.get(i).onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (int i = 0, listenersSize = listeners.size; i < listenersSize; i++) {
            listeners.get(i).onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (int i = 0, listenersSize = listeners.size; i < listenersSize; i++) {
            listeners.get(i).onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (int i = 0, listenersSize = listeners.size; i < listenersSize; i++) {
            listeners.get(i).onStop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every call is logged under logTag before the superclass and the listeners see it.
        Log.d(logTag, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
        super.onActivityResult(requestCode, resultCode, data);
        for (int i = 0, listenersSize = listeners.size; i < listenersSize; i++) {
            listeners.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }

}
