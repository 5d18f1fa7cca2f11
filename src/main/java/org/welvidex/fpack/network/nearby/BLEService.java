/*
 * Runs the Bluetooth LE side of nearby networking, where setup() matches advertising and scanning
 * to the running, advertise and discover flags and starts or stops the BLERxTxServer along with
 * advertising. Each setter changes one flag and calls setup() again. So does the permission
 * callback, which is registered in activity.B while running. Because setup() is called over and
 * over, its start and stop branches run only when the wanted state differs from the registered
 * one. Scan results go to onDeviceDiscovered, which keeps one OutgoingNearbyConnection per device
 * in the devices map, unless an endpoint already holds a connected outgoing connection to that
 * address.
 */
package org.welvidex.fpack.network.nearby;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.welvidex.fpack.lite.R;

import unnamed.at0;
import unnamed.g8;
import unnamed.hp0;
import unnamed.j2;
import unnamed.tc0;
import unnamed.xp3;

/**
 * Central class which listen to incoming BLE connections and controls outgoing BLE connections.
 */
public final class BLEService implements NearbyService {
    
    private final hp0 activity;
    private final BluetoothManager bt;
    private final Nearby nearby;
    /**
     * Started when advertising starts, and stopped when advertising is turned off, fails to start,
     * fails later, or the adapter is off.
     */
    private BLERxTxServer uartServer;
    
    /**
     * The two request codes tell bluetooth requests from location requests, though a grant of
     * either leads to the same setup() call.
     */
    private final int PERMISSION_REQUEST_COARSE_LOCATION = 65320;
    private final int PERMISSION_REQUEST_BLUETOOTH = 65332;
    private final String tag = "BLEService";

    public BLEService(final hp0 activity, final BluetoothManager bt, final Nearby nearby) {
        this.activity = activity;
        this.bt = bt;
        this.nearby = nearby;
        uartServer = new BLERxTxServer(activity, bt, nearby);
    }

