/*
 * Flushes a whole preference store to bytes. Every named set in PrefsStore.values is written with
 * Kryo's Output in insertion order, and the finished array is handed to the store's executor for
 * data.write, so flush returns before the bytes are stored.
 */
package app.game2;

import com.esotericsoftware.kryo.io.Output;

import app.game.Preferences;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class SaveWriter extends Preferences {


    public final PrefsStore data;

    public SaveWriter(PrefsStore data) {
        this.data = data;
    }

    @Override
    public final void flush() {
        PrefsStore data = this.data;
        // Starts at the store's buffer size; -1 lets the buffer grow without a limit.
        Output output = new Output(data.bufferSize, -1);
        LinkedHashMap preferences = data.values;
        // Counts use varints optimized for positive values; the set count comes first, so a reader
        // knows how many name blocks follow.
        output.writeVarInt(preferences.size(), true);
        for (Map.Entry entry : (Set<Map.Entry>) preferences.entrySet()) {
            String name = (String) entry.getKey();
            Preferences values = (Preferences) entry.getValue();
            output.writeString(name);
            output.writeVarInt(values.values.size(), true);
            HashMap map = values.values;
            for (Map.Entry valueEntry : (Set<Map.Entry>) map.entrySet()) {
                String key = (String) valueEntry.getKey();
                Object value = valueEntry.getValue();
                output.writeString(key);
                // Each value is prefixed by a type tag
                if (value instanceof String) {
                    // Tags 0 to 5 mark String, Long, Integer, Float, Boolean and byte[]. The
                    // numeric varints are written with positive optimization off, so negative
                    // numbers stay short.
                    output.writeByte(0);
                    output.writeString((String) value);
                    continue;
                }
                if (value instanceof Long) {
                    output.writeByte(1);
                    output.writeVarLong(((Number) value).longValue(), false);
                    continue;
                }
                if (value instanceof Integer) {
                    output.writeByte(2);
                    output.writeVarInt(((Number) value).intValue(), false);
                    continue;
                }
                if (value instanceof Float) {
                    output.writeByte(3);
                    output.writeFloat(((Number) value).floatValue());
                    continue;
                }
                if (value instanceof Boolean) {
                    output.writeByte(4);
                    output.writeBoolean((Boolean) value);
                    continue;
                }
                if (value instanceof byte[]) {
                    output.writeByte(5);
                    byte[] bytes = (byte[]) value;
                    // Byte arrays carry their length before the raw bytes.
                    output.writeVarInt(bytes.length, true);
                    output.writeBytes(bytes);
                }
            }
        }
        // toBytes copies the written bytes out, so the buffer can be closed before the executor
        // writes the array.
        final byte[] arr = output.toBytes();
        output.close();
        data.executor.submit(() -> data.write(arr));
    }
}
