/*
 * Kryo serializer for a libGDX FloatArray that writes the element count plus one as a positive
 * varint, then each float. A count of zero stands for null, which reaches this serializer because
 * acceptsNull is set. For example, three floats are written as 4 followed by the values, and
 * reading subtracts one to get back to 3.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.Objects;

public final class FloatArraySerializer extends Serializer<FloatArray>
{
	public FloatArraySerializer ()
	{
		setAcceptsNull(true);
	}

	@Override
	public FloatArray read (Kryo kryo, Input in, Class<? extends FloatArray> type)
	{
		Objects.requireNonNull(kryo);
		Objects.requireNonNull(in);
		Objects.requireNonNull(type);
		int num = in.readVarInt(true);
		if (num == 0) {
			return null;
		} else {
			num -= 1;
			FloatArray data = new FloatArray();
			for (int i = 0; i < num; ++i) {
				data.add(in.readFloat());
			}
			return data;
		}
	}

	@Override
	public void write (Kryo kryo, Output out, FloatArray object)
	{
		Objects.requireNonNull(kryo);
		Objects.requireNonNull(out);
		if (object == null) {
			out.writeVarInt(0, true);
		} else {
			out.writeVarInt(object.size + 1, true);
			for (int i = 0, ii = object.size; i < ii; ++i) {
				out.writeFloat(object.get(i));
			}
		}
	}
}
