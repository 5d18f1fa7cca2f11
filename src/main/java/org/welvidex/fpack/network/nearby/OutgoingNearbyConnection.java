/*
 * A client connection to one remote socket address that builds a new worker group and channel for
 * each connect call. Its state comes from the channel and the connecting flag: 0 while the channel
 * is active, 1 while connecting, 2 otherwise. The State pipeline handler updates the
 * package-private fields. disconnect closes through CloseTask, which waits briefly for traffic to
 * go quiet.
 */
package org.welvidex.fpack.network.nearby;

import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.kryo.Kryo;

import org.jetbrains.annotations.NotNull;

import java.net.SocketAddress;
import java.util.Objects;

import unnamed.bq;
import unnamed.ee0;
import unnamed.ga1;
import unnamed.jl;
import unnamed.jp;
import unnamed.jr0;
import unnamed.ka1;
import unnamed.m70;
import unnamed.ml;
import unnamed.n60;
import unnamed.qp;
import unnamed.tb1;
import unnamed.uo;
import unnamed.w;
import unnamed.ws0;
import unnamed.zo;

/**
 * A connection to an EndPoint.
 */
@SuppressWarnings("rawtypes")
public final class OutgoingNearbyConnection implements OutgoingConnection
{

    private final zo channelFactory;

    private final boolean useOIO;

    final String tag;

    private final Nearby nearby;

    private final SocketAddress remoteAddress;

    private final int type;

    private EndPoint endpoint;

    /* Mutable */
    private ee0 workerGroup;

    /**
     * The channel, connecting, lastConnectionFailed, lastConnectionClose and lastOp fields are
     * shared with the State handler in the channel pipeline, which updates them from channel
     * events.
     */
    uo channel;

    boolean connecting;

    boolean lastConnectionFailed;

    long lastConnectionClose;

    long lastOp;

    public OutgoingNearbyConnection(zo channelFactory, boolean useOIO, Nearby nearby, SocketAddress remoteAddress, EndPoint endpoint, int type)
    {
        this.channelFactory = Objects.requireNonNull(channelFactory);
        this.useOIO = useOIO;
        this.nearby = Objects.requireNonNull(nearby);
        this.remoteAddress = Objects.requireNonNull(remoteAddress);
        this.endpoint = endpoint;
        this.type = type;
        tag = "OutCon_" + nearby.getPrefStore();
    }

    @Override
    public int getType()
    {
        return type;
    }

    @Override
    public EndPoint getEndpoint()
    {
        return endpoint;
    }

    @Override
    public void setEndpoint(EndPoint endpoint)
    {
        this.endpoint = endpoint;
    }

    public Nearby getNearby()
    {
        return nearby;
    }

    @Override
    public int getState()
    {
        final uo ch = channel;
        if (ch != null && ch.isActive())
            return 0;
        if (connecting)
            return 1;
        return 2;
    }

    /**
     * Releases this attempt's worker group and clears the channel, so getState falls back to 2 and
     * connect can run again.
     */
    final void closeGracefully()
    {
        final ee0 wg = workerGroup;
        if (wg != null)
            wg.M();
        workerGroup = null;
        connecting = false;
        channel = null;
    }

    @Override
    public SocketAddress getRemoteAddress()
    {
        return remoteAddress;
    }

    @Override
    public void disconnect()
    {
        // Stamping scheduleTick at the current time starts the 2000 ms cap on waiting for a quiet
        // channel.
        closeTask.setScheduleTick(TimeUtils.millis());
        closeTask.run();
    }

    @Override
    public void send(@NotNull Object message, boolean mayDrop)
    {
        final bq c0 = channel;
        if (c0 == null)
            return;
        // With mayDrop set, a message is skipped when the last non-ping write or read was at most
        // 100 ms ago; for example, with lastOp 60 ms ago it is dropped, and with lastOp 150 ms ago
        // it is sent.
        if (mayDrop && TimeUtils.timeSinceMillis(lastOp) <= 100)
            return;
        c0.writeAndFlush(message);
    }

