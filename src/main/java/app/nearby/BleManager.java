/*
 * Drives Bluetooth Low Energy discovery for the nearby layer. The NearbyListener callbacks record
 * whether serving, scanning and advertising are wanted, and each change calls update. update
 * checks runtime permissions and the adapter, then starts or stops a local server, LE advertising
 * and LE scanning until the actual flags match the requested ones. onDeviceFound keeps one
 * outgoing connection per discovered device in gatts and skips devices that a peer already
 * reaches. Advertising and the scan filter both use nearby.serviceUuid.
 */
package app.nearby;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.ads2.AndroidActivity;
import app.core3.TimedAction;
import channel.DispatchTask;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.oio.OioEventLoopGroup;
import io.netty.util.concurrent.EventExecutorGroup;

/**
 * BLE version
 */
public final class BleManager implements NearbyListener {
    public final NearbyManager nearby;
    public final AndroidActivity activity;
    public final BluetoothManager bluetoothManager;
    /**
     * Holds the local server's event-loop groups and bound channel. update builds them on the
     * first advertise, and server.stop() is called when advertising stops or the adapter is off.
     */
    public final TimedAction server;
    /**
     * Passed to requestPermissions so the results can be told apart: locationRequestCode for the
     * scan location request, bluetoothRequestCode for every Bluetooth permission request.
     */
    public final int locationRequestCode = 65320, bluetoothRequestCode = 65332;
    /**
     * Sits in activity.permissionCallbacks only while active is true; onServingChanged adds and
     * removes it.
     */
    public final GameServicesCallback activityListener = new GameServicesCallback(this, 1);

    /**
     * isScanning and isAdvertising record what is actually running, while scanRequested and
     * advertiseRequested record what the listener asked for. active gates both, so a side starts
     * only when active and its own request flag are true.
     */
    public boolean isScanning, scanRequested, isAdvertising, advertiseRequested, active;
    /**
     * The callback objects passed to the start calls are kept because stopAdvertising, stopScan
     * and stopLeScan must be given the same instances to stop the matching operation.
     */
    public AdvertiseListener advertiseCallback;
    public ScanResultListener scanCallback;
    public LeScanListener leScanCallback;
    /**
     * One outgoing connection per discovered device, read and written inside synchronized (gatts)
     * in onDeviceFound.
     */
    public final HashMap<BluetoothDevice, OutgoingNearbyConnection> gatts = new HashMap<>();

    public BleManager(AndroidActivity activity, BluetoothManager bluetoothManager, NearbyManager nearby) {
        this.activity = activity;
        this.bluetoothManager = bluetoothManager;
        this.nearby = nearby;
        this.server = new TimedAction(activity, bluetoothManager, nearby);
    }

    /**
     * Opens an outgoing connection to device unless one is already under way, either through a
     * peer in nearby.connections or through gatts.
     */
    public void onDeviceFound(BluetoothDevice device) {
        BleDeviceAddress remoteAddress = new BleDeviceAddress(device);

        // look for a peer that already has an outgoing connection to this device
        EndPoint otherPeer = null;
        // Walks every peer and each of its connections. The inner break only leaves the connection
        // loop, so the check below is what stops the peer loop.
        for (Object peer : nearby.connections.values()) {
            for (Object connection : ((EndPoint) peer).connections) {
                if (connection instanceof OutgoingNearbyConnection && Objects.equals(((OutgoingNearbyConnection) connection).remoteAddress, remoteAddress)) {
                    otherPeer = (EndPoint) peer;
                    break;
                }
            }
            if (otherPeer != null) {
                break;
            }
        }
        // A peer holding such a connection blocks a new one only while its state is 0; in any
        // other state the gatts check decides.
        if (otherPeer != null && otherPeer.state == 0) {
            return;
        }
        // The lookup and the insert share one lock, so two concurrent discoveries of the same
        // device cannot both create a client.
        synchronized (gatts) {
            OutgoingNearbyConnection client = gatts.get(device);
            // An existing client is kept unless its getState() returns 2, in which case a fresh
            // one replaces it. If there is no client, this also falls through to the creation
            // below.
            if (client != null && client.getState() != 2) {
                return;
            }

            client = new OutgoingNearbyConnection(new DispatchTask(this, 26), true, nearby, remoteAddress, null, 2);
            // The client is stored before connect, so a later discovery of the same device finds
            // it and returns early.
            gatts.put(device, client);
            client.connect();
        }
    }

