/*
 * A Kryo serializer for libGDX Array that accepts null. It writes the element count plus one as a
 * varint, with 0 meaning a null array, and then writes each element together with its class.
 * Reading reverses this, so a two-element array starts with 3 on the wire.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.Registration;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public final class ArraySerializer extends Serializer<Array<?>> {

    public ArraySerializer() {
        super();
        setAcceptsNull(true);
    }

    @Override
    public Array<?> read(Kryo kryo, Input input, Class<? extends Array<?>> type) {
        final int length = input.readVarInt(true);
        if (length == 0) {
            return null;
        }
        // If the decoded length is negative, size is also negative and is rejected here.
        final int size = length - 1;
        if (size < 0) {
            throw new KryoException("Invalid array size: " + size);
        }
        // Every element takes at least one byte, so the buffered bytes bound the initial capacity.
        final int capacity = Math.min(size, Math.max(input.limit() - input.position(), 0));
        final Array<Object> array = new Array<Object>(capacity);
        for (int i = 0; i < size; i++) {
            final Registration registration;
            // readClass yields null for an element written as null, so null slots keep their
            // positions.
            if ((registration = kryo.readClass(input)) != null) {
                array.add(kryo.readObject(input, registration.getType(), registration.getSerializer()));
            } else {
                array.add(null);
            }
        }
        return array;
    }

    @Override
    public void write(Kryo kryo, Output output, Array<?> object) {
        if (object == null) {
            output.writeVarInt(0, true);
            return;
        }
        // Adding one keeps 0 free to mean a null array, so an empty array is written as 1.
        output.writeVarInt(object.size + 1, true);
        for (int i = 0, size = object.size; i < size; i++) {
            kryo.writeClassAndObject(output, object.get(i));
        }
    }

}
