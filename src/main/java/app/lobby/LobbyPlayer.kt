/*
 * Holds one lobby entry (its network address, endpoint name, id, optional parent id, name, type
 * and icon) and maps it onto a PlayerProfile in a PlayerRegistry. findOrCreate first registers a
 * profile for a parent id the registry doesn't know, then looks the entry up by its own id and
 * creates and adds a profile only when none is found. Repeated calls therefore return the profile
 * already registered. Equality and hashing both use all seven properties.
 */
package app.lobby

import com.badlogic.gdx.scenes.scene2d.ui.Skin
import app.game.PlayerProfile
import app.game.PlayerRegistry
import app.game.PlayerType
import com.badlogic.gdx.Gdx
import java.util.UUID
import org.welvidex.fpack.network.Address

class LobbyPlayer(
    address: Address,
    endpointName: String,
    id: UUID,
    parentId: UUID?,
    name: String,
    type: PlayerType,
    icon: String
) {
    /**
     * Every lateinit property is assigned in init, so each one is set before any method can read
     * it; only parentId is nullable and is initialised directly from its parameter.
     */
    lateinit var address: Address
    lateinit var endpointName: String
    lateinit var type: PlayerType
    lateinit var id: UUID
    var parentId: UUID? = parentId
    lateinit var name: String
    lateinit var icon: String

    init {
        this.address = address
        this.endpointName = endpointName
        this.type = type
        this.id = id
        this.name = name
        this.icon = icon
    }

    /**
     * The exact runtime class must match, so an instance of a subclass is never equal to a plain
     * LobbyPlayer.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LobbyPlayer

        if (address != other.address) return false
        if (endpointName != other.endpointName) return false
        if (type != other.type) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (icon != other.icon) return false
        if (parentId != other.parentId) return false
        return true
    }

    /**
     * @param localAddress we change the dirty state of this player instance if localAddress != address
     */
    fun findOrCreate(localAddress: Address, registry: PlayerRegistry, skin: Skin): PlayerProfile {
        // Copying the mutable property into a local lets the null check below smart-cast parentId
        // to UUID.
        val parentId = this.parentId
        // register the parent player instance if it is unknown
        if (parentId != null && registry.findProfile(parentId) == null) {
            Gdx.app.log(
                "LobbyPlayer",
                "Instanced player is unknown on this client [parentId=$parentId], registering it"
            )
            // No separate parent data is held, so the parent profile borrows this entry's type,
            // name and icon, and its dirty flag is left untouched.
            val pproto: PlayerProfile = PlayerProfile(parentId).apply {
                this.type = this@LobbyPlayer.type
                this.name = this@LobbyPlayer.name
                this.skinPath = this@LobbyPlayer.icon
                this.skin = skin
            }
            registry.addProfile(pproto)
        }

        // find or create the player instance
        var player = registry.findProfile(id)
        // A profile that already exists is returned as it is; its name, type and icon are not
        // refreshed from this entry.
        if (player == null) {
            player = if (parentId == null) {
                PlayerProfile(id).apply {
                    // Example: an entry whose address differs from localAddress gets dirty = true,
                    // while an entry at localAddress gets false.
                    dirty = (localAddress != this@LobbyPlayer.address)
                    this.type = this@LobbyPlayer.type
                    this.name = this@LobbyPlayer.name
                    this.skinPath = this@LobbyPlayer.icon
                    this.skin = skin
                }
            } else {
                // The elvis fallback builds a fresh, unregistered parent profile only if the
                // parent lookup still returns null here.
                PlayerProfile(id, registry.findProfile(parentId) ?: PlayerProfile(parentId)).apply {
                    dirty = (localAddress != this@LobbyPlayer.address)
                    this.type = this@LobbyPlayer.type
                    this.name = this@LobbyPlayer.name
                    this.skinPath = this@LobbyPlayer.icon
                    this.skin = skin
                }
            }
            // Once added, a later call with the same id takes the lookup path and returns this
            // same profile.
            registry.addProfile(player)
        }
        return player
    }

    /**
     * Combines the same seven fields as equals, in the same order, with the multiplier 31; a null
     * parentId adds 0.
     */
    override fun hashCode(): Int {
        var result = address.hashCode()
        result = 31 * result + endpointName.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + icon.hashCode()
        result = 31 * result + (parentId?.hashCode() ?: 0)
        return result
    }
}
