/*
 * Holds a reconnect limit (default Int.MAX_VALUE) and a reconnect delay (default 1).
 */
package org.welvidex.fpack.network.nearby

data class ConnectionSettings(
        val nMaxReconnect: Int = Integer.MAX_VALUE,
        val delayBetweenReconnection: Float = 1f
)