    /**
     * Handles results only while registered, that is while running. A grant, judged by the first
     * entry of grantResults, reruns setup() so the step that was waiting for the permission can go
     * ahead; denied or empty results do nothing.
     */
    private final g8 permissionService = new g8() {
        @Override
        public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
            if (requestCode == PERMISSION_REQUEST_COARSE_LOCATION && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setup();
            }
            if (requestCode == PERMISSION_REQUEST_BLUETOOTH && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setup();
            }
        }
    };
    
    /* --------------------- Advertise -------------------- */

    private boolean advertise;
    /**
     * Records whether the platform accepted the start call; besides setup(), the failure callbacks
     * clear these flags.
     */
    private volatile boolean advertiserRegistered;
    private AdvertiseCallback advertiser;

    /* ------------------ Discover ---------------- */

    private volatile boolean discovererRegistered;
    private boolean discover;
    private BluetoothAdapter.LeScanCallback discovererLegacy;
    private ScanCallback discoverer;

    /**
     * Keyed by device and locked on itself in onDeviceDiscovered, because scan callbacks call it;
     * entries are replaced, never removed, so each device maps to its most recent connection.
     */
    private final HashMap<BluetoothDevice, OutgoingNearbyConnection> devices = new HashMap<>();

    /**
     * Runs for every scan hit, including repeats of the same device. It first searches every
     * endpoint's connections for an outgoing one whose remote address matches (compared with
     * at0.b); the two breaks stop at the first match, and a connected match ends the call.
     */
    private void onDeviceDiscovered(final BluetoothDevice device) {

        final BLEDeviceAddress address = new BLEDeviceAddress(device);

        // Look for an endpoint already having an outgoing connection to this address
        EndPoint point = null;
        for (final EndPoint endPoint : nearby.getEndpoints().values()) {
            for (final Connection connection : endPoint.getConnections()) {
                if ((connection instanceof OutgoingConnection) && at0.b(((OutgoingConnection) connection).getRemoteAddress(), address)) {
                    point = endPoint;
                    break;
                }
            }
            if (point != null) {
                break;
            }
        }
        if (point != null && point.isConnected()) {
            return;
        }

        // A new connection is made only when the device has none or its current one reports state
        // 2, so repeated scan hits during a live attempt don't start a second one.
        synchronized (devices) {
            final OutgoingNearbyConnection connection = devices.get(device);
            if (connection == null || connection.getState() == 2) {
                // Passes a supplier rather than a channel, so the connection gets a fresh
                // BLERxTxOutgoingChannel from createOutgoingChannel whenever it asks for one.
                final OutgoingNearbyConnection newConnection = new OutgoingNearbyConnection(() -> createOutgoingChannel(), true, nearby, address, null, 2, 16, null);
                devices.put(device, newConnection);
                newConnection.connect();
            }
        }

    }

    private BLERxTxOutgoingChannel createOutgoingChannel() {
        return new BLERxTxOutgoingChannel(bt, activity, null, 4, null);
    }

    /**
     * Stops / starts the ble uart server.
     */
    private final void setup() {

        // The Bluetooth permission names depend on the API level: BLUETOOTH_CONNECT, BLUETOOTH_SCAN
        // and BLUETOOTH_ADVERTISE from Android 12 (S), BLUETOOTH before. Without them nothing else
        // happens in this call; the permission callback calls setup() again.
        final String[] requestPermissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestPermissions = new String[]{Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE};
        } else {
            requestPermissions = new String[]{Manifest.permission.BLUETOOTH};
        }
        final String[] missingPermissions = missingPermissions(requestPermissions);
        if (missingPermissions.length != 0) {
            // The rationale dialog covers only the first missing permission, while the direct
            // request asks for all missing ones at once.
            final String permissionToRequest = missingPermissions[0];
            if (j2.O(activity, permissionToRequest)) {
                activity.runOnUiThread(() -> showBluetoothRationale(permissionToRequest));
            } else {
                // No explanation needed, we can request the permission.
                j2.N(activity,
                        missingPermissions,
                        PERMISSION_REQUEST_BLUETOOTH);
            }
            return;
        }
        
        final BluetoothAdapter adapter = bt.getAdapter();
        // With the adapter off, all flags and callbacks are cleared without calling
        // stopAdvertising or stopScan, so the next setup() after Bluetooth is enabled starts both
        // afresh.
        if (!adapter.isEnabled()) {
            uartServer.stop();
            advertiserRegistered = false;
            advertiser = null;
            
            discovererRegistered = false;
            discovererLegacy = null;
            discoverer = null;
            return;
        }

        // Advertising is wanted only when running and advertise are both true; e.g. running=true,
        // advertise=false while registered takes the stop branch below.
        final boolean shouldAdvertise = getRunning() & getAdvertise();
        if (shouldAdvertise && !advertiserRegistered) {
            uartServer.start();

            advertiser = new AdvertiseCallback() {
                @Override
                public void onStartSuccess(final AdvertiseSettings settingsInEffect) {
                }

                @Override
                public void onStartFailure(int errorCode) {
                    advertiserRegistered = false;
                    uartServer.stop();
                }
            };

            final AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder()
                    .setAdvertiseMode(2)

                    .setTxPowerLevel(3).setConnectable(true).setTimeout(0);
            // Uses the same nearby service UUID that the scan filter below matches.
            final AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder().addServiceUuid(new ParcelUuid(nearby.getBtServiceUUID()));

            // The advertiser can be null; in that case, or when the call throws,
            // advertiserRegistered stays false and the check below stops the server again.
            final BluetoothLeAdvertiser adv = adapter.getBluetoothLeAdvertiser();
            if (adv != null) {
                try {
                    adv.startAdvertising(settingsBuilder.build(), dataBuilder.build(), advertiser);
                    // Set once the call returns; an asynchronous failure reported later clears it
                    // in onStartFailure.
                    advertiserRegistered = true;
                } catch (Exception ex) {
                    Log.w(tag, "Failed to start advertising", ex);
                }
            }

            if (!advertiserRegistered) {
                // Advertising server failed
                uartServer.stop();
            }
        } else if (!shouldAdvertise && advertiserRegistered) {
            uartServer.stop();
            advertiserRegistered = false;
            try {
                final BluetoothLeAdvertiser adv = adapter.getBluetoothLeAdvertiser();
                if (adv != null) {
                    adv.stopAdvertising(advertiser);
                }
            } catch (Exception ex) {
                Log.w(tag, "Failed to stop advertising", ex);
            }
            advertiser = null;
        }

        final boolean shouldDiscover = getRunning() & getDiscover();
        if (shouldDiscover && !discovererRegistered) {
            // Location permission is checked only up to API 30, fine location from API 29 and
            // coarse before; from API 31 the check is skipped.
            final String permission = Build.VERSION.SDK_INT >= 29? Manifest.permission.ACCESS_FINE_LOCATION: Manifest.permission.ACCESS_COARSE_LOCATION;
            if (Build.VERSION.SDK_INT <= 30
            && xp3.e(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // While the permission is pending, discovererRegistered stays false, so the
                // setup() call triggered by a grant comes back into this branch.
                if (j2.O(activity, permission)) {
                    activity.runOnUiThread(() -> showLocationRationale(permission));
                } else {
                    // No explanation needed, we can request the permission.
                    j2.N(activity,
                            new String[]{permission},
                            PERMISSION_REQUEST_COARSE_LOCATION);
                }
            } else {
                // Single and batched results both go to onDeviceDiscovered; a scan failure only
                // clears the flag, so the next setup() call tries scanning again.
                discoverer = new ScanCallback() {
                    @Override
                    public void onBatchScanResults(final List<ScanResult> results) {
                        for (final ScanResult result : results) {
                            onDeviceDiscovered(result.getDevice());
                        }
                    }
                    @Override
                    public void onScanResult(int callbackType, final ScanResult result) {
                        onDeviceDiscovered(result.getDevice());
                    }
                    @Override
                    public void onScanFailed(int errorCode) {
                        discovererRegistered = false;
                    }
                };

                final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                if (scanner != null) {
                    try {
                        // The one filter lets through only advertisements that carry nearby's
                        // service UUID.
                        scanner.startScan(at0.n(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(nearby.getBtServiceUUID())).build()), new ScanSettings.Builder().build(), discoverer);
                        discovererRegistered = true;
                    } catch (Exception ex) {
                        Log.w(tag, "Failed to start scan", ex);
                    }
                }
            }
        } else if (!shouldDiscover && discovererRegistered) {
            discovererRegistered = false;
            try {
                final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                if (scanner != null) {
                    scanner.stopScan(discoverer);
                }
            } catch (Exception ex) {
                Log.w(tag, "Failed to stop scan", ex);
            }
            discoverer = null;
            discovererLegacy = null;
        }
    }

    /**
     * Returns the permissions not yet granted, in input order; an empty result lets setup()
     * continue.
     */
    private String[] missingPermissions(final String[] permissions) {
        final ArrayList<String> missing = new ArrayList<>();
        for (final String permission : permissions) {
            if (xp3.e(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * Both rationale dialogs show the same message; OK requests just the one permission, and
     * cancel leaves setup() waiting until it is next called.
     */
    private void showBluetoothRationale(final String permission) {
        new AlertDialog.Builder(activity)
            .setMessage(R.string.bluetooth_discovery_info_permission)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> requestBluetoothPermission(permission))
            .setNegativeButton(android.R.string.cancel, null).create().show();
    }

    /**
     * Uses the same request code as the j2.N path in setup(), so permissionService handles the
     * result the same way.
     */
    private void requestBluetoothPermission(final String permission) {
        activity.requestPermissions(new String[]{permission}, PERMISSION_REQUEST_BLUETOOTH);
    }

    private void showLocationRationale(final String permission) {
        new AlertDialog.Builder(activity)
            .setMessage(R.string.bluetooth_discovery_info_permission)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> requestLocationPermission(permission))
            .setNegativeButton(android.R.string.cancel, null).create().show();
    }

    private void requestLocationPermission(final String permission) {
        activity.requestPermissions(new String[]{permission}, PERMISSION_REQUEST_COARSE_LOCATION);
    }

    /**
     * Ignores signal strength and scan record and handles the device like any other discovery.
     */
    private void onDeviceFound(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
        onDeviceDiscovered(device);
    }

    public boolean getAdvertise() {
        return advertise;
    }

    /**
     * Maps the three BluetoothDevice bond constants to lowercase labels; any other value gives
     * "invalid state".
     */
    public final String getBluetoothBondStateString(int state) {
        switch (state) {
            case BluetoothDevice.BOND_NONE:
                return "none";
            case BluetoothDevice.BOND_BONDING:
                return "bonding";
            case BluetoothDevice.BOND_BONDED:
                return "bonded";
            default:
                return "invalid state";
        }
    }

    @Override
    public Iterable<Object> getConnectionPointInfos() {
        return tc0.a;
    }

    public boolean getDiscover() {
        return discover;
    }

    public boolean getRunning() {
        return running;
    }

    /**
     * Returns early on an unchanged value, so setup() runs only when a flag actually flips.
     */
    public void setAdvertise(boolean value) {
        if (advertise == value) return;
        advertise = value;
        setup();
    }

    public void setDiscover(boolean value) {
        if (discover == value) return;
        discover = value;
        setup();
    }

    private boolean running;

    @Override
    public void setRunning(boolean value) {
        if (running == value) return;
        running = value;

        // Registered before setup() runs, so the callback is in place for any permission request
        // that call makes.
        if (value) activity.B.add(permissionService);
        else activity.B.removeValue(permissionService, true);

        setup();
    }
}
