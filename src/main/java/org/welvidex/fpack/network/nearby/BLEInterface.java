/*
 * Controls a Bluetooth LE transport built from child NearbyService objects that are added before
 * it starts. Its advertise, discover and running flags are pushed to every child when they change,
 * but a child only runs while this interface is running and the adapter is on. Starting registers
 * a permission listener in context.B, asks for the connect permission if it is missing, reads the
 * adapter state and registers a receiver for adapter state broadcasts; stopping removes the
 * listener and the receiver. Adapter broadcasts and a granted permission both recompute connected
 * and push the running state to the children again.
 */
package org.welvidex.fpack.network.nearby;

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
import java.util.List;
import java.util.Objects;

import org.welvidex.fpack.lite.R;

import unnamed.at0;
import unnamed.g8;
import unnamed.hp0;
import unnamed.j2;
import unnamed.q2;
import unnamed.us;
import unnamed.ws0;
import unnamed.xp3;

public final class BLEInterface implements NearbyService, NearbyInterface {

    private final hp0 context;
    private final BluetoothManager bt;

    /**
     * Children can only be added while stopped; the loops that push state to them synchronize on
     * this list.
     */
    private final List<NearbyService> networkServices = new ArrayList<>();
    private final String tag = "BLEInterface";

    /**
     * Ties a permission result back to this interface; results with any other request code are
     * ignored.
     */
    private final int PERMISSION_REQUEST_BLUETOOTH = 65327;
    private final g8 permissionService = new g8() {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Objects.requireNonNull(permissions);
            Objects.requireNonNull(grantResults);

            // Only the first result is checked, which matches the single permission requested in
            // setRunning. An empty array, as when a request is cancelled, changes nothing.
            if (requestCode == PERMISSION_REQUEST_BLUETOOTH) {
                if (grantResults.length != 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // After a grant, the adapter state is read again so children can start at
                        // once if Bluetooth is already on.
                        updateConnected();
                        synchronized (networkServices) {
                            for (NearbyService service : networkServices) {
                                service.setRunning(connected && getRunning());
                            }
                        }
                    }
                }
            }
        }
    };

    public BLEInterface(hp0 activity, BluetoothManager btManager) {
        Objects.requireNonNull(activity);
        Objects.requireNonNull(btManager);
        context = activity;
        bt = btManager;
    }

    private void updateConnected() {
        try {
            // True only with a non-null adapter in STATE_ON; if an exception is thrown, the
            // previous value of connected is kept.
            connected = bt.getAdapter() != null && bt.getAdapter().getState() == BluetoothAdapter.STATE_ON;
        } catch (Exception exc) {
            ws0.w.h(tag, "Failed to update connection status", exc);
        }
    }

    private final BroadcastReceiver btReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Objects.requireNonNull(context);
            Objects.requireNonNull(intent);

            if (at0.b(intent.getAction(), BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Bluetooth state changed
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // A missing extra reads as ERROR, so a malformed broadcast marks the adapter as
                // off; the turning-on and turning-off states also count as off.
                connected = state == BluetoothAdapter.STATE_ON;
                synchronized (networkServices) {
                    for (NearbyService service : networkServices) {
                        service.setRunning(connected && getRunning());
                    }
                }
            }
        }
    };


    @Override
    public void activate() {
        try {
            // Only shows the system's enable-Bluetooth request; connected changes later through
            // the state broadcast, and only while the receiver is registered.
            context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        } catch (Exception exc) {
            ws0.w.h(tag, "Failed to request Bluetooth activation", exc);
        }
    }

    public final void add(NearbyService service) {
        Objects.requireNonNull(service);

        if (!getRunning()) {
            networkServices.add(service);
        } else {
            // While running, the service goes to q2.l with this message instead of into the list.
            q2.l("Service may only be added before starting the interface");
        }
    }

    @Override
    public boolean canAdvertise() {
        return true;
    }

    @Override
    public boolean canBeActivated() {
        return true;
    }

    private boolean connected = false;

    @Override
    public boolean isActivated() {
        return connected;
    }

    private boolean advertise = false;

    @Override
    public boolean getAdvertise() {
        return advertise;
    }

    @Override
    public void setAdvertise(boolean value) {
        // Returns early when the value is unchanged, so children are not notified twice.
        if (advertise == value) {
            return;
        }

        advertise = value;
        synchronized (networkServices) {
            for (NearbyService service : networkServices) {
                service.setAdvertise(getAdvertise());
            }
        }
    }

    @Override
    public Iterable<Object> getConnectionPointInfos() {
        // Collects one iterable per child; us.M then combines them into the returned result.
        ArrayList<Iterable<Object>> infos = new ArrayList<>(us.L(this.networkServices, 10));
        for (NearbyService service : this.networkServices) {
            infos.add(service.getConnectionPointInfos());
        }
        return us.M(infos);
    }

    private boolean discover = false;

    @Override
    public boolean getDiscover() {
        return discover;
    }

    @Override
    public void setDiscover(boolean value) {
        if (this.discover == value) {
            return;
        }

        this.discover = value;
        synchronized (networkServices) {
            for (NearbyService service : networkServices) {
                service.setDiscover(getDiscover());
            }
        }
    }

    private boolean running = false;

    @Override
    public boolean getRunning() {
        return running;
    }

    @Override
    public void setRunning(boolean value) {
        // This early return also prevents registering the receiver twice, or unregistering one
        // that was never registered.
        if (this.running == value) {
            return;
        }

        running = value;

        if (value) {
            // The listener is added before the permission request below, so the grant result can
            // reach it.
            context.B.add(permissionService);

            String perm;
            // On Android 12 and later BLUETOOTH_CONNECT is the runtime permission checked; earlier
            // releases check BLUETOOTH.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                perm = Manifest.permission.BLUETOOTH_CONNECT;
            } else {
                perm = Manifest.permission.BLUETOOTH;
            }

            if (xp3.e(context, perm) != PackageManager.PERMISSION_GRANTED) {
                if (j2.O(context, perm)) {

                    // Provide an additional rationale to the user. This would happen if the user denied the
                    // request previously, but didn't check the "Don't ask again" checkbox.
                    context.runOnUiThread(() -> new AlertDialog.Builder(context)
                            .setMessage(R.string.bluetooth_discovery_info_permission)
                            .setPositiveButton(android.R.string.ok, (di, i) ->
                                    // Permission is missing and must be requested.
                                    context.requestPermissions(new String[]{perm}, PERMISSION_REQUEST_BLUETOOTH))
                            .setNegativeButton(android.R.string.cancel, null)
                            .create()
                            .show());

                } else {
                    // Request permission now. It's possible this can be auto answered if device policy
                    // sets the permission in a given state or the user denied the request previously
                    j2.N(context,
                            new String[]{perm},
                            PERMISSION_REQUEST_BLUETOOTH);
                }
            }

            // The adapter state is read now because the receiver registered next only reports
            // later changes.
            updateConnected();

            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(btReceiver, filter);

        } else {
            // Mirrors the start branch by removing the same listener instance and unregistering
            // the receiver.
            context.B.removeValue(permissionService, true);

            context.unregisterReceiver(btReceiver);
        }

        synchronized (networkServices) {
            for (NearbyService service : networkServices) {
                // For example, if the interface starts while the adapter is off, children get
                // false here; the receiver starts them later when STATE_ON arrives.
                service.setRunning(value && connected);
            }
        }

    }
}
