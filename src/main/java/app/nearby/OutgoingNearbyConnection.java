/*
 * Client-side Transport that opens its own Netty connection to a remote address. connect creates
 * an event loop group and a bootstrap, with ConnectionInitializer setting up the channel. release
 * shuts the group down and returns the state to disconnected. getState works out connected,
 * connecting or disconnected from the channel and the active flag, and connect refuses to run
 * unless the state is disconnected. disconnect goes through the IdleCheckTask, which connect
 * cancels if it is still scheduled.
 */
package app.nearby;

import com.badlogic.gdx.utils.TimeUtils;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.badlogic.gdx.Gdx;
import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFactory;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.ReflectiveChannelFactory;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.oio.OioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.DefaultThreadFactory;

public final class OutgoingNearbyConnection implements Transport {
    public final IdleCheckTask disconnectTask;
    @NotNull
    public final NearbyManager nearby;
    public final boolean localMode;
    @NotNull
    public final ChannelFactory channelFactory;
    @Nullable
    public EventLoopGroup eventLoopGroup;
    @Nullable
    public Channel channel;
    public long lastWriteTime;
    public long lastReadTime;
    public long lastSeen;
    public boolean started;
    @NotNull
    public final String logTag;
    @NotNull
    public final SocketAddress remoteAddress;
    public boolean active;
    public final int type;
    @Nullable
    public EndPoint connection;

    public OutgoingNearbyConnection(NearbyManager nearby, TcpServerInfo remoteAddress, EndPoint connection) {
        // TCP over NIO to the address and port from TcpServerInfo, with local mode off and type 1.
        this(new ReflectiveChannelFactory<>(NioSocketChannel.class), false, nearby, new InetSocketAddress(remoteAddress.address, remoteAddress.port), connection, 1);
    }

    public OutgoingNearbyConnection(
        @NotNull ChannelFactory channelFactory,
        boolean localMode,
        @NotNull NearbyManager nearby,
        @NotNull SocketAddress remoteAddress,
        @Nullable EndPoint connection_,
        int type
    ) {
        super();
        this.channelFactory = channelFactory;
        this.localMode = localMode;
        this.nearby = nearby;
        this.remoteAddress = remoteAddress;
        this.connection = connection_;
        this.type = type;
        this.logTag = "OutCon_" + nearby.packageName;
        this.disconnectTask = new IdleCheckTask(this);
    }

    @Override
    public void connect(@NotNull EndPoint connection) {
        this.connection = connection;
    }

    @Override
    @Nullable
    public EndPoint getConnection() {
        return this.connection;
    }

    @Override
    public void send(@NotNull Object message, boolean flow) {
        final Channel channel = this.channel;
        // Messages are dropped while no channel is set.
        if (channel == null) return;
        // Flow messages go out only when more than 100 ms have passed since lastWriteTime; other
        // messages are always written.
        if (!flow || TimeUtils.timeSinceMillis(this.lastWriteTime) > 100) {
            channel.writeAndFlush(message);
        }
    }

    public void release() {
        final EventLoopGroup eventLoopGroup_ = this.eventLoopGroup;

        // The graceful shutdown is started without waiting for it. Clearing active and channel
        // afterwards makes getState return 2, so connect can run again.
        if (eventLoopGroup_ != null) eventLoopGroup_.shutdownGracefully();

        this.eventLoopGroup = null;
        this.active = false;
        this.channel = null;
    }

    @Override
    public void disconnect() {
        // Runs the task at once, with lastTime set to now, instead of waiting for it to be
        // scheduled.
        this.disconnectTask.lastTime = TimeUtils.millis();
        this.disconnectTask.run();
    }

    public void connect() {
        // Only a disconnected connection may connect; the printed stack trace shows which caller
        // tried a second time.
        if (getState() != 2) {
            Gdx.app.log(this.logTag, "Connect was called on already connected or connecting connection");
            new Exception().printStackTrace();
            return;
        }

        // A scheduled disconnect check is cancelled so it cannot act on the new connection.
        if (disconnectTask.isScheduled()) disconnectTask.cancel();

        this.active = true;
        this.started = true;
        // Local mode uses a blocking OIO group; otherwise NIO is used, with threads named from
        // WorkerGroup.
        this.eventLoopGroup = localMode ? new OioEventLoopGroup() : new NioEventLoopGroup(new DefaultThreadFactory("WorkerGroup"));

        try {
            final Bootstrap b = new Bootstrap();
            final EventLoopGroup group = this.eventLoopGroup;
            b.group(group);
            b.channelFactory(channelFactory);
            b.handler(new ConnectionInitializer(this));
            // The connect is asynchronous and its future is not waited on. Only exceptions thrown
            // while setting up reach the catch, which releases the group.
            b.connect(remoteAddress);
        } catch (Exception e) {
            Gdx.app.error(this.logTag, "Failed to initiate connection", e);
            release();
        }
    }

    // 0: connected, 1: connecting, 2: disconnected
    @Override
    public int getState() {
        // For example, active set but the channel not yet active gives 1; after release both are
        // cleared, which gives 2.
        final Channel channel_ = this.channel;
        return channel_ != null && channel_.isActive()
                ? 0
                : active
                ? 1
                : 2;
    }

    @Override
    public int getType() {
        return this.type;
    }

    @NotNull
    @Override
    public String toString() {
        return "OutgoingNearbyConnection[remote: " + remoteAddress + "]";
    }
}
