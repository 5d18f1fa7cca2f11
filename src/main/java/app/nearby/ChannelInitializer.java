package app.nearby;

import app.util2.Helpers;

/**
 * Adds the counting tracker to each accepted channel under "LifeCycle", then wraps the channel in
 * an incoming connection for the server's owner.
 */
public final class ChannelInitializer extends ga.k0_2 {

    public final TcpServer server;

    public ChannelInitializer(TcpServer server) {
        this.server = server;
    }

    @Override
    public final void t(ga.q_2 ch) {
        ka.d_2 socketChannel = (ka.d_2) ch;
        ga.h_2 channel = (ga.h_2) socketChannel;
        TcpServer server = this.server;
        ActiveChannelTracker tracker = new ActiveChannelTracker(server);
        channel.e.b("LifeCycle", tracker);
        new IncomingNearbyConnection(server.owner, socketChannel, 1);
    }

    @Override
    public final void l(ga.c0_2 ctx, Throwable cause) {
        Helpers.sharedConfig.errorWithCause(server.logTag, "Failed to initialize channel", cause);
        ((ga.m_2) ctx).t();
    }
}
