package app.ads2;

import android.content.Intent;

/**
 * Listener of the activity's lifecycle. AndroidActivity forwards each callback, after its own
 * handling, to the listeners it holds; every method does nothing unless overridden.
 */
public abstract class LifecycleAdapter {

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
