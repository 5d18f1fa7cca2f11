/*
 * Builds a Nearby instance and attaches up to two transports, each wrapped in an anonymous
 * PermissionService that carries the permissions it needs: Wi-Fi when the package manager reports
 * the Wi-Fi feature, and Bluetooth LE when it reports BLE. When a wrapper's createService is
 * called, it builds the real interface, registers it on the Nearby object through setWifi or
 * setBluetooth, adds discovery services to it and returns it. It returns null when the system
 * service is missing or access fails. Wi-Fi discovery uses NsdService when an NSD system service
 * exists, and otherwise an MDNSService driven by a multicast lock.
 */
package org.welvidex.fpack.network.nearby;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;

import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.kryo.Kryo;

import java.util.Objects;

import unnamed.hp0;
import unnamed.ja2;
import unnamed.wi1;
import unnamed.ws0;

public final class AndroidNearbyFactory implements NearbyFactory {

    /**
     * Kept for the factory's lifetime; it is used for the feature checks here and is handed to
     * every wrapper and interface created below.
     */
    private final hp0 activity;

    public AndroidNearbyFactory(hp0 activity) {
        Objects.requireNonNull(activity);
        this.activity = activity;
    }

    public final hp0 getActivity() {
        return activity;
    }

    @Override
    public Nearby newInstance(wi1 receiver, String type, String serviceId, Pool<Kryo> kryoPool) {
        Objects.requireNonNull(receiver);
        Objects.requireNonNull(type);
        Objects.requireNonNull(serviceId);
        Objects.requireNonNull(kryoPool);

        // Build.MODEL is passed as the third constructor argument, and requireNonNull turns a null
        // model into an immediate NullPointerException.
        Nearby service = new Nearby(receiver, type, Objects.requireNonNull(Build.MODEL), serviceId, kryoPool);

        //Wifi
        {
            // Devices without the Wi-Fi hardware feature get no Wi-Fi service at all, not a
            // failing one.
            if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI)) {
                service.add(new PermissionService(activity, service, new String[]{"android.permission.ACCESS_WIFI_STATE",
                        "android.permission.CHANGE_WIFI_STATE",
                        "android.permission.CHANGE_WIFI_MULTICAST_STATE"}) {

                    // Called from the MDNS lock callback: true acquires the lock and false
                    // releases it. Because the lock is not reference counted, one release undoes
                    // any number of acquires. ja2.a is returned so the lambda passed to
                    // setMulticastLock has a value to return.
                    private ja2 applyMulticastLock(WifiManager.MulticastLock acquire, boolean sdk) {
                        if (sdk)
                            acquire.acquire();
                        else
                            acquire.release();
                        return ja2.a;
                    }

                    @SuppressLint("NewApi")
                    @Override
                    public NearbyService createService() {
                        try {
                            WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            if (wifiManager != null) {
                                WifiInterface wifiInterface = new WifiInterface(activity, wifiManager);
                                // The interface is set on the Nearby object before any discovery
                                // service is added to it.
                                service.setWifi(wifiInterface);

                                // A non-null NSD system service selects NsdService; only when it
                                // is absent does the code fall back to MDNS, which needs a
                                // multicast lock.
                                if (getActivity().getSystemService(Context.NSD_SERVICE) != null) {
                                    Object s = getActivity().getSystemService(Context.NSD_SERVICE);
                                    Objects.requireNonNull(s);
                                    NsdManager nsdManager = (NsdManager) s;
                                    wifiInterface.add(new NsdService(nsdManager, service));
                                } else {
                                    final WifiManager.MulticastLock multicastLock = wifiManager.createMulticastLock("");
                                    // With reference counting off, repeated acquire calls from the
                                    // MDNS service never pile up, so a single release always frees
                                    // the lock.
                                    multicastLock.setReferenceCounted(false);

                                    MDNSService mdns = new MDNSService(service);
                                    // Acquires the lock when called with true, releases it otherwise
                                    mdns.setMulticastLock(locked -> applyMulticastLock(multicastLock, locked));

                                    wifiInterface.add(mdns);

                                }
                                return wifiInterface;

                            }
                        } catch (SecurityException exc) {
                            // SecurityException covers denied Wi-Fi access and LinkageError covers
                            // runtimes lacking these APIs; both are passed to ws0.w.h and the
                            // method falls through to return null.
                            ws0.w.h("AndroidNearbyFactory", "Wifi access denied", exc);
                        } catch (LinkageError exc) {
                            ws0.w.h("AndroidNearbyFactory", "Wifi service unsupported on this runtime", exc);
                        }
                        return null;
                    }
                });
            }
        }

        //Bluetooth
        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // From Android 12 (S) Bluetooth access is split into scan, advertise and connect
            // runtime permissions; older releases use the BLUETOOTH and BLUETOOTH_ADMIN pair.
            String[] bt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT} :
                    new String[]{
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN};
            service.add(new PermissionService(activity, service, bt) {
                @Override
                public NearbyService createService() {
                    try {
                        // A null BluetoothManager or a SecurityException yields null instead of an
                        // interface.
                        BluetoothManager btManager = (BluetoothManager) activity.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
                        if (btManager != null) {
                            BLEInterface btInterface = new BLEInterface(getActivity(), btManager);
                            // As with Wi-Fi, the interface is registered first, then given a
                            // single BLEService that shares the same BluetoothManager.
                            service.setBluetooth(btInterface);
                            btInterface.add(new BLEService(getActivity(), btManager, service));
                            return btInterface;
                        }
                    } catch (SecurityException exc) {
                        ws0.w.h("AndroidNearbyFactory", "Bluetooth access denied", exc);
                    }
                    return null;
                }
            });
        }

        // Returned with whichever transports the device features allowed; if both features are
        // absent, no service is added.
        return service;
    }
}
