package app.nearby;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import channel.ChannelHandlerAdapter;
import channel.ChannelHandlerContext;
import channel.ChannelPromise;
import codec.FrameHandler;
import codec.KryoWriter;
import codec.MessageList;
import internal.InternalLogger;
import io.netty.buffer.ByteBuf;

public final class KryoCodec extends ChannelHandlerAdapter {
    public final InternalLogger logger;
    public final Kryo kryo;
    public final KryoWriter outbound;
    public final Output output;
    public final Input input;
    public final FrameHandler frameHandler;

    public KryoCodec(Kryo kryo) {
        this.frameHandler = new FrameHandler(this);
        ensureNotSharable();
        this.logger = InternalLogger.find(this, KryoCodec.class);
        this.outbound = new KryoWriter(this);
        this.kryo = kryo;
        this.output = new Output(8192);
        this.input = new Input(8192);
    }

    @Override
    public void flush(@NotNull ChannelHandlerContext ctx) {
        KryoWriter writer = this.outbound;
        try {
            this.frameHandler.flush(ctx);
        } finally {
            writer.getClass();
        }
    }

    @Override
    public void readRequest(@NotNull ChannelHandlerContext ctx) {
        frameHandler.readRequest(ctx, true);
    }

    @Override
    public void writeFrame(@NotNull ChannelHandlerContext ctx, @NotNull Object msg) {
        frameHandler.writeFrame(ctx, msg);
    }

    @Override
    public void write(@NotNull ChannelHandlerContext ctx, @NotNull Object msg, @NotNull ChannelPromise promise) {
        outbound.write(ctx, msg, promise);
    }

    @Override
    public void closeHandler(@NotNull ChannelHandlerContext ctx) {
        KryoWriter writer = this.outbound;
        try {
            this.frameHandler.getClass();
        } finally {
            writer.getClass();
        }
    }

    @Override
    public void channelReadComplete(@NotNull ChannelHandlerContext ctx) {
        this.frameHandler.channelReadComplete(ctx);
    }

    // Each frame is a 2-byte unsigned length followed by the Kryo payload
    public void decode(@NotNull ChannelHandlerContext ctx, @NotNull ByteBuf byteBuf, @NotNull List out) {
        if (byteBuf.readableBytes() < 2) return;

        byteBuf.markReaderIndex();

        final int len = byteBuf.readUnsignedShort();
        final int readable = byteBuf.readableBytes();

        if (readable < len) {
            byteBuf.resetReaderIndex();
            return;
        }

        byteBuf.readBytes(input.getBuffer(), 0, len);
        input.reset();
        input.setLimit(len);
        final Object message = this.kryo.readClassAndObject(input);
        ((MessageList) out).add(message);
    }
}
