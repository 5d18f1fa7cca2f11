/*
 * Reads the data store's data through MoveRules.first, copies it into a mutable snapshot and hands
 * it to the owner.
 */
package app.settings

import app.net.PreferencesSnapshot
import io.buffer.MoveRules

class PreferencesUpdater(private val owner: PreferencesOwner) {
    suspend fun update() {
        val map = owner.dataStore.data
        val newMap = MoveRules.first(map)
        val bundle = PreferencesSnapshot(newMap.toMap().toMutableMap(), true)
        owner.update(bundle)
    }
}
