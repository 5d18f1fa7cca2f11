/*
 * One Kryo serializer class that handles four value types, chosen by kind. Collections are written
 * as a size prefix followed by the elements. An ActionPlayedMessage is written as five fields in a
 * fixed order. A UUID is written as two longs. The write and read paths of each kind must stay in
 * the same field order and encoding, or reads will misalign.
 */
package app.lobby;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Registration;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

// Collections are written with their size + 1, so that 0 marks a null collection.
public final class VariantSerializer extends Serializer {
    /**
     * Picks the branch used by both read and write; kind 3 and any value above 2 take the UUID
     * branch.
     */
    public final int kind;

    // kind: 0 = Array, 1 = FloatArray, 2 = ActionPlayedMessage, otherwise UUID
    public VariantSerializer(int i) {
        this.kind = i;
        // Kinds 0 and 1, and any kind other than 2 and 3, accept null, so Kryo passes null to
        // write and these branches encode it themselves. Kind 2 keeps Kryo's default null
        // handling. Kind 3 is marked immutable, so kryo.copy returns the same instance.
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    setAcceptsNull(true);
                    return;
                } else {
                    setImmutable(true);
                    return;
                }
            }
            return;
        }
        setAcceptsNull(true);
    }

    @Override // com.esotericsoftware.kryo.Serializer
    public final Object read(Kryo kryo, Input input, Class type) {
        boolean registered;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(kryo, "kryo");
                Intrinsics.checkNotNullParameter(input, "input");
                Intrinsics.checkNotNullParameter(type, "type");
                // The prefix uses positive-optimized varint encoding, matching write; after
                // subtracting 1, a prefix of 4 means 3 elements.
                int readVarInt = input.readVarInt(true);
                if (readVarInt == 0) {
                    return null;
                }
                Array array = new Array();
                int i = readVarInt - 1;
                for (int i2 = 0; i2 < i; i2++) {
                    // Pairs with writeClassAndObject: a null class registration stands for a null
                    // element, so it is added as null and no object bytes are read.
                    Registration readClass = kryo.readClass(input);
                    if (readClass != null) {
                        registered = true;
                    } else {
                        registered = false;
                    }
                    if (!registered) {
                        array.add(null);
                    } else {
                        array.add(kryo.readObject(input, readClass.getType(), readClass.getSerializer()));
                    }
                }
                return array;
            case 1:
                Intrinsics.checkNotNullParameter(kryo, "kryo");
                Intrinsics.checkNotNullParameter(input, "input");
                Intrinsics.checkNotNullParameter(type, "type");
                // Example: a prefix of 3 leads to reading 2 floats of 4 bytes each.
                int readVarInt2 = input.readVarInt(true);
                if (readVarInt2 == 0) {
                    return null;
                }
                FloatArray floatArray = new FloatArray();
                int i3 = readVarInt2 - 1;
                for (int i4 = 0; i4 < i3; i4++) {
                    floatArray.add(input.readFloat());
                }
                return floatArray;
            case 2:
                Intrinsics.checkNotNullParameter(kryo, "kryo");
                Intrinsics.checkNotNullParameter(input, "input");
                ActionPlayedMessage actionPlayedMessage = new ActionPlayedMessage();
                actionPlayedMessage.sequence = input.readVarInt(true);
                // Read with optimizePositive false (zigzag), like its write, so negative action
                // values stay small; the other two varints use positive encoding.
                actionPlayedMessage.action = input.readVarInt(false);
                actionPlayedMessage.elapsedMs = input.readVarInt(true);
                // state and nextState are fixed four-byte ints, read in the same order as written.
                actionPlayedMessage.state = input.readInt();
                actionPlayedMessage.nextState = input.readInt();
                return actionPlayedMessage;
            default:
                Intrinsics.checkNotNullParameter(kryo, "kryo");
                Intrinsics.checkNotNullParameter(input, "input");
                Intrinsics.checkNotNullParameter(type, "type");
                // Most significant bits are read first, mirroring write.
                return new UUID(input.readLong(), input.readLong());
        }
    }

    @Override // com.esotericsoftware.kryo.Serializer
    public final void write(Kryo kryo, Output output, Object obj) {
        switch (this.kind) {
            case 0:
                Array array = (Array) obj;
                Intrinsics.checkNotNullParameter(kryo, "kryo");
                Intrinsics.checkNotNullParameter(output, "output");
                if (array == null) {
                    output.writeVarInt(0, true);
                    return;
                }
                // A size plus one of 0 is never written for a non-null array; an empty array
                // writes 1.
                output.writeVarInt(array.size + 1, true);
                int i = array.size;
                for (int i2 = 0; i2 < i; i2++) {
                    // Writing class and object per element lets elements of different types, or
                    // null, go in one array.
                    kryo.writeClassAndObject(output, array.items[i2]);
                }
                return;
            case 1:
                FloatArray floatArray = (FloatArray) obj;
                Intrinsics.checkNotNullParameter(kryo, "kryo");
                Intrinsics.checkNotNullParameter(output, "output");
                if (floatArray == null) {
                    output.writeVarInt(0, true);
                    return;
                }
                output.writeVarInt(floatArray.size + 1, true);
                int i3 = floatArray.size;
                for (int i4 = 0; i4 < i3; i4++) {
                    // Only the first size entries of the backing items array are written, not its
                    // full capacity.
                    output.writeFloat(floatArray.items[i4]);
                }
                return;
            case 2:
                ActionPlayedMessage actionPlayedMessage = (ActionPlayedMessage) obj;
                Intrinsics.checkNotNullParameter(kryo, "kryo");
                Intrinsics.checkNotNullParameter(output, "output");
                Intrinsics.checkNotNullParameter(actionPlayedMessage, "msg");
                // Field order here must match read: sequence, action, elapsedMs, state, nextState.
                output.writeVarInt(actionPlayedMessage.sequence, true);
                output.writeVarInt(actionPlayedMessage.action, false);
                output.writeVarInt(actionPlayedMessage.elapsedMs, true);
                output.writeInt(actionPlayedMessage.state);
                output.writeInt(actionPlayedMessage.nextState);
                return;
            default:
                UUID uuid = (UUID) obj;
                Intrinsics.checkNotNullParameter(kryo, "kryo");
                Intrinsics.checkNotNullParameter(output, "output");
                Intrinsics.checkNotNullParameter(uuid, "uuid");
                // Always 16 bytes, with no length prefix or null marker.
                output.writeLong(uuid.getMostSignificantBits());
                output.writeLong(uuid.getLeastSignificantBits());
                return;
        }
    }
}
