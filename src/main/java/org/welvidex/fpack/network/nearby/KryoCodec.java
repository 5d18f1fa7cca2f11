package org.welvidex.fpack.network.nearby;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.List;
import java.util.Objects;

import unnamed.ByteBuf;
import unnamed.ByteToMessageCodec;
import unnamed.DefaultConstructorMarker;
import unnamed.HandlerContext;
import unnamed.NettyContext;
import unnamed.Platform;

/**
 * A frame is a two-byte unsigned length followed by a Kryo class-and-object payload of that many
 * bytes.
 */
public final class KryoCodec extends ByteToMessageCodec {

	/** The most frames decoded per second before the peer is disconnected. */
	public static final int MAX_FRAMES_PER_SECOND = 1000;

	/** The largest frame, in bytes, the peer is allowed to send. Any larger and the peer is disconnected before the
	 * frame is read or deserialized. */
	public static final int MAX_FRAME_LENGTH = 32768;

	public static final Companion Companion = new Companion(null);

	private final Kryo kryo;
	private final Output output;
	private Input input;
	/** Start of the current one-second rate-limit window, in nanoseconds. */
	private long windowStartNanos;
	/** Number of frames decoded in the current rate-limit window. */
	private int frameCount;

	public KryoCodec(Kryo kryo) {
		this.kryo = Objects.requireNonNull(kryo);
		// Starts at 8192 bytes and may grow to MAX_FRAME_LENGTH.
		output = new Output(8192, MAX_FRAME_LENGTH);
		// Replaced by an exact-size buffer when a frame does not fit.
		input = new Input(8192);
	}

	@Override
	public void decode(final HandlerContext ctx, ByteBuf buf, List<Object> out) {
		Objects.requireNonNull(ctx);
		Objects.requireNonNull(buf);
		Objects.requireNonNull(out);

		// Every frame starts with a two-byte unsigned length; wait until it is complete.
		if (buf.readableBytes() < 2) return;

		// Marked so an incomplete frame can rewind to its length prefix.
		buf.markReaderIndex();
		// Unsigned, so 0 to 65535; anything above 32768 is refused below.
		int length = buf.readUnsignedShort();

		if (length > MAX_FRAME_LENGTH) {
			// Refuse and drop the connection instead of reading the frame.
			Platform.dispatcher.log("KryoCodec", "Closing " + ((NettyContext)ctx).transport.channel.remoteAddress() + ": frame of " + length + " bytes exceeds the "
				+ MAX_FRAME_LENGTH + " bytes limit");
			((NettyContext)ctx).close();
			return;
		}

		if (buf.readableBytes() < length) {
			// Not enough data for the whole frame yet; rewind and wait for more.
			buf.resetReaderIndex();
			return;
		}

		// Rate-limit decoding to defend against a peer flooding us with tiny frames.
		long now = System.nanoTime();
		// One-second window. For example, the 1001st frame inside the same second closes the
		// connection.
		if (now - windowStartNanos > 1000000000L) {
			windowStartNanos = now;
			frameCount = 0;
		}
		if (++frameCount > MAX_FRAMES_PER_SECOND) {
			Platform.dispatcher.log("KryoCodec", "Closing " + ((NettyContext)ctx).transport.channel.remoteAddress() + ": exceeded " + MAX_FRAMES_PER_SECOND + " frames per second");
			((NettyContext)ctx).close();
			return;
		}

		// Never beyond MAX_FRAME_LENGTH, since longer frames were already refused.
		if (length > input.getBuffer().length) {
			// Grow buffer if needed
			input = new Input(new byte[length]);
		}
		buf.readBytes(input.getBuffer(), 0, length);
		input.reset();
		// The limit stops Kryo from reading leftover bytes of an earlier, longer frame.
		input.setLimit(length);

		Object object = kryo.readClassAndObject(input);
		Objects.requireNonNull(object);

		out.add(object);
	}

	public void encode(HandlerContext ctx, Object obj, ByteBuf buf) {
		Objects.requireNonNull(ctx);
		Objects.requireNonNull(obj);
		Objects.requireNonNull(buf);

		try {
			kryo.writeClassAndObject(output, obj);
			if (output.position() > MAX_FRAME_LENGTH) {
				// Fail loudly instead of sending a frame the peer will refuse to accept.
				throw new IllegalArgumentException("Message frame of " + output.position() + " bytes exceeds the " + MAX_FRAME_LENGTH
					+ " bytes limit");
			}
			// The position is at most 32768 here, so it fits the unsigned two-byte prefix.
			buf.writeShort(output.position());
			buf.writeBytes(output.getBuffer(), 0, output.position());
		} finally {
			// Reset even on failure, so a partial write never leaks into the next frame.
			output.reset();
		}
	}

	public static final class Companion {
		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		private Companion() {}
	}
}
