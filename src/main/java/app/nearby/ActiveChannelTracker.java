package app.nearby;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/** Keeps the server's count of open channels up to date. */
public final class ActiveChannelTracker extends ChannelInboundHandlerAdapter {

    public final TcpServer server;

    public ActiveChannelTracker(TcpServer server) {
        this.server = server;
    }

    @Override
    public final void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        TcpServer server = this.server;
        // The decrement is followed by updateServer so the server can react to the lower count.
        // The increment in channelActive does not call it.
        server.connectionCount--;
        server.updateServer();
    }

    @Override
    public final void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        server.connectionCount++;
    }

    @Override
    public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        ctx.fireExceptionCaught(cause);
    }
}
