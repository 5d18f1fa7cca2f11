/*
 * Supplies pooled Kryo instances that are set up to serialize the nearby protocol messages.
 * newObject registers a fixed list of classes and then turns on required registration, so Kryo
 * rejects any class not in the list. Kryo gives class IDs in registration order, so peers need the
 * same order. UUIDs use a compact two-long serializer.
 */
package org.welvidex.fpack.network.nearby;

import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.UUID;

public class KryoPool extends Pool<Kryo> {

    @Override
    public Kryo newObject() {
        Kryo kryo = new Kryo();

        // The UUID uses the custom serializer below instead of Kryo's default handling.
        kryo.register(java.util.UUID.class, new UUIDSerializer());
        kryo.register(PingMessage.class);
        kryo.register(EndPointType.class);
        kryo.register(EndPointInfo.class);
        kryo.register(ReliableMessage.class);
        kryo.register(ReliableMessagePos.class);
        kryo.register(ReliableMessageACK.class);
        kryo.register(ConnectionPoints.class);
        kryo.register(TCPServerInfo.class);
        kryo.register(HandShakeDone.class);
        kryo.register(Object[].class);
        kryo.register(HandshakeHello.class);
        // This is set after all the register calls, so only the classes listed above can be
        // written or read.
        kryo.setRegistrationRequired(true);

        return kryo;
    }

    public static final class UUIDSerializer extends Serializer<UUID> {

        public UUIDSerializer() {
            setImmutable(true);
        }

        @Override
        public UUID read(Kryo kryo, Input input, Class<? extends UUID> type) {
            // Reads the two longs in the same order that write uses, most significant first, for
            // 16 bytes in all.
            return new UUID(input.readLong(), input.readLong());
        }

        @Override
        public void write(Kryo kryo, Output output, UUID object) {
            output.writeLong(object.getMostSignificantBits());
            output.writeLong(object.getLeastSignificantBits());
        }
    }
}
