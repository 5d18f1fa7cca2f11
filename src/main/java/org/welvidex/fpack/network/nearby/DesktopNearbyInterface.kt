/*
 * Forwards the running, advertise and discover flags to a list of child services, which must be
 * registered with add before running is set. While running, a timer task polls for an mDNS local
 * address and starts or stops the children as that address appears or disappears. Setting running
 * to false cancels the polling and stops every child.
 */
package org.welvidex.fpack.network.nearby

import com.badlogic.gdx.utils.Timer
import unnamed.nt
import unnamed.q2
import unnamed.ws0

/**
 * Forwards the nearby state to several services and runs them only while a network interface is available.
 */
internal class DesktopNearbyInterface : NearbyService {

    override var running : Boolean = false
        set(value) {
            if (field == value) return
            field = value
            if (field) {
                // Resetting enabled makes the first poll that finds an address count as a change,
                // so the children get started; with no address, false equals false and nothing
                // happens.
                enabled = false
                // Runs at once, then every second, repeating until it is cancelled.
                Timer.schedule(task, 0f, 1f, -1)
            } else {
                task.cancel()
                synchronized(networkServices) {
                    for (netAdapter in networkServices) {
                        netAdapter.running = false
                    }
                }
            }
        }

    override var advertise : Boolean = false
        set(value) {
            if (field == value) return
            field = value
            synchronized(networkServices) {
                for (netAdapter in networkServices) {
                    netAdapter.advertise = value
                }
            }
        }

    override var discover : Boolean = false
        set(value) {
            if (field == value) return
            field = value
            synchronized(networkServices) {
                for (netAdapter in networkServices) {
                    netAdapter.discover = value
                }
            }
        }

    private val networkServices = mutableListOf<NearbyService>()

    private var enabled: Boolean = false

    /**
     * Checks periodically if network state changed and updates the
     * registered services.
     */
    private val task = object : Timer.Task() {
        override fun run() {
            val dni = this@DesktopNearbyInterface
            nt.t("poll-interface") {
                val localHost = getMDNSLocalHostAddress()
                val newState = localHost != null
                // Children are only touched on a change, not on every tick.
                if (newState != dni.enabled) {
                    ws0.w.j("DesktopNet", "Network interface state changed: $newState")
                    dni.enabled = newState
                    synchronized(dni.networkServices) {
                        for (netAdapter in dni.networkServices) {
                            // The and-ing with running keeps children stopped if running was
                            // turned off after this tick began.
                            netAdapter.running = newState && dni.running
                        }
                    }
                }
            }
        }
    }

    fun add(service: NearbyService) {
        // While running, the service is not added, and q2.l is called instead.
        if (running) q2.l("Service may only be added before starting the interface")
        else networkServices.add(service)
    }

    /**
     * Joins the children's infos in the order the children were added.
     */
    override val connectionPointInfos: Iterable<Any>
        get() = networkServices.flatMap { it.connectionPointInfos }
}
