package app.nearby;

import app.util2.Helpers;
import channel.Channel;
import channel.ChannelContextImpl;
import channel.ChannelHandlerContext;
import channel.ChannelInitializer;
import channel.SocketChannel;
import na.IdleStateHandler;

import com.esotericsoftware.kryo.Kryo;

import java.util.concurrent.TimeUnit;

// A channel initializer set for socket communication.
public final class ConnectionInitializer extends ChannelInitializer {

	public ConnectionInitializer(OutgoingNearbyConnection connection) {
		this.connection = connection;
	}

	/**
	 * Order matters: the codec comes first so later handlers see decoded objects, idle detection
	 * feeds events to the state handler, and the message handler is last.
	 */
	@Override
	public final void initChannel(Channel channel) {
		SocketChannel ch = (SocketChannel)channel;
		OutgoingNearbyConnection connection = this.connection;
		
		// Each channel takes its own Kryo instance from the shared pool.
		Object obj = connection.nearby.pool.obtain();
		Kryo instance = (Kryo)obj;
		
		KryoCodec kryoCodec = new KryoCodec(instance);
		ch.pipeline.addLast("Codec", kryoCodec);
		
		IdleStateHandler idleHandler = new IdleStateHandler(TimeUnit.MILLISECONDS);
		ch.pipeline.addLast("Idle", idleHandler);
		
		ConnectionStateHandler stateHandler = new ConnectionStateHandler(connection, channel);
		ch.pipeline.addLast("State", stateHandler);
		
		MessageHandler handler = new MessageHandler(connection.nearby, connection);
		ch.pipeline.addLast("Handler", handler);
	}

	@Override
	public final void exceptionCaught(ChannelHandlerContext context, Throwable cause) {
		// Initialization errors are logged and the channel is closed.
		Helpers.sharedConfig.error(connection.logTag, "Failed to initialize channel", cause);
		((ChannelContextImpl)context).close();
	}

	public final OutgoingNearbyConnection connection;
}
