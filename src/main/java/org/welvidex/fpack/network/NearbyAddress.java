/*
 * Address identified only by a UUID. equals, hashCode and toString all read just the id, so two
 * instances with the same id are interchangeable as map or set keys.
 */
package org.welvidex.fpack.network;

import java.util.Objects;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class NearbyAddress implements Address {

    public UUID id;

    public NearbyAddress(UUID id) {
        this();
        setId(id);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Exact class match, so null or another Address type is never equal.
        if (!NearbyAddress.class.equals(other != null ? other.getClass() : null)) return false;

        Objects.requireNonNull(other, "null cannot be cast to non-null type org.welvidex.fpack.network.NearbyAddress");
        NearbyAddress that = (NearbyAddress) other;

        if (!Intrinsics.areEqual(this.getId(), that.getId())) return false;
        return true;
    }

    public final UUID getId() {
        if (id == null)
            Intrinsics.throwUninitializedPropertyAccessException("id");
        return id;
    }

    @Override
    public int hashCode() {
        // Same hash as the UUID itself; throws while id is unset.
        return this.getId().hashCode();
    }

    public final void setId(UUID uuid) {
        Intrinsics.checkNotNullParameter(uuid, "<set-?>");
        this.id = uuid;
    }

    @Override
    public String toString() {
        // Renders as NearbyAddress(id=...) with the UUID's own text.
        return "NearbyAddress(id=" + getId() + ")";
    }

    /**
     * Leaves id null, so getId and hashCode throw until setId runs, as does equals against another
     * NearbyAddress.
     */
    public NearbyAddress() {
    }

}
