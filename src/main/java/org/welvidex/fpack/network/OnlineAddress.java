/*
 * Address of an online participant, identified solely by a participant id string. Equality and
 * hashing use only that id and require an exact class match. Reading the id before it is set
 * throws an uninitialized-property exception.
 */
package org.welvidex.fpack.network;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;



public final class OnlineAddress implements Address {
	public @NotNull String participantId;

	public OnlineAddress(@NotNull String participationId) {
		setParticipantId(participationId);
	}

	/**
	 * Leaves the id unset, so getParticipantId, equals against another instance, hashCode and
	 * toString all throw until setParticipantId is called.
	 */
	public OnlineAddress() {
	}

	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (OnlineAddress.class.equals(other != null ? other.getClass() : null)) {
			if (!Intrinsics.areEqual(getParticipantId(), ((OnlineAddress) other).getParticipantId())) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	public final @NotNull String getParticipantId() {
		String participantId = this.participantId;
		if (participantId != null) {
			return participantId;
		}
		Intrinsics.throwUninitializedPropertyAccessException("participantId");
		throw null;
	}

	public int hashCode() {
		return getParticipantId().hashCode();
	}

	public final void setParticipantId(@NotNull String participantId) {
		this.participantId = participantId;
	}

	public String toString() {
		return "OnlineAddress(participantId='" + getParticipantId() + "')";
	}
}
