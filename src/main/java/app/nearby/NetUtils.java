package app.nearby;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class NetUtils {
	public static final LocalBleAddress LOCAL_BLE_ADDRESS = new LocalBleAddress();

	/**
	 * Normalizes the string representation of the address
	 * by converting ipv6 addresses to uppercase without scope IDs.
	 * Returns a string.
	 */
	public static final String normalizeAddress(InetAddress inetAddress) {
		String hostAddress = inetAddress.getHostAddress();
		// A colon means IPv6, e.g. "fe80::1%wlan0" becomes "FE80::1". IPv4 text is returned
		// unchanged.
		if(hostAddress.indexOf(':', 0) >= 0) {
			int scopeIndex = hostAddress.indexOf('%', 0);
			if(scopeIndex >= 0) {
				hostAddress = hostAddress.substring(0, scopeIndex);
			}
			String upperCase = hostAddress.toUpperCase(Locale.ENGLISH);
			return upperCase;
		}
		return hostAddress;
	}

	/**
	 * The address the TCP server binds to and announces: the one set in the system property
	 * "gsm.multiplayer.address" (for example 127.0.0.1), else that of the first WLAN interface.
	 */
	public static InetAddress findLocalAddress() throws SocketException, UnknownHostException {
		String configured = System.getProperty("gsm.multiplayer.address");
		if(configured != null) return InetAddress.getByName(configured);
		return findWlanAddress();
	}

	/**
	 * Interfaces with an IPv4 or IPv6 site-local address rank 1, the others 2.
	 */
	public static int siteLocalRank(NetworkInterface networkInterface) {
		for(InterfaceAddress address : networkInterface.getInterfaceAddresses())
			if((address.getAddress() instanceof Inet4Address || address.getAddress() instanceof Inet6Address) && address.getAddress().isSiteLocalAddress())
				return 1;
		return 2;
	}

	/**
	 * Returns the preferred address of the first qualifying interface, or null if none yields a
	 * non-loopback address. Interface enumeration may throw SocketException.
	 */
	public static InetAddress findWlanAddress() throws SocketException {
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		ArrayList<NetworkInterface> list = Collections.list(interfaces);

		ArrayList<NetworkInterface> wlanInterfaces = new ArrayList<>();
		for(NetworkInterface candidate : list) {
			String name = candidate.getName();
			// An interface with no name never qualifies.
			String upperCase = (name == null) ? null : name.toUpperCase(Locale.ENGLISH);
			if(candidate.isUp() &&
					candidate.supportsMulticast() &&
					!candidate.isLoopback()) {
				List<InterfaceAddress> interfaceAddresses = candidate.getInterfaceAddresses();
				Iterator<InterfaceAddress> interfaceIterator = interfaceAddresses.iterator();
				InterfaceAddress ipv4Address;
				// This finds the first IPv4 interface address. It serves only as a presence test,
				// so interfaces with only IPv6 are skipped.
				while(true) {
					if(!interfaceIterator.hasNext()) {
						ipv4Address = null;
						break;
					}
					ipv4Address = interfaceIterator.next();
					if(ipv4Address.getAddress() instanceof Inet4Address)
						break;
				}
				if(ipv4Address != null && upperCase != null && upperCase.startsWith("WLAN")) {
					wlanInterfaces.add(candidate);
				}
			}
		}
		// Candidates are visited site-local first (a stable sort). The first one with a
		// non-loopback address wins.
		wlanInterfaces.sort(Comparator.comparingInt(NetUtils::siteLocalRank));
		for(NetworkInterface networkInterface : wlanInterfaces) {
			Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
			ArrayList<InetAddress> addresses = Collections.list(inetAddresses);
			ArrayList<InetAddress> nonLoopbackAddresses = new ArrayList<>();
			for(InetAddress inetAddress : addresses) {
				if(!inetAddress.isLoopbackAddress()) {
					nonLoopbackAddresses.add(inetAddress);
				}
			}
			//prefer IPv4, then IPv6, then any other address; the first one wins on ties
			InetAddress best;
			Iterator<InetAddress> addressIterator = nonLoopbackAddresses.iterator();
			if(!addressIterator.hasNext()) {
				best = null;
			} else {
				best = addressIterator.next();
				if(addressIterator.hasNext()) {
					int ordinal = 2;
					if(best instanceof Inet4Address) {
						ordinal = 0;
					} else if(best instanceof Inet6Address)
						ordinal = 1;
					do {
						InetAddress next = addressIterator.next();
						int nextOrdinal = 2;
						if(next instanceof Inet4Address) {
							nextOrdinal = 0;
						} else if(next instanceof Inet6Address)
							nextOrdinal = 1;
						if(ordinal > nextOrdinal) {
							best = next;
							ordinal = nextOrdinal;
						}
					} while(addressIterator.hasNext());
				}
			}
			if(best != null) {
				return best;
			}
		}
		return null;
	}
}
