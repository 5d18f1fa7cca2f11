package app.lobby

import java.util.UUID

/**
 * As a data class it compares by id, which the address checks rely on.
 */
data class NearbyAddress(val id: UUID) : Address
