/*
 * Kryo serializer that stores an InMemoryPreferences as nothing more than the String-keyed map
 * from its get_3(). On read it decodes such a map into a HashMap and puts it into a new
 * InMemoryPreferences. A single MapSerializer instance handles both directions, so read and write
 * stay symmetric.
 */
package org.welvidex.fpack.network;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.MapSerializer;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.welvidex.bgl.model.InMemoryPreferences;

final class InMemoryPreferencesSerializer extends Serializer<InMemoryPreferences> {


    /**
     * Keys are declared non-null Strings, so Kryo writes them with the String serializer and no
     * per-key class tag; values keep their class information.
     */
    private MapSerializer<Map<String, Object>> serializer = new MapSerializer<Map<String, Object>>();
    private final Class<HashMap<String, Object>> type;


    public InMemoryPreferencesSerializer() {
        // Taken from an instance because a generic class literal cannot be written; this is the
        // class the map is read into.
        type = (Class<HashMap<String, Object>>) new HashMap<String, Object>().getClass();
        serializer.setKeysCanBeNull(false);
        serializer.setKeyClass(String.class);
    }

    @Override
    public InMemoryPreferences read(@NotNull final Kryo kryo, @NotNull final Input input, @NotNull final Class<? extends InMemoryPreferences> type) {
        //@formatter:off
        Objects.requireNonNull(kryo);
        Objects.requireNonNull(input);
        Objects.requireNonNull(type);
        //@formatter:on
        final InMemoryPreferences p = new InMemoryPreferences();
        // The requested type argument is not used; the result is always a fresh
        // InMemoryPreferences.
        p.put(this.serializer.read(kryo, input, this.type));
        return p;
    }

    @Override
    public void write(@NotNull final Kryo kryo, @NotNull final Output output, @NotNull final InMemoryPreferences object) {
        //@formatter:off
        Objects.requireNonNull(kryo);
        Objects.requireNonNull(output);
        Objects.requireNonNull(object);
        //@formatter:on
        this.serializer.write(kryo, output, object.get_3());
    }
}
