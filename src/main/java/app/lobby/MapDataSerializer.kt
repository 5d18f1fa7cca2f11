/*
 * Serializes Preferences with Kryo as its values map of String keys; reading builds a new
 * Preferences and copies the decoded entries in.
 */
package app.lobby

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.Serializer
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.esotericsoftware.kryo.serializers.MapSerializer
import app.game.Preferences

class MapDataSerializer : Serializer<Preferences>() {
    val mapSerializer = MapSerializer<Map<String, Any>>()
    val mapClass = HashMap<String, Any>().javaClass

    init {
        mapSerializer.setKeysCanBeNull(false)
        // With null keys ruled out and a fixed String key class, each entry's key is written
        // without its own class tag.
        mapSerializer.setKeyClass(String::class.java)
    }

    override fun read(kryo: Kryo, input: Input, type: Class<out Preferences>): Preferences {
        val data = mapSerializer.read(kryo, input, mapClass)
        return Preferences().apply {
            putAll(data)
        }
    }

    override fun write(kryo: Kryo, output: Output, data: Preferences) {
        mapSerializer.write(kryo, output, data.values as Map<String, Any>)
    }
}
