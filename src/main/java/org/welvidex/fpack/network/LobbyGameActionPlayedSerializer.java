/*
 * Kryo serializer for LobbyGameActionPlayed that writes the reliable id, action, elapsed time and
 * both state ids in a fixed order. read() follows that order exactly, so changing one side without
 * the other breaks decoding.
 */
package org.welvidex.fpack.network;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class LobbyGameActionPlayedSerializer extends Serializer<LobbyGameActionPlayed> {

    @Override
    public LobbyGameActionPlayed read(@NotNull final Kryo kryo, @NotNull final Input input, @NotNull final Class<? extends LobbyGameActionPlayed> type) {
        //@formatter:off
        Objects.requireNonNull(kryo);
        Objects.requireNonNull(input);
        //@formatter:on
        final LobbyGameActionPlayed r = new LobbyGameActionPlayed();
        r.setReliableId(input.readVarInt(true));
        // Action uses the zigzag varint form so negative codes stay short; the reliable id and
        // elapsed use the positive-optimised form, e.g. 1234 ms takes 2 bytes.
        r.setAction(input.readVarInt(false));
        r.setElapsed(input.readVarInt(true));
        r.setInitialId(input.readInt());
        r.setFinalId(input.readInt());
        return r;
    }

    @Override
    public void write(@NotNull final Kryo kryo, @NotNull final Output output, @NotNull final LobbyGameActionPlayed object) {
        //@formatter:off
        Objects.requireNonNull(kryo);
        Objects.requireNonNull(output);
        Objects.requireNonNull(object);
        //@formatter:on
        output.writeVarInt(object.getReliableId(), true);
        output.writeVarInt(object.getAction(), false);
        output.writeVarInt(object.getElapsed(), true);
        // State ids are written as fixed 4-byte ints.
        output.writeInt(object.getInitialId());
        output.writeInt(object.getFinalId());
    }
}
