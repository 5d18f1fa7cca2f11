/*
 * Tracks whether Bluetooth is on and passes a combined state on to its registered NearbyListeners.
 * Turning serving on registers a permission callback with the activity, asks for the BLUETOOTH
 * permission if it is not granted, reads the adapter state and registers a receiver for adapter
 * on/off broadcasts. Turning serving off removes both registrations. Listeners receive serving
 * only as serving && bluetoothOn, so they see false while the adapter is off even when serving was
 * requested. Scanning and advertising changes are forwarded unchanged, and getPeers merges the
 * peers of every listener.
 */
package app.nearby;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ads2.AndroidActivity;
import app.ads2.LifecycleAdapter;

import com.badlogic.gdx.Gdx;

import kotlin.collections.CollectionsKt;

import org.welvidex.fpack.lite.R;

public final class BleInterface implements NearbyListener, Cancelable {
    @NotNull
    public final String logTag = "BLEInterface";
    /**
     * Permission results are matched against this code both here and in GameServicesCallback kind
     * 0; only a grant under this code refreshes the state.
     */
    public final int requestCode = 65327;
    @NotNull
    public final AndroidActivity context;
    @NotNull
    public final BluetoothManager bluetoothManager;
    @NotNull
    public final ArrayList listeners;
    /**
     * Added to the activity's permissionCallbacks only while serving. On a grant it rereads the
     * adapter state and announces the serving state again, because bluetoothOn may have changed.
     */
    public final LifecycleAdapter permissionCallback;
    public final BroadcastReceiver stateReceiver;
    public boolean serving;
    public boolean scanning;
    public boolean advertising;
    public boolean bluetoothOn;

    public BleInterface(@NotNull AndroidActivity context, @NotNull BluetoothManager bluetoothManager) {
        super();
        this.context = context;
        this.bluetoothManager = bluetoothManager;
        this.listeners = new ArrayList();
        this.permissionCallback = new LifecycleAdapter() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // Only the first grant result is checked, which fits the single permission that is
                // requested.
                if (requestCode == BleInterface.this.requestCode && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateStatus();
                    synchronized (listeners) {
                        for (NearbyListener listener : (ArrayList<NearbyListener>) listeners) listener.onServingChanged(serving && bluetoothOn);
                    }
                }
            }
        };
        this.stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Bluetooth was turned on or off: the listeners serve only while it is on.
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    // Any state other than STATE_ON counts as off. That includes the turning-on
                    // and turning-off transitions, and a missing extra, which defaults to ERROR.
                    bluetoothOn = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON;
                    synchronized (listeners) {
                        for (NearbyListener listener : (ArrayList<NearbyListener>) listeners) listener.onServingChanged(serving && bluetoothOn);
                    }
                }
            }
        };
    }

    @Override
    public void onServingChanged(boolean serving) {
        // Repeat calls are ignored. Because serving starts false, a first call with false returns
        // here, so unregisterReceiver below only runs after registerReceiver has.
        if (this.serving == serving) return;

        this.serving = serving;
        if (serving) {
            this.context.permissionCallbacks.add(this.permissionCallback);

            // Runtime permission checks exist only from API 23 (M); below that the request is
            // skipped and the status is read directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                // If the system says a rationale should be shown, a dialog explains it first and
                // the OK button's PermissionClickListener continues from there; otherwise the
                // request goes out at once. runOnUiThread makes sure the dialog is built on the UI
                // thread, whichever thread calls this.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this.context, Manifest.permission.BLUETOOTH)) {
                    final AndroidActivity context = this.context;
                    context.runOnUiThread(() -> new AlertDialog.Builder(context)
                            .setMessage(R.string.bluetooth_discovery_info_permission)
                            .setPositiveButton(android.R.string.ok, new PermissionClickListener(this, 0))
                            .setNegativeButton(android.R.string.cancel, null)
                            .create()
                            .show());
                } else {
                    ActivityCompat.requestPermissions(this.context, new String[]{Manifest.permission.BLUETOOTH}, requestCode);
                }
            }
            // Runs before the listeners are notified below, so they receive the current adapter
            // state rather than a stale one.
            updateStatus();

            // Registered after the first read, so later on/off changes keep bluetoothOn current.
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            this.context.registerReceiver(this.stateReceiver, filter);
        } else {
            this.context.permissionCallbacks.removeValue(this.permissionCallback, true);
            context.unregisterReceiver(this.stateReceiver);
        }

        // Listeners are notified in both directions. For example, serving true with the adapter
        // off gives listeners false, and a later STATE_ON broadcast sends them true.
        synchronized (listeners) {
            for (NearbyListener listener : (ArrayList<NearbyListener>) listeners) listener.onServingChanged(serving && bluetoothOn);
        }
    }

    @Override
    public void onScanningChanged(boolean scanning) {
        // Scanning state is passed through as is, not combined with bluetoothOn; a repeated value
        // is dropped.
        if (this.scanning == scanning) return;

        this.scanning = scanning;
        synchronized (listeners) {
            for (NearbyListener listener : (ArrayList<NearbyListener>) listeners) listener.onScanningChanged(this.scanning);
        }
    }

    @Override
    public void onAdvertisingChanged(boolean advertising) {
        if (this.advertising == advertising) return;

        this.advertising = advertising;
        synchronized (this.listeners) {
            for (NearbyListener listener : (ArrayList<NearbyListener>) listeners) listener.onAdvertisingChanged(this.advertising);
        }
    }

    @Override
    @NotNull
    public Iterable getPeers() {
        // Collects each listener's Iterable of peers, then Kotlin's flatten joins them in listener
        // order into one list; with no listeners the result is an empty list.
        ArrayList destination = new ArrayList(this.listeners.size());
        for (NearbyListener listener : (ArrayList<NearbyListener>) this.listeners) {
            destination.add(listener.getPeers());
        }
        return CollectionsKt.flatten(destination);
    }

    @Override
    public void cancel() {
        // Asks the default adapter to turn on; does nothing when the device has no Bluetooth
        // adapter.
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) adapter.enable();
    }

    @Override
    public boolean isFinished() {
        // Returns true once the adapter has been seen as on, either by updateStatus or by the
        // state receiver.
        return bluetoothOn;
    }

    @Override
    public boolean isCancelled() {
        // Depends only on the platform level: true from API 21 (LOLLIPOP) on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public void updateStatus() {
        try {
            // Needs an adapter in STATE_ON; no adapter gives false. If the query throws, the error
            // is logged and bluetoothOn keeps its previous value.
            bluetoothOn = bluetoothManager.getAdapter() != null && bluetoothManager.getAdapter().getState() == BluetoothAdapter.STATE_ON;
        } catch (Exception e) {
            Gdx.app.error(this.logTag, "Failed to update connection status", e);
        }
    }
}
