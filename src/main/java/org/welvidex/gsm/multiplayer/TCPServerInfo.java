/*
 * Holds a TCP server's host address as text together with its port, and is built from and turned
 * back into an InetSocketAddress.
 */
package org.welvidex.gsm.multiplayer;

import java.net.InetSocketAddress;

public class TCPServerInfo {

	/**
	 * Host address, IPv4 or IPv6.
	 */
	public String address;


	/**
	 * TCP server port.
	 */
	public int port;

	public TCPServerInfo() {

	}

	public TCPServerInfo(InetSocketAddress addr) {
		this.port = addr.getPort();

		// getAddress() returns null for an unresolved socket address, so addr must already be
		// resolved.
		this.address = addr.getAddress().getHostAddress();

		// Only IPv6 literals contain a colon; for example, "fe80:0:0:0:0:0:0:1%wlan0" becomes
		// "FE80:0:0:0:0:0:0:1", so the same host always gives the same string.
		boolean isIPV4 = this.address.indexOf(':') < 0;
		if (!isIPV4) {
			// Normalize IP V6 adress (remove interface)
			int zoneIndex = this.address.indexOf('%');
			if (zoneIndex < 0) {
				this.address = this.address.toUpperCase();
			} else {
				this.address = this.address.substring(0, zoneIndex).toUpperCase();
			}
		}
	}

	public InetSocketAddress getAddress() {
		return new InetSocketAddress(this.address, this.port);
	}

	@Override
	public String toString() {
		return "TCPServerInfo: " + getAddress().toString();
	}
}
