/*
 * Describes one lobby participant: its network address, endpoint name, profile type, id, optional
 * parent id, name and icon. Every field except parentId is required: getters throw an
 * uninitialized-property exception while one is unset, and setters reject null. equals and
 * hashCode cover all seven fields, so two entries match only when every field matches. register
 * turns the entry into a PlayerProfile in a registry. When parentId names a profile the registry
 * lacks, it creates that parent first, so the child can be linked to it.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.Objects;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

import org.welvidex.bgl.model.PlayerProfile;
import org.welvidex.bgl.model.PlayerRegistry;

import unnamed.Log;

public final class LobbyPlayer {

    /**
     * Compared in register with the given address to set the new profile's online flag.
     */
    public Address address;

    public String endpointName;

    public PlayerProfile.Type type;

    public java.util.UUID id;

    /**
     * Nullable, where null means no parent; it is the only field read without an unset check.
     */
    private java.util.UUID parentId;

    public String name;

    public String icon;

    /**
     * Goes through the setters, so a null for any argument except parentId fails here.
     */
    public LobbyPlayer(Address address, String endpointName, java.util.UUID id, java.util.UUID parentId, String name, PlayerProfile.Type type, String icon) {
        this();
        setAddress(address);
        setEndpointName(endpointName);
        setType(type);
        setId(id);
        this.parentId = parentId;
        setName(name);
        setIcon(icon);
    }


    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Requires the exact same class, so null or any other type returns false before the cast.
        if (!LobbyPlayer.class.equals(other != null ? other.getClass() : null)) return false;

        Objects.requireNonNull(other, "null cannot be cast to non-null type org.welvidex.fpack.network.LobbyPlayer");
        LobbyPlayer that = (LobbyPlayer) other;

        // Goes through the getters, so an unset required field on either side throws instead of
        // returning false.
        if (!Intrinsics.areEqual(this.getAddress(), that.getAddress())) return false;
        if (!Intrinsics.areEqual(this.getEndpointName(), that.getEndpointName())) return false;
        if (this.getType() != that.getType()) return false;
        if (!Intrinsics.areEqual(this.getId(), that.getId())) return false;
        if (!Intrinsics.areEqual(this.getName(), that.getName())) return false;
        if (!Intrinsics.areEqual(this.getIcon(), that.getIcon())) return false;
        // Null-safe: two entries without a parent compare equal on this field.
        if (!Intrinsics.areEqual(this.parentId, that.parentId)) return false;
        return true;
    }

    /**
     * Throws UninitializedPropertyAccessException naming the field while it is unset, as after the
     * no-argument constructor.
     */
    public final Address getAddress() {
        if (address == null)
            Intrinsics.throwUninitializedPropertyAccessException("address");
        return address;
    }

    public final String getEndpointName() {
        if (endpointName == null)
            Intrinsics.throwUninitializedPropertyAccessException("endpointName");
        return endpointName;
    }

    public final String getIcon() {
        if (icon == null)
            Intrinsics.throwUninitializedPropertyAccessException("icon");
        return icon;
    }

    public final UUID getId() {
        if (id == null)
            Intrinsics.throwUninitializedPropertyAccessException("id");
        return id;
    }

    public final String getName() {
        if (name == null)
            Intrinsics.throwUninitializedPropertyAccessException("name");
        return name;
    }

    /**
     * Returns null for a player with no parent.
     */
    public final UUID getParentId() {
        return parentId;
    }

    public final PlayerProfile.Type getType() {
        if (type == null)
            Intrinsics.throwUninitializedPropertyAccessException("type");
        return type;
    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals compares, using multiplier 31, so equal entries hash
        // alike; a null parentId adds 0.
        int result = this.getAddress().hashCode();
        result = 31 * result + this.getEndpointName().hashCode();
        result = 31 * result + this.getType().hashCode();
        result = 31 * result + this.getId().hashCode();
        result = 31 * result + this.getName().hashCode();
        result = 31 * result + this.getIcon().hashCode();
        UUID parentID = this.parentId;
        result = 31 * result + (parentID != null ? parentID.hashCode() : 0);
        return result;
    }

    /**
     * Returns the registry's profile for this id, creating and adding one if absent. An existing
     * profile is returned as is, with none of its fields updated.
     */
    public final PlayerProfile register(Address address, PlayerRegistry registry,
                                        Skin skin) {
        Intrinsics.checkNotNullParameter(address, "address");
        Intrinsics.checkNotNullParameter(registry, "registry");
        Intrinsics.checkNotNullParameter(skin, "skin");

        if (this.parentId != null) {
            // A missing parent is created from this player's own type, name and icon, since those
            // are the only details at hand; its online flag is never set here.
            PlayerProfile parent = registry.find(this.parentId);
            if (parent == null) {
                Log.INSTANCE.log("LobbyPlayer", "Instanced player is unknown on this client [parentId=" + parentId + "], registering it");
                parent = new PlayerProfile(this.parentId);
                parent.setType(this.getType());
                parent.setName(this.getName());
                parent.setIcon(this.getIcon());
                parent.setSkin(skin);
                registry.add(parent);
            }
        }

        PlayerProfile p = registry.find(this.getId());
        if (p == null) {
            if (parentId == null) {
                p = new PlayerProfile(this.getId());
            } else {
                // The block above has just added the parent if it was missing, so the new profile
                // is linked to it.
                PlayerProfile parent = registry.find(this.parentId);
                p = new PlayerProfile(this.getId(), parent);
            }
            // The profile is marked online only when this player's address differs from the given
            // one; passing the player's own address yields false.
            p.setOnline(!address.equals(this.getAddress()));
            p.setType(this.getType());
            p.setName(this.getName());
            p.setIcon(this.getIcon());
            p.setSkin(skin);
            registry.add(p);
            return p;
        }

        return p;
    }

    public final void setAddress(Address address) {
        // Setters for required fields reject null; setParentId is the only one that accepts it.
        Intrinsics.checkNotNullParameter(address, "<set-?>");
        this.address = address;
    }

    public final void setEndpointName(String endpointName) {
        Intrinsics.checkNotNullParameter(endpointName, "<set-?>");
        this.endpointName = endpointName;
    }

    public final void setIcon(String icon) {
        Intrinsics.checkNotNullParameter(icon, "<set-?>");
        this.icon = icon;
    }

    public final void setId(UUID uuid) {
        Intrinsics.checkNotNullParameter(uuid, "<set-?>");
        this.id = uuid;
    }

    public final void setName(String string) {
        Intrinsics.checkNotNullParameter(string, "<set-?>");
        this.name = string;
    }

    public final void setParentId(UUID parentId) {
        this.parentId = parentId;
    }

    public final void setType(PlayerProfile.Type type) {
        Intrinsics.checkNotNullParameter(type, "<set-?>");
        this.type = type;
    }

    /**
     * Leaves every field null; the required ones must be set before any getter, equals, hashCode
     * or register call.
     */
    public LobbyPlayer() {
    }
}