    /**
     * Starts or stops advertising and scanning to match the requested state.
     */
    public void update() {
        AndroidActivity activity = this.activity;
        BluetoothManager bluetoothManager = this.bluetoothManager;

        // Each early return here leaves the actual flags unchanged, so the next update call, after
        // a grant or a new request, retries the whole sequence.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            // When the system asks for a rationale, a rationale task is posted to the UI thread
            // instead of requesting the permission directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.BLUETOOTH)) {
                activity.runOnUiThread(new PermissionRationaleTask(this, 0));
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH}, bluetoothRequestCode);
            }
            return;
        }
        // From Android 12 (S) scanning and advertising need their own permissions. Only the missing
        // ones are requested; a grant runs update again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ArrayList<String> missing = new ArrayList<>();
            for (String permission : new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE}) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
            }
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), bluetoothRequestCode);
                return;
            }
        }

        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        // With the adapter off, the server is stopped and the flags and callbacks are cleared
        // without calling the stop APIs. Once the adapter is back on, update starts whatever is
        // still requested from scratch.
        if (!adapter.isEnabled()) {
            server.stop();
            isAdvertising = false;
            advertiseCallback = null;
            isScanning = false;
            scanCallback = null;
            leScanCallback = null;
            return;
        }
        NearbyManager nearby = this.nearby;

        // Advertising through BluetoothLeAdvertiser needs API 21; on older versions only the
        // scanning part below runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean advertise = active & advertiseRequested;
            if (advertise && !isAdvertising) {
                // The server side is built only once. If any step throws, everything built so far
                // is closed: channel first, then child group, then group. The fields are then
                // nulled so a later update tries again. Advertising does not start after such a
                // failure.
                if (server.group == null) {
                    server.group = new OioEventLoopGroup();
                    server.childGroup = new OioEventLoopGroup();
                    try {
                        ServerBootstrap bootstrap = new ServerBootstrap();
                        OioEventLoopGroup group = server.group;
                        OioEventLoopGroup childGroup = server.childGroup;
                        // Any exception from these checks, the bootstrap setup or the bind is
                        // handled by the catch below.
                        if (group == null) {
                            throw new NullPointerException("group");
                        }
                        if (bootstrap.config().group() != null) {
                            throw new IllegalStateException("group set already");
                        }
                        if (bootstrap.config().childGroup() != null) {
                            throw new IllegalStateException("childGroup set already");
                        }
                        if (childGroup == null) {
                            throw new NullPointerException("childGroup");
                        }
                        bootstrap.group(group, childGroup);
                        bootstrap.channelFactory(new DispatchTask(server, 25));
                        bootstrap.childHandler(new NearbyChannelInitializer(server));
                        // syncUninterruptibly blocks until the bind finishes and rethrows a bind
                        // failure, so serverChannel is assigned only for a bound channel.
                        server.serverChannel = bootstrap.bind(NetUtils.LOCAL_BLE_ADDRESS).syncUninterruptibly().channel();
                    } catch (Exception e) {
                        Channel serverChannel = server.serverChannel;
                        if (serverChannel != null) {
                            serverChannel.close();
                        }
                        server.serverChannel = null;
                        EventExecutorGroup childGroup = server.childGroup;
                        if (childGroup != null) {
                            childGroup.shutdownGracefully();
                        }
                        EventExecutorGroup group = server.group;
                        if (group != null) {
                            group.shutdownGracefully();
                        }
                        server.childGroup = null;
                        server.group = null;
                    }
                }
                // The group is checked again because the catch nulls it on failure; a non-null
                // group here means the server was bound.
                if (server.group != null) {
                    // The flag is set before the advertiser is fetched, so later updates do not
                    // re-enter this branch even when getBluetoothLeAdvertiser returns null.
                    isAdvertising = true;
                    advertiseCallback = new AdvertiseListener();

                    // Low-latency mode and high power are used. The advertisement is connectable
                    // so peers can reach the server, and timeout 0 keeps it running until it is
                    // stopped.
                    AdvertiseSettings.Builder aso = new AdvertiseSettings.Builder()
                        .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                        .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                        .setConnectable(true)
                        .setTimeout(0);
                    AdvertiseData.Builder adb = new AdvertiseData.Builder()
                        .addServiceUuid(new ParcelUuid(nearby.serviceUuid));

                    BluetoothLeAdvertiser advertiser = adapter.getBluetoothLeAdvertiser();
                    if (advertiser != null) {
                        advertiser.startAdvertising(aso.build(), adb.build(), advertiseCallback);
                    }
                }
            } else if (!advertise && isAdvertising) {
                // The server is torn down first, then the advertisement is stopped with the same
                // callback instance that started it.
                server.stop();
                isAdvertising = false;
                BluetoothLeAdvertiser advertiser = adapter.getBluetoothLeAdvertiser();
                if (advertiser != null) {
                    //noinspection MissingPermission
                    advertiser.stopAdvertising(advertiseCallback);
                }
                advertiseCallback = null;
            }
        }
        // Scanning runs on every version: the start and stop paths pick the LE scanner from API 21
        // and the older startLeScan API before that.
        boolean scan = active & scanRequested;
        if (scan && !isScanning) {
            // From API 23, scanning waits for location permission. It is blocked only when both
            // coarse and fine are missing, and only coarse is then requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && //
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && //
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    activity.runOnUiThread(new PermissionRationaleTask(this, 1));
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
                }
                return;
            }

            // The flag is set before the scanner call, and the filter keeps only advertisements
            // carrying nearby.serviceUuid.
            isScanning = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                scanCallback = new ScanResultListener(this);
                adapter.getBluetoothLeScanner().startScan(Collections.singletonList(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(nearby.serviceUuid)).build()), new ScanSettings.Builder().build(), scanCallback);
            } else {
                leScanCallback = new LeScanListener(this);
                //noinspection deprecation
                adapter.startLeScan(new UUID[]{nearby.serviceUuid}, leScanCallback);
            }
        } else if (!scan && isScanning) {
            // Stopping uses the API that matches the one that started the scan, with the stored
            // callback.
            isScanning = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //noinspection MissingPermission
                adapter.getBluetoothLeScanner().stopScan(scanCallback);
                scanCallback = null;
            } else {
                //noinspection deprecation
                adapter.stopLeScan(leScanCallback);
                leScanCallback = null;
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc="NearbyListener">

    @Override public void onServingChanged(boolean isServing) {
        // Repeated calls with the same value do nothing, so the permission listener is added or
        // removed once per change.
        if (active == isServing) {
            return;
        }
        active = isServing;
        GameServicesCallback listener = activityListener;
        if (isServing) {
            activity.permissionCallbacks.add(listener);
        } else {
            activity.permissionCallbacks.removeValue(listener, true);
        }
        update();
    }

    /**
     * This manager exposes no peers of its own.
     */
    @Override public Iterable getPeers() {
        return Collections.emptyList();
    }

    @Override public void onScanningChanged(boolean scanning) {
        // Only a change of the requested flag triggers update; onAdvertisingChanged follows the
        // same pattern.
        if (scanRequested == scanning) {
            return;
        }
        scanRequested = scanning;
        update();
    }

    @Override public void onAdvertisingChanged(boolean advertising) {
        if (advertiseRequested == advertising) {
            return;
        }
        advertiseRequested = advertising;
        update();
    }

    // </editor-fold>
}
