/*
 * Bridges serving, scanning and advertising flags to a transport built on demand, either Wi-Fi
 * with a discovery listener or Bluetooth LE. onServingChanged(true) registers a permission
 * callback, requests missing permissions and calls startService, which builds the transport once
 * and replays the three stored flags into it. Until a transport exists the flags are only stored,
 * and the permission callback retries startService after a grant. onServingChanged(false)
 * unregisters the callback, forwards the change and drops the transport, so the next activation
 * builds a fresh one.
 */
package app.nearby

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.nsd.NsdManager
import android.net.wifi.WifiManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.ads2.AndroidActivity
import app.ads2.LifecycleAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.GdxRuntimeException

abstract class NearbyService(
    @JvmField val activity: AndroidActivity,
    nearby: NearbyManager,
    @JvmField val requiredPermissions: Array<String>
) : NearbyListener {

    /**
     * Request code matched in the permission callback; only results carrying it restart the
     * service.
     */
    @JvmField val permissionRequestCode = 65332
    private val permissionCallback = object : LifecycleAdapter() {
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            // Only the first grant result is checked here; startService still checks every
            // required permission itself and returns if any is missing.
            if (requestCode == permissionRequestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startService()
        }
    }
    private var active = false
    private var scanning = false
    private var advertising = false
    private var service: NearbyListener? = null

    fun startService() {
        // Returns early so a transport is built at most once per serving period;
        // onServingChanged(false) clears it.
        if (service != null) return
        if (requiredPermissions.any { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }) return

        // The concrete service carries the transport kind and the objects it is built from
        val impl = this as PermissionRequest
        val nearby = impl.nearby
        val factory = impl.activityHolder
        // Kind 0 selects Wi-Fi; every other value falls through to BLE.
        val serviceProvider = when (impl.kind) {

            // Wifi
            0 -> try {
                val activity = factory.activity
                val wifi = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
                wifi?.let {
                    val instance = WifiConnectivity(activity, it)

                    nearby.wifi = instance
                    // From API 22 with an NSD manager present, discovery goes through
                    // BonjourService; otherwise NearbyMdnsService is used together with a
                    // multicast lock.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                        && activity.getSystemService(Context.NSD_SERVICE) != null
                    ) {
                        val service =
                            activity.getSystemService(Context.NSD_SERVICE) as NsdManager
                        val bonjourService = BonjourService(service, nearby)
                        if (instance.listening) {
                            throw GdxRuntimeException("Service may only be added before starting the interface")
                        }
                        instance.listeners.add(bonjourService)
                    } else {
                        val locker = it.createMulticastLock(this::class.java.simpleName)
                        // A non-reference-counted lock is freed by a single release call no matter
                        // how many times acquire ran, which suits the boolean handler below.
                        locker.setReferenceCounted(false)
                        val mdnsService = NearbyMdnsService(nearby)
                            .apply { lockHandler = { acquire: Boolean -> if (acquire) locker.acquire() else locker.release() } }
                        if (instance.listening) {
                            throw GdxRuntimeException("Service may only be added before starting the interface")
                        }
                        instance.listeners.add(mdnsService)
                    }
                    instance
                }
            } catch (ex: SecurityException) {
                // A SecurityException leaves the provider null, so service stays null and a later
                // startService call can try again.
                Gdx.app.error("AndroidNearbyFactory", "Wifi access denied", ex)
                null
            }

            // BLE
            else -> try {
                val activity = factory.activity
                val bluetoothManager =
                    activity.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
                bluetoothManager?.let {
                    val instance = BleInterface(activity, it)

                    // The interface is published on the manager before BleManager is attached as
                    // its listener.
                    nearby.bluetooth = instance
                    val bleManager = BleManager(activity, it, nearby)
                    if (instance.serving) {
                        throw GdxRuntimeException("Service may only be added before starting the interface")
                    }
                    instance.listeners.add(bleManager)
                    instance
                }
            } catch (ex: SecurityException) {
                Gdx.app.error("AndroidNearbyFactory", "Bluetooth access denied", ex)
                null
            }
        }
        // Sends the current flags to the new service.
        serviceProvider?.let { s ->
            service = s
            s.onServingChanged(active)
            s.onScanningChanged(scanning)
            s.onAdvertisingChanged(advertising)
        }
    }

    override fun onServingChanged(value: Boolean) {
        if (this.active == value) return

        active = value
        // The callback sits in the activity's permission callback list only while serving is on.
        activity.permissionCallbacks.run {
            if (value) {
                add(permissionCallback)
                run permissionCheck@{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        for (permission in requiredPermissions) {
                            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                                // A missing permission is requested, whether a rationale is due or not.
                                ActivityCompat.requestPermissions(activity, requiredPermissions, permissionRequestCode)
                                // Skips startService; it runs from the permission callback once
                                // the request is granted.
                                return@permissionCheck
                            }
                        }
                    }
                    startService()
                }
                // Service may still be null here when permissions are pending or a
                // SecurityException occurred.
                service?.onServingChanged(value)
            } else {
                // Unregistered first so a late permission result cannot rebuild the service after
                // shutdown.
                removeValue(permissionCallback, true)
                service?.onServingChanged(value)
                // Dropping the reference lets the next onServingChanged(true) build a new
                // transport.
                service = null
            }
        }
    }

    override fun onScanningChanged(value: Boolean) {
        // Repeated values are ignored, so the service only sees real changes.
        if (this.scanning == value) return
        this.scanning = value
        service?.onScanningChanged(value)
    }

    override fun onAdvertisingChanged(value: Boolean) {
        if (this.advertising == value) return
        this.advertising = value
        service?.onAdvertisingChanged(value)
    }

    /**
     * Reports no peers while no transport exists.
     */
    override fun getPeers(): Iterable<*> = service?.peers ?: emptyList<Any>()
}
