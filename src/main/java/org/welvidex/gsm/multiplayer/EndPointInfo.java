/*
 * Describes a network endpoint by id, type, two versions and name, and converts it to and from a
 * string map. The peer constructor copies fields from an o. toMap writes five fixed keys and
 * fromMap reads the same five keys back, so the key names in the two methods must be changed
 * together.
 */
package org.welvidex.gsm.multiplayer;

import java.util.Map;
import java.util.UUID;

public class EndPointInfo {

	/**
	 * Unique identifier for this endpoint..
	 */
	public UUID id;

	/**
	 * Endpoint technical type
	 */
	public EndPointType type;

	/**
	 * Lib version
	 */
	public short libraryVersion;

	/**
	 * Client friendly version.
	 */
	public short clientVersion;

	/**
	 * Endpoint's name (user name)
	 */
	public String name;

	public EndPointInfo() {
	}

	public EndPointInfo(o peer) {
		this.id = peer.a;
		this.libraryVersion = peer.b;
		this.clientVersion = peer.c;
		this.name = peer.d;
		this.type = peer.e;
	}

	public void toMap(Map<String, String> map) {
		map.put("name", this.name);
		// id and type must be non-null here, or toString throws.
		map.put("id", this.id.toString());
		map.put("type", this.type.toString());
		map.put("library.version", Short.toString(this.libraryVersion));
		map.put("client.version", Short.toString(this.clientVersion));
	}

	/**
	 * Returns null instead of throwing when any key is missing or any value fails to parse, such
	 * as a type that matches no EndPointType constant or a version above 32767.
	 */
	public static EndPointInfo fromMap(Map<String, String> map) {
		if (!map.containsKey("name"))
			return null;
		if (!map.containsKey("id"))
			return null;
		if (!map.containsKey("type"))
			return null;
		if (!map.containsKey("library.version"))
			return null;
		if (!map.containsKey("client.version"))
			return null;

		try {
			EndPointInfo remoteEndpoint = new EndPointInfo();
			remoteEndpoint.name = map.get("name");
			remoteEndpoint.id = UUID.fromString(map.get("id"));
			remoteEndpoint.type = EndPointType.valueOf(map.get("type"));
			remoteEndpoint.libraryVersion = Short.parseShort(map.get("library.version"));
			remoteEndpoint.clientVersion = Short.parseShort(map.get("client.version"));
			return remoteEndpoint;
		} catch (Exception ex) {
			return null;
		}
	}

	@Override
	public String toString() {
		return "EndPoint '" + this.name + "' [" + this.id + "]";
	}
}
