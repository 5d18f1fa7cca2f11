/*
 * Wraps an accepted channel as a Connection, appending codec, idle, state and message-handler
 * stages to its pipeline in that order. The state stage stamps lastOp on every read and every
 * non-ping write, and send uses that stamp to skip in-pipeline messages while the channel is busy.
 * On an idle event in state 1, a type 1 connection pings on the first event and closes on a later
 * one. Any connection with an endpoint then has the endpoint resend its unacknowledged reliable
 * message.
 */
package org.welvidex.fpack.network.nearby;

import com.badlogic.gdx.utils.TimeUtils;
import com.esotericsoftware.kryo.Kryo;

import java.util.Objects;

import unnamed.Channel;
import unnamed.ChannelFuture;
import unnamed.ChannelHandlerBase;
import unnamed.HandlerContext;
import unnamed.IdleEvent;
import unnamed.IdleStateHandler;
import unnamed.MutableChannelPipeline;
import unnamed.NettyContext;
import unnamed.Platform;
import unnamed.Strings;

public final class IncomingNearbyConnection implements IncomingConnection {

	private final Channel channel;
	private final int type;
	private EndPoint endpoint;
	/**
	 * Starts at 0, so the first in-pipeline send is never skipped.
	 */
	private long lastOp; // time stamp of last operation
	private final IdleStateHandler idleStateHandler;
	private final String tag;

	public IncomingNearbyConnection(Nearby nearby, Channel channel, int connType) {
		Objects.requireNonNull(nearby);
		this.channel = Objects.requireNonNull(channel);
		type = connType;
		idleStateHandler = new IdleStateHandler();
		tag = Strings.concat("InConn_", nearby.getPrefStore());

		((MutableChannelPipeline) channel.pipeline()).addLast("Codec", new KryoCodec((Kryo) nearby.getKryoPool().obtain()));

		((MutableChannelPipeline) channel.pipeline()).addLast("Idle", idleStateHandler);

		((MutableChannelPipeline) channel.pipeline()).addLast("State", new ChannelHandlerBase() {
			@Override
			public void exceptionCaught (HandlerContext ctx, Throwable cause) {
				Objects.requireNonNull(ctx);
				Platform.dispatcher.error(tag, "Error", cause);
				((NettyContext) ctx).fireExceptionCaught(cause);
			}

			@Override
			public void read (HandlerContext ctx) {
				lastOp = TimeUtils.millis();
				super.read(ctx);
			}

			@Override
			public void userEventTriggered (HandlerContext ctx, Object evt) {
				Objects.requireNonNull(ctx);
				Objects.requireNonNull(evt);
				if (evt instanceof IdleEvent) {
					IdleEvent idleEvt = (IdleEvent)evt;
					// Events in other idle states pass through to the next stage untouched.
					if (idleEvt.state == 1) {
						if (getType()==1) {
							if (idleEvt.first) {
								((NettyContext) ctx).writeAndFlush(new PingMessage());
							} else {
								Platform.dispatcher.warn(tag, "Disconnecting since we did not received an answer to last ping; connection seems dead to "+ getChannel().remoteAddress());
								((NettyContext) ctx).transport.close();
							}
						}
						EndPoint endPoint = getEndpoint();
						if (endPoint != null) {
							// EndPoint.onResend calls send with inPipeline false, so the 100 ms
							// skip rule never drops this resend.
							endPoint.onResend(IncomingNearbyConnection.this);
						}
					}
				}
				super.userEventTriggered(ctx, evt);
			}

			@Override
			public void write (HandlerContext ctx, Object msg, ChannelFuture promise) {
				// Pings are left out so the keep-alive does not count as activity and cannot
				// suppress in-pipeline sends.
				if (!(msg instanceof PingMessage)) lastOp = TimeUtils.millis();
				((NettyContext) ctx).writeMessage(msg, false, promise);
			}
		});
		((MutableChannelPipeline) channel.pipeline()).addLast("Handler", new MessageHandler(nearby, this));

	}

	public Channel getChannel() {
		return channel;
	}

	@Override
	public EndPoint getEndpoint() {
		return endpoint;
	}

	@Override
	public void setEndpoint(EndPoint endPoint) {
		this.endpoint = endPoint;
	}

	@Override
	public int getState() {
		// Only 0 or 2 is returned, so an incoming connection never reports connecting (1) to the
		// endpoint's minimum-state calculation.
		if (channel.isActive()) return 0; // connected
		else return 2; // disconnected
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void disconnect() {
		channel.close();
	}

	@Override
	public void send(Object message, boolean inPipeline) {
		Objects.requireNonNull(message);

		// Skip an in-pipeline message if the channel was used within the last 100 ms
		if(inPipeline && TimeUtils.timeSinceMillis(lastOp) <= 100L) {
			return;
		}

		channel.writeAndFlush(message);
	}

	@Override
	public String toString() {
		return "IncomingNearbyConnection[remote: "+channel.remoteAddress()+"]";
	}
}
