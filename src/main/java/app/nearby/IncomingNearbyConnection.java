/*
 * Transport that wraps an existing Netty channel: the constructor builds the pipeline, and send,
 * disconnect and getState act directly on that channel. The Kryo codec comes first in the
 * pipeline, so the idle, ping and message handlers after it see decoded objects. PingHandler keeps
 * lastActivity current and reacts to idle events. PingHandler also reads the EndPoint set by
 * connect to resend that endpoint's pending message.
 */
package app.nearby;

import com.badlogic.gdx.utils.TimeUtils;
import com.esotericsoftware.kryo.Kryo;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.timeout.IdleStateHandler;

public final class IncomingNearbyConnection implements Transport {
    /** Read silence after which a connection pings its peer, and after twice which it drops it. */
    public static final long IDLE_MILLIS = 3000L;
    @NotNull
    public final Channel channel;
    @NotNull
    public final String logTag;
    public final int type;
    public long lastActivity;
    @Nullable
    public EndPoint connection;

    public IncomingNearbyConnection(@NotNull NearbyManager nearby, @NotNull Channel channel, int type) {
        super();
        this.channel = channel;
        this.type = type;
        // The reader-idle time is IDLE_MILLIS; the writer and all-idle checks are turned off by
        // passing 0.
        final IdleStateHandler idleHandler = new IdleStateHandler(IDLE_MILLIS, 0, 0, TimeUnit.MILLISECONDS);
        this.logTag = "InConn_" + nearby.packageName;
        final ChannelPipeline pipeline = channel.pipeline();
        // Each connection takes its own Kryo from the pool for its codec.
        pipeline.addLast("Codec", new KryoCodec((Kryo) nearby.pool.obtain()));
        pipeline.addLast("Idle", idleHandler);
        pipeline.addLast("State", new PingHandler(this));
        pipeline.addLast("Handler", new MessageHandler(nearby, this));
    }

    @Override
    public void connect(@NotNull EndPoint connection_) {
        this.connection = connection_;
    }

    @Override
    @Nullable
    public EndPoint getConnection() {
        return this.connection;
    }

    @Override
    public void send(@NotNull Object message, boolean flow) {
        // Flow messages are dropped when there was activity within the last 100 ms. For example,
        // lastActivity 40 ms ago drops one, while 150 ms ago sends it. Non-flow messages always go
        // out.
        if (!flow || TimeUtils.timeSinceMillis(lastActivity) > 100L) {
            channel.writeAndFlush(message);
        }
    }

    @Override
    public void disconnect() {
        channel.close();
    }

    // 0: connected, 2: disconnected
    @Override
    public int getState() {
        return channel.isActive() ? 0 : 2;
    }

    @Override
    public int getType() {
        return this.type;
    }

    @NotNull
    @Override
    public String toString() {
        return "IncomingNearbyConnection[remote: " + channel.remoteAddress() + "]";
    }
}
