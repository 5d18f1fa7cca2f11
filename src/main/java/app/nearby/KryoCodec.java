/*
 * Netty codec that turns Kryo-serialized objects into length-prefixed frames and back. Each codec
 * reuses one Kryo instance and one 8192-byte Input and Output buffer.
 */
package app.nearby;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageCodec;

public final class KryoCodec extends ByteToMessageCodec<Object> {
    public final Kryo kryo;
    public final Output output;
    public final Input input;

    public KryoCodec(Kryo kryo) {
        this.kryo = kryo;
        this.output = new Output(8192);
        this.input = new Input(8192);
    }

    // Each frame is a 2-byte unsigned length followed by the Kryo payload
    @Override
    public void decode(@NotNull ChannelHandlerContext ctx, @NotNull ByteBuf byteBuf, @NotNull List out) {
        // Fewer than two bytes cannot hold the length, so decode returns and Netty calls it again
        // when more bytes arrive.
        if (byteBuf.readableBytes() < 2) return;

        byteBuf.markReaderIndex();

        final int len = byteBuf.readUnsignedShort();
        final int readable = byteBuf.readableBytes();

        // A partial frame rewinds to the mark so the length is read again next time. For example,
        // a length of 10 with 6 payload bytes waits for 4 more.
        if (readable < len) {
            byteBuf.resetReaderIndex();
            return;
        }

        // Decodes one frame per call. ByteToMessageDecoder keeps calling decode while bytes remain
        // and get consumed, so several buffered frames are all decoded.
        byteBuf.readBytes(input.getBuffer(), 0, len);
        input.reset();
        input.setLimit(len);
        final Object message = this.kryo.readClassAndObject(input);
        out.add(message);
    }

    @Override
    public void encode(@NotNull ChannelHandlerContext ctx, @NotNull Object msg, @NotNull ByteBuf byteBuf) {
        try {
            kryo.writeClassAndObject(output, msg);
            // The length is written as a 16-bit value taken from the output position, which
            // matches readUnsignedShort in decode.
            byteBuf.writeShort(output.position());
            byteBuf.writeBytes(output.getBuffer(), 0, output.position());
        } finally {
            // Resetting in finally keeps a failed serialization from leaving bytes in front of the
            // next message.
            output.reset();
        }
    }
}
