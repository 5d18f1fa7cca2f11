/*
 * Holds a nearby peer's identity: its UUID, name and EndPointType. EndPoint prints it through
 * toString in its log lines.
 */
package app.nearby;

import java.util.UUID;

import org.welvidex.fpack.network.nearby.EndPointType;

// Identity of a nearby end point: id, name and type.
public final class EndPointInfo {

	public EndPointInfo(UUID id, String name, EndPointType type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public final UUID getUuid() {
		return this.id;
	}

	public final String getName() {
		return this.name;
	}
	
	@Override
	public final String toString() {
		return "EndPointInfo[#" + this.getUuid() + ", " + this.getName() + ", " + type + ']';
	}
	
	public final UUID id;
	public final String name;
	public final EndPointType type;
}
