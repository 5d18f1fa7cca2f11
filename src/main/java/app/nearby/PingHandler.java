package app.nearby;

import com.badlogic.gdx.utils.TimeUtils;

import org.jetbrains.annotations.NotNull;

import app.util2.Helpers;
import channel.ChannelContextImpl;
import channel.ChannelHandlerAdapter;
import channel.ChannelHandlerContext;
import channel.ChannelPromise;
import timeout.IdleStateEvent;

public final class PingHandler extends ChannelHandlerAdapter {
    public final IncomingNearbyConnection owner;

    public PingHandler(IncomingNearbyConnection incomingNearbyConnection) {
        owner = incomingNearbyConnection;
    }

    @Override
    public void onUserEvent(@NotNull ChannelHandlerContext ctx, @NotNull Object evt) {
        if (evt instanceof IdleStateEvent) {
            final IdleStateEvent idleStateEvent = (IdleStateEvent) evt;
            if (idleStateEvent.state == 1) {
                if (owner.type == 1) {
                    // Ping on the first idle event; a later one means the last ping got no answer
                    if (idleStateEvent.first) {
                        final PingMessage pingMessage = new PingMessage();
                        final ChannelContextImpl channelContextImpl = (ChannelContextImpl) ctx;
                        channelContextImpl.writeAndFlush(pingMessage);
                    } else {
                        Helpers.sharedConfig.info(owner.logTag, "Disconnecting since we did not received an answer to last ping; connection seems dead to " + owner.channel.remoteAddress());
                        final ChannelContextImpl channelContextImpl2 = (ChannelContextImpl) ctx;
                        channelContextImpl2.pipeline.close();
                    }
                }
                EndPoint endPoint = owner.connection;
                if (endPoint != null) {
                    final SequencedMessage pendingMessage_ = endPoint.pendingMessage;
                    if (pendingMessage_ != null) owner.send(pendingMessage_, false);
                }
            }
        }
        super.onUserEvent(ctx, evt);
    }

    @Override
    public void channelActive(@NotNull ChannelHandlerContext ctx) {
        owner.lastActivity = TimeUtils.millis();
        super.channelActive(ctx);
    }

    @Override
    public void exceptionCaught(@NotNull ChannelHandlerContext ctx, @NotNull Throwable cause) {
        Helpers.sharedConfig.error(this.owner.logTag, "Error", cause);
        ((ChannelContextImpl) ctx).fireExceptionCaught(cause);
    }

    @Override
    public void write(@NotNull ChannelHandlerContext ctx, @NotNull Object msg, @NotNull ChannelPromise promise) {
        if (!(msg instanceof PingMessage)) this.owner.lastActivity = TimeUtils.millis();
        ((ChannelContextImpl) ctx).write(msg, false, promise);
    }
}
