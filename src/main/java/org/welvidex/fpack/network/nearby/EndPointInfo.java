/*
 * Carries the identity of an endpoint: a UUID, a name and an EndPointType. The constructor and the
 * setters reject null with requireNonNull. Each getter checks its field and throws through
 * Intrinsics.throwUninitializedProperty while the field is still null.
 */
package org.welvidex.fpack.network.nearby;

import java.util.Objects;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class EndPointInfo {

	public UUID id;
	public String name;
	public EndPointType type;

	public EndPointInfo(UUID id, String name, EndPointType type) {
		this.id = Objects.requireNonNull(id);
		this.name = Objects.requireNonNull(name);
		this.type = Objects.requireNonNull(type);
	}

	public UUID getId() {
		if (id == null) Intrinsics.throwUninitializedProperty("id");
		return id;
	}

	public String getName() {
		if (name == null) Intrinsics.throwUninitializedProperty("name");
		return name;
	}

	public EndPointType getType() {
		if (type == null) Intrinsics.throwUninitializedProperty("type");
		return type;
	}

	public void setId(UUID id) {
		this.id = Objects.requireNonNull(id);
	}

	public void setName(String name) {
		this.name = Objects.requireNonNull(name);
	}

	public void setType(EndPointType type) {
		this.type = Objects.requireNonNull(type);
	}

	@Override
	public String toString() {
		// Builds the text through the getters, so an instance made with the no-argument
		// constructor throws here until all three fields are set.
		return "EndPointInfo[#"+getId()+", "+getName()+", "+getType()+"]";
	}

	/**
	 * Leaves every field null; the getters then call Intrinsics.throwUninitializedProperty until the field is
	 * set.
	 */
	public EndPointInfo() {}
}
