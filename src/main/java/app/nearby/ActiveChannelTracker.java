package app.nearby;

/** Keeps the server's count of open channels up to date. */
public final class ActiveChannelTracker extends ga.j0_2 {

    public final TcpServer server;

    public ActiveChannelTracker(TcpServer server) {
        this.server = server;
    }

    @Override
    public final void g(ga.c0_2 ctx) {
        super.g(ctx);
        TcpServer server = this.server;
        // The decrement is followed by updateServer so the server can react to the lower count.
        // The increment in h does not call it.
        server.connectionCount--;
        server.updateServer();
    }

    @Override
    public final void h(ga.c0_2 ctx) {
        super.h(ctx);
        server.connectionCount++;
    }

    @Override
    public final void l(ga.c0_2 ctx, Throwable cause) {
        ((ga.m_2) ctx).C(cause);
    }
}
