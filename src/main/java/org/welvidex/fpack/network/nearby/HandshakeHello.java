/*
 * Holds a protocol version and a service type as mutable ints; the no-argument constructor leaves
 * both at zero.
 */
package org.welvidex.fpack.network.nearby;

public final class HandshakeHello {

	private int protocolVersion;
	private int serviceType;

	public HandshakeHello(int protocolVersion, int serviceType) {
		this.protocolVersion = protocolVersion;
		this.serviceType = serviceType;
	}

	public int getProtocolVersion() {
		return protocolVersion;
	}

	public int getServiceType() {
		return serviceType;
	}

	public void setProtocolVersion(int protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	@Override
	public String toString() {
		// Prints the service type in hex, so a service type of 255 shows as serviceType=0xff.
		return "HandshakeHello[protocol="+protocolVersion+", serviceType=0x"+ Integer.toHexString(serviceType)+"]";
	}

	public HandshakeHello() {}
}
