/*
 * Mirrors a Netty channel's lifecycle onto an OutgoingNearbyConnection. Activation clears the
 * active and started flags and stores the channel. Going inactive or closing records lastSeen and
 * releases the connection, and a close then lets the owning EndPoint recompute its state. Reads
 * and non-ping writes stamp lastWriteTime. On each reader-idle event, a type 1 connection sends
 * one ping and closes on the next idle period, and the end point's pending reliable message is
 * sent again.
 */
package app.nearby;

import com.badlogic.gdx.utils.TimeUtils;

import com.badlogic.gdx.Gdx;
import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

// Tracks the activity and state of an outgoing nearby connection's channel.
public final class ConnectionStateHandler extends ChannelDuplexHandler {
	public final OutgoingNearbyConnection connection;
	public final Channel channel;
	
	public ConnectionStateHandler(final OutgoingNearbyConnection connection, final Channel channel) {
		this.connection = connection;
		this.channel = channel;
	}
	
	@Override
	public final void channelInactive(final ChannelHandlerContext context) throws Exception {
		// lastSeen is the start of the retry delay that ConnectionTimeoutTask and
		// EndPoint.updateState measure.
		connection.lastSeen = TimeUtils.millis();
		connection.release();
		
		super.channelInactive(context);
		
		context.close();
	}
	
	@Override
	public final void channelActive(final ChannelHandlerContext context) throws Exception {
		connection.active = false;
		connection.started = false;
		connection.channel = channel;
		super.channelActive(context);
	}
	
	@Override
	public final void read(final ChannelHandlerContext context) throws Exception {
		// Reads also stamp lastWriteTime, so IdleCheckTask's 1000 ms limit counts both directions
		// of traffic.
		connection.lastWriteTime = TimeUtils.millis();
		super.read(context);
	}
	
	@Override
	public final void exceptionCaught(final ChannelHandlerContext context, final Throwable cause) {
		Gdx.app.error(connection.logTag, "Error", cause);
		context.fireExceptionCaught(cause);
	}
	
	@Override
	public final void close(final ChannelHandlerContext context, final ChannelPromise future) throws Exception {
		connection.lastSeen = TimeUtils.millis();
		connection.release();
		
		super.close(context, future);
		
		// The close is passed on first; the EndPoint then takes the minimum over its transports'
		// states and may schedule a reconnect.
		final EndPoint endPoint = connection.connection;
		if (endPoint != null) {
			endPoint.updateState(connection);
		}
	}
	
	@Override
	public final void write(final ChannelHandlerContext context, final Object msg, final ChannelPromise promise) {
		// pings do not update the last write time
		if (!(msg instanceof PingMessage)) {
			// Because pings are skipped here, a connection that only exchanges pings still times
			// out in IdleCheckTask.
			connection.lastWriteTime = TimeUtils.millis();
		}
		context.write(msg, promise);
	}
	
	@Override
	public final void userEventTriggered(final ChannelHandlerContext context, final Object event) throws Exception {
		if (event instanceof IdleStateEvent) {
			final IdleStateEvent e = (IdleStateEvent) event;
			if (e.state() == IdleState.READER_IDLE) {
				// send a ping, or disconnect when the last ping went unanswered
				if (connection.type == 1) {
					// isFirst is true for the first reader-idle event since the last read. A
					// second idle period in a row with no reply closes the channel.
					if (e.isFirst()) {
						final PingMessage pingMessage = new PingMessage();
						context.writeAndFlush(pingMessage);
					} else {
						Gdx.app.log(connection.logTag, "Disconnecting since we did not received an answer to last ping; connection seems dead to " + connection.remoteAddress);

						context.channel().close();
					}
				}
				final EndPoint endPoint = connection.connection;
				if (endPoint != null) {
					// This runs on every reader-idle event whatever the connection type, so an
					// unacknowledged message is sent again here until its ack arrives.
					final SequencedMessage msg = endPoint.pendingMessage;
					if (msg != null) {
						connection.send(msg, false);
					}
				}
			}
		}
		super.userEventTriggered(context, event);
	}
}
