/*
 * Identifies a nearby peer by UUID; equality and hashing follow that UUID.
 */
package app.lobby

import java.util.UUID
import org.welvidex.fpack.network.Address

data class NearbyAddress(val uuid: UUID) : Address
