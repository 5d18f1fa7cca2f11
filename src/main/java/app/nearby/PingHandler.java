/*
 * Duplex handler that sits after the IdleStateHandler in an IncomingNearbyConnection pipeline. It
 * stamps owner.lastActivity on read requests and on every outgoing message except pings, and that
 * time feeds the 100 ms flow throttle in send. On reader idle it pings type 1 connections and
 * closes them if the silence continues. For any type it also resends the endpoint's pending
 * message.
 */
package app.nearby;

import com.badlogic.gdx.utils.TimeUtils;

import org.jetbrains.annotations.NotNull;

import com.badlogic.gdx.Gdx;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

public final class PingHandler extends ChannelDuplexHandler {
    public final IncomingNearbyConnection owner;

    public PingHandler(IncomingNearbyConnection incomingNearbyConnection) {
        owner = incomingNearbyConnection;
    }

    @Override
    public void userEventTriggered(@NotNull ChannelHandlerContext ctx, @NotNull Object evt) throws Exception {
        if (evt instanceof IdleStateEvent) {
            final IdleStateEvent idleStateEvent = (IdleStateEvent) evt;
            if (idleStateEvent.state() == IdleState.READER_IDLE) {
                // With the 3000 ms idle time, the ping goes out after 3 s without reads, and the
                // pipeline closes after 6 s if nothing was read since. Any read in between makes
                // the next idle event a first one again.
                if (owner.type == 1) {
                    // Ping on the first idle event; a later one means the last ping got no answer
                    if (idleStateEvent.isFirst()) {
                        final PingMessage pingMessage = new PingMessage();
                                                ctx.writeAndFlush(pingMessage);
                    } else {
                        Gdx.app.log(owner.logTag, "Disconnecting since we did not received an answer to last ping; connection seems dead to " + owner.channel.remoteAddress());
                                                ctx.pipeline().close();
                    }
                }
                // On each reader-idle event, for every connection type, the endpoint's pending
                // sequenced message is resent with flow false so the throttle cannot drop it.
                EndPoint endPoint = owner.connection;
                if (endPoint != null) {
                    final SequencedMessage pendingMessage_ = endPoint.pendingMessage;
                    if (pendingMessage_ != null) owner.send(pendingMessage_, false);
                }
            }
        }
        // The event is still passed on so later handlers see it too.
        super.userEventTriggered(ctx, evt);
    }

    @Override
    public void read(@NotNull ChannelHandlerContext ctx) throws Exception {
        // Stamps the time a read is requested, before passing the request on.
        owner.lastActivity = TimeUtils.millis();
        super.read(ctx);
    }

    @Override
    public void exceptionCaught(@NotNull ChannelHandlerContext ctx, @NotNull Throwable cause) {
        Gdx.app.error(this.owner.logTag, "Error", cause);
        // Logs the error, then passes it on to the next handler.
        ctx.fireExceptionCaught(cause);
    }

    @Override
    public void write(@NotNull ChannelHandlerContext ctx, @NotNull Object msg, @NotNull ChannelPromise promise) {
        // Pings are left out so that keep-alive traffic does not hold back flow messages in send.
        if (!(msg instanceof PingMessage)) this.owner.lastActivity = TimeUtils.millis();
        ctx.write(msg, promise);
    }
}
