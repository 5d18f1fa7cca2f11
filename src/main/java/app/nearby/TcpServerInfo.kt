/*
 * Identifies a TCP server by normalized address string and port, so two socket addresses that
 * NetUtils normalizes to the same text compare equal.
 */
package app.nearby

import java.net.InetSocketAddress

class TcpServerInfo(socketAddress: InetSocketAddress) {
    @JvmField var address: String = ""
    @JvmField val port: Int = socketAddress.port

    init {
        address = NetUtils.normalizeAddress(socketAddress.address)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TcpServerInfo
        if (address != other.address) return false
        if (port != other.port) return false

        return true
    }

    override fun hashCode(): Int {
        var result = address.hashCode()
        // Combines address and port with the usual 31 multiplier, consistent with equals.
        result = 31 * result + port
        return result
    }

    override fun toString(): String = "TCPServerInfo[${InetSocketAddress(address, port)}]"
}
