/*
 * Holds a server address as a string and a port, derived from a socket address or set through
 * setters. Equality and hashing use both fields and need the exact class. getSocketAddress builds
 * a new socket address from them on each call.
 */
package org.welvidex.fpack.network.nearby;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import kotlin.jvm.internal.Intrinsics;

public final class TCPServerInfo {

	private String address;
	private int port;

	public TCPServerInfo(InetSocketAddress socketAddress) {
		this();
		this.port = socketAddress.getPort();
		InetAddress localAddress = socketAddress.getAddress();
		this.address = NearbyCoreKt.getAddressString(localAddress);
	}

	public TCPServerInfo() {
		super();
		this.address = "";
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (!TCPServerInfo.class.equals(other != null ? other.getClass() : null)) {
			return false;
		} else {
			TCPServerInfo channel = (TCPServerInfo) other;
			return !Intrinsics.areEqual(this.address, channel.address) ? false : this.port == channel.port;
		}
	}

	public final String getAddress() {
		return this.address;
	}

	public final int getPort() {
		return this.port;
	}

	public final InetSocketAddress getSocketAddress() {
		// The two-argument InetSocketAddress constructor tries to resolve the host string, so this
		// call, and toString through it, may do a lookup each time.
		return new InetSocketAddress(this.address, this.port);
	}

	@Override
	public final int hashCode() {
		// Consistent with equals, which compares the same two fields; changing address or port on
		// an instance held in a hash collection leaves it stored under its old hash.
		return this.address.hashCode() * 31 + this.port;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final void setPort(int port) { this.port = port; }

	public String toString() {
		return "TCPServerInfo[" + this.getSocketAddress() + "]";
	}
}
