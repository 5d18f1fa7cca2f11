/*
 * Bridges the Android lifecycle of a libGDX application to service objects held in two lists, so
 * services such as the Play Games session react to create, start, resume, result and permission
 * events without subclassing the activity. Each callback reaches the listeners in list order. A
 * listener added after a callback has fired never receives that earlier call. The sound manager is
 * created with the activity, so there is one per activity instance.
 */
package app.ads2;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.utils.Array;

/**
 * The libGDX activity with the services' lifecycle listeners: each callback is forwarded to the
 * listeners after the activity has handled it, and permission results go to permissionCallbacks.
 */
public abstract class AndroidActivity extends AndroidApplication {
    public final String tag = "FPackAndroid";
    /**
     * Services add themselves here, as GamesSession's constructor does. Only listeners already
     * present when onCreate runs get its onCreate call, which is what triggers ActivityHook's
     * sign-in setup.
     */
    public final Array<LifecycleAdapter> listeners = new Array<>();
    /**
     * Only onRequestPermissionsResult reads this list, so a listener must be added here, not to
     * listeners, to see permission answers.
     */
    public final Array<LifecycleAdapter> permissionCallbacks = new Array<>();
    /** Sound and music of the whole program. */
    public final ColorScheme soundManager = new ColorScheme();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onCreate();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (int i = 0; i < listeners.size; i++) {
            // resultCode is not passed on. Listeners get only the request code and the data
            // Intent, so they must judge success from the data alone.
            listeners.get(i).onActivityResult(requestCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissionCallbacks.size; i++) {
            permissionCallbacks.get(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
