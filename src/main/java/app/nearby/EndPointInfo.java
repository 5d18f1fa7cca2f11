package app.nearby;

import java.util.UUID;

// Identity of a nearby end point: id, name and type.
public final class EndPointInfo {

	public EndPointInfo(UUID id, String name, EndpointType type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public final UUID getId() {
		return this.id;
	}

	public final String getName() {
		return this.name;
	}
	
	/**
	 * The id gets a '#' prefix, e.g. "EndPointInfo[#<id>, name, type]".
	 */
	@Override
	public final String toString() {
		return "EndPointInfo[#" + this.getId() + ", " + this.getName() + ", " + type + ']';
	}
	
	public final UUID id;
	public final String name;
	public final EndpointType type;
}
