package org.welvidex.fpack.network.nearby

import com.badlogic.gdx.Gdx
import java.io.IOException
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.SocketAddress
import java.util.Arrays
import java.util.Collections
import java.util.Locale

internal const val PROTOCOL_VERSION : Int = 1
/**
 * Pseudo address standing for the local bluetooth adapter.
 */
internal val LOCAL_BLE_ADDRESS : SocketAddress = object: SocketAddress()
{
    override fun toString() = "LocalBLEAddress"
}

/**
 * Drops the IPv6 scope suffix, e.g. fe80::1%wlan0 becomes FE80::1; IPv4 text is only uppercased.
 * English locale keeps casing the same on every system locale.
 */
internal fun InetAddress.getAddressString(): String =
    hostAddress.let {
        if (it.indexOf(':') < 0)
            it
        else
            it.substringBefore('%')
    }.uppercase(Locale.ENGLISH)

/**
 * Returns the local address to use for mDNS, or null when no suitable interface is available.
 */
fun getMDNSLocalHostAddress(debug: Boolean = false): InetAddress?
{
    // Keep the wireless interfaces that are up, support multicast and have an IPv4 address.
    val allInterfaces = NetworkInterface.getNetworkInterfaces()
    val iCompatibleOobInterfaces = Collections.list(allInterfaces)
        .flatMap { i ->
            var interfaceName = i.name?.uppercase(Locale.ENGLISH)
            // A null name never matches, so that interface is dropped; the WLAN check ignores
            // case.
            return@flatMap when (i.isUp && i.supportsMulticast() && !i.isLoopback
                    && i.interfaceAddresses.firstOrNull { it.address is Inet4Address } != null
                    && interfaceName?.startsWith("WLAN") == true) {
                true -> listOf(i)
                false -> listOf()
            }
        }

    // Interfaces with a site-local IPv4 or IPv6 address come first.
    val comparator = Comparator<NetworkInterface> { a, b ->
        val sa = if(a.interfaceAddresses.any {
                val addr = it.address
                (addr is Inet4Address || addr is Inet6Address) && addr.isSiteLocalAddress }) 1
        else 2
        val sb = if(b.interfaceAddresses.any {
                val addr = it.address
                (addr is Inet4Address || addr is Inet6Address) && addr.isSiteLocalAddress }) 1
        else 2
        sa.compareTo(sb) }

    // Order the interfaces by preference.
    val preferredInterfaces =
        if(iCompatibleOobInterfaces.size > 1)
            // Arrays.sort on objects is stable, so interfaces of equal rank keep their enumeration
            // order.
            iCompatibleOobInterfaces.toTypedArray().also {if(it.size > 1) Arrays.sort(it, comparator)}.asList()
        else
            iCompatibleOobInterfaces

    // Take the first interface with a non-loopback address and pick its address,
    // preferring IPv4 over IPv6 over anything else.
    val address: InetAddress? = preferredInterfaces
        .firstNotNullOfOrNull { i ->
            Collections.list(i.inetAddresses)
                .filterNot {
                    // An interface with only loopback addresses yields null, so the next interface
                    // is tried.
                    it.isLoopbackAddress
                }
                .minByOrNull {
                    when (it) {
                        is Inet4Address -> 0
                        is Inet6Address -> 1
                        else -> 2
                    }
                }
        }

    // Log the candidate interfaces and the chosen address.
    if (debug) {
        Gdx.app.log("Nearby", "Selected network interfaces:")
        preferredInterfaces.forEach { i ->
            for (address in Collections.list(i.inetAddresses)) {
                Gdx.app.log("Nearby", String.format("%s: %s", i.displayName, address.hostAddress))
            }
        }
        Gdx.app.log("Nearby", String.format("Selected address: %s", address?.hostAddress))
    }

    // Null when no interface qualifies; DesktopNearbyInterface reads that as no network.
    return address
}

/**
 * Checks to see if a specific port is available.
 *
 * @param port the port to check for availability
 */
fun isPortAvailable(port: Int): Boolean {
    var serverSocket: ServerSocket? = null
    try {
        // Binding succeeds only on a free port; the finally block closes the socket, so the port
        // is released before returning.
        serverSocket = ServerSocket(port)
        serverSocket.reuseAddress = true
        return true
    } catch (e: IOException) {
        // Any bind failure, not only a port in use, is reported as unavailable.
        return false
    } finally {
        if (serverSocket != null) {
            try {
                serverSocket.close()
            }
            catch (e: IOException) {
                // ignored
            }
        }
    }
}
