/*
 * Sets up each new channel for the TCP server. An ActiveChannelTracker is added to the pipeline
 * under the name LifeCycle so that opens and closes change the server's connection count. The
 * channel is then handed to a new IncomingNearbyConnection built with the server's owner. A
 * failure during setup is logged under the server's log tag and closes the channel.
 */
package app.nearby;

import com.badlogic.gdx.Gdx;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

public final class ChannelInitializer extends io.netty.channel.ChannelInitializer<Channel> {

    public final TcpServer server;

    public ChannelInitializer(TcpServer server) {
        this.server = server;
    }

    @Override
    public final void initChannel(Channel ch) {
        Channel socketChannel = ch;
        Channel channel = socketChannel;
        TcpServer server = this.server;
        ActiveChannelTracker tracker = new ActiveChannelTracker(server);
        channel.pipeline().addLast("LifeCycle", tracker);
        new IncomingNearbyConnection(server.owner, socketChannel, 1);
    }

    @Override
    public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        Gdx.app.error(server.logTag, "Failed to initialize channel", cause);
        ctx.close();
    }
}
