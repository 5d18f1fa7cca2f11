/*
 * Builds the Netty pipeline for an outgoing nearby connection's channel: the Kryo codec first,
 * then the idle detector, the state handler and the message handler. Inbound data is therefore
 * decoded before the later handlers see it. Any failure during setup is logged and closes the
 * channel.
 */
package app.nearby;

import com.badlogic.gdx.Gdx;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import com.esotericsoftware.kryo.Kryo;

import java.util.concurrent.TimeUnit;

// A channel initializer set for socket communication.
public final class ConnectionInitializer extends ChannelInitializer<Channel> {

	public ConnectionInitializer(OutgoingNearbyConnection connection) {
		this.connection = connection;
	}

	@Override
	public final void initChannel(Channel channel) {
		OutgoingNearbyConnection connection = this.connection;
		
		// Each channel takes its own Kryo instance from the manager's pool and wraps it in its own
		// codec.
		Kryo kryo = (Kryo) connection.nearby.pool.obtain();
		
		KryoCodec kryoCodec = new KryoCodec(kryo);
		channel.pipeline().addLast("Codec", kryoCodec);
		
		// Only reader idleness is watched, since the writer and all-idle times are 0. The events
		// it fires go to ConnectionStateHandler, which has to come after it in the pipeline to
		// receive them.
		IdleStateHandler idleHandler = new IdleStateHandler(IncomingNearbyConnection.IDLE_MILLIS, 0, 0, TimeUnit.MILLISECONDS);
		channel.pipeline().addLast("Idle", idleHandler);
		
		ConnectionStateHandler stateHandler = new ConnectionStateHandler(connection, channel);
		channel.pipeline().addLast("State", stateHandler);
		
		MessageHandler handler = new MessageHandler(connection.nearby, connection);
		channel.pipeline().addLast("Handler", handler);
	}

	@Override
	public final void exceptionCaught(ChannelHandlerContext context, Throwable cause) {
		Gdx.app.error(connection.logTag, "Failed to initialize channel", cause);
		context.close();
	}

	public final OutgoingNearbyConnection connection;
}