    @Override
    public void connect()
    {
        // Runs only from state 2, when there is no active channel and no connect in progress.
        if (getState() != 2) {
            ws0.w.g(tag, "Connect was called on already connected or connecting connection");
            new Exception().printStackTrace();
            return;
        }
        // A pending close from an earlier disconnect is cancelled so it cannot close the new
        // channel.
        if (closeTask.isScheduled())
            closeTask.cancel();

        connecting = true;
        // lastConnectionFailed stays true unless the State handler sees the channel become active;
        // a close before that leaves it set, so the attempt is reported as failed.
        lastConnectionFailed = true;

        // Configure the client.
        workerGroup = useOIO ? new tb1() : new ga1(new m70("WorkerGroup"));
        try {
            jl b = new jl();
            final ee0 group = workerGroup;
            ml.j(group, "group");
            if (b.a != null)
                throw new IllegalStateException("group set already");
            b.a = group;
            b.b(channelFactory);
            b.k = new qp() {
                @Override
                public void initChannel(@NotNull uo ch) {
                    ((n60) ch.pipeline()).d("Codec", new KryoCodec((Kryo) getNearby().getKryoPool().obtain()));
                    ((n60) ch.pipeline()).d("Idle", new jr0());
                    ((n60) ch.pipeline()).d("State", new OutgoingNearbyConnection$connect$1$initChannel$1(OutgoingNearbyConnection.this, ch));
                    ((n60) ch.pipeline()).d("Handler", new MessageHandler(getNearby(), OutgoingNearbyConnection.this));
                }

                @Override
                public void exceptionCaught(@NotNull final jp ctx, @NotNull final Throwable cause) {
                    ws0.w.h(tag, "Failed to initialize channel", cause);
                    ((w) ctx).close();
                }
            };

            // If setting up the attempt throws, closeGracefully releases the new worker group and
            // state returns to 2.
            b.l(getRemoteAddress());

        } catch (Exception e) {
            ws0.w.h(tag, "Failed to initiate connection", e);
            closeGracefully();
        }
    }

    /**
     * The field initializer runs before any constructor body, even though it is declared after
     * connect.
     */
    private final CloseTask closeTask = new CloseTask();

    private final class CloseTask extends Timer.Task {
        private long scheduleTick;

        public final long getScheduleTick() {
            return scheduleTick;
        }

        public final void setScheduleTick(long scheduleTick) {
            this.scheduleTick = scheduleTick;
        }

        @Override
        public void run() {
            uo ch = channel;
            if (ch != null) {
                // Closes when more than 2000 ms have passed since the disconnect request or more
                // than 1000 ms since lastOp; otherwise it checks again every 0.2 s. For example,
                // called 300 ms after the last message, it retries until lastOp is over 1000 ms
                // old. Clearing lastConnectionFailed first keeps this deliberate close from being
                // reported as a failure.
                if (TimeUtils.timeSinceMillis(scheduleTick) > 2000L || TimeUtils.timeSinceMillis(lastOp) > 1000L) {
                    connecting = false;
                    lastConnectionFailed = false;
                    ch.close();
                } else if (isScheduled() == false)
                    Timer.schedule(this, 0.2F);
            }
        }
    }

    public uo getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        return "OutgoingNearbyConnection[remote: " + getRemoteAddress() + "]";
    }

    @Override
    public long getFailedConnectionTimestamp() {
        // Gives the last close time only when the connection is down and its last attempt never
        // became active; otherwise it returns -1.
        if (getState() == 2 && lastConnectionFailed)
            return lastConnectionClose;
        return -1;
    }

    public OutgoingNearbyConnection(Nearby nearby, TCPServerInfo info, EndPoint endpoint)
    {
        // Convenience form with useOIO off, type 1 and a channel factory producing ka1, taking the
        // address from the TCPServerInfo.
        this(() -> new ka1(), false, Objects.requireNonNull(nearby), Objects.requireNonNull(info).getSocketAddress(), endpoint, 1);
    }
}
