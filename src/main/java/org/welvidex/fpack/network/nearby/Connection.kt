package org.welvidex.fpack.network.nearby

/**
 * Contract for active connection with another device
 */
interface Connection {

    /**
     * Delivery is unreliable by default; pass reliable = true to ask otherwise.
     */
    fun send(data: Any, reliable: Boolean = false)
    var endpoint: EndPoint
    fun disconnect()
    val state: Int
    val type: Int
}
