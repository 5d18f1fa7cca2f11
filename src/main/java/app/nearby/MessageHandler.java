/*
 * Handles the inbound side of one Transport's Netty pipeline for the nearby layer. When the
 * channel becomes active it sends the local device info and the known peers. The first message it
 * must receive back is EndPointInfo, which finds or creates the EndPoint for that uuid and
 * attaches the transport to it. After that, sequenced messages are acknowledged and checked
 * against the endpoint's lastAck so each sequence is handled once, then passed to
 * EndPoint.handleMessage. When the channel goes inactive, the transport is detached and the
 * endpoint's state updated.
 */
package app.nearby;

import com.badlogic.gdx.Gdx;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class MessageHandler extends ChannelInboundHandlerAdapter {
	public final NearbyManager nearby;
	public final Transport connection;
	public final String tag;
	
	public MessageHandler(NearbyManager nearby, Transport connection) {
		super();
		Intrinsics.checkNotNullParameter(nearby, "nearby");
		Intrinsics.checkNotNullParameter(connection, "connection");
		this.nearby = nearby;
		this.connection = connection;
		this.tag = "MsgHandler_" + nearby.packageName;
	}
	
	@Override
	public final void channelInactive(ChannelHandlerContext ctx) throws Exception {
		Intrinsics.checkNotNullParameter(ctx, "ctx");
		super.channelInactive(ctx);
		
		Transport transport = this.connection;
		EndPoint endPoint;
		// An outgoing transport is only passed to updateState here; any other transport is first
		// removed from endPoint.connections under its lock.
		if (transport instanceof OutgoingNearbyConnection) {
			endPoint = this.connection.getConnection();
			if (endPoint != null) {
				endPoint.updateState(this.connection);
			}
		} else {
			endPoint = transport.getConnection();
			if (endPoint != null) {
				synchronized(endPoint.connections) {
					endPoint.connections.remove(transport);
				}
				endPoint.updateState(transport);
			}
		}
		
	}
	
	@Override
	public final void channelActive(ChannelHandlerContext ctx) throws Exception {
		Intrinsics.checkNotNullParameter(ctx, "ctx");
		super.channelActive(ctx);
		ctx.write(nearby.localDevice);
		ArrayList listeners = nearby.services;
		// Peers of all listeners are merged and deduplicated through a set; ConnectionPoints is
		// sent only when that set is not empty, and one flush sends both messages.
		ArrayList peerLists = new ArrayList<>(listeners.size());
		for (NearbyListener listener : (ArrayList<NearbyListener>) listeners) {
			peerLists.add(listener.getPeers());
		}
		
		Object[] peerArray = ((Collection) CollectionsKt.toSet(CollectionsKt.flatten(peerLists))).toArray(new Object[0]);
		boolean hasContent = peerArray.length != 0;
		if (hasContent) {
			ctx.write(new ConnectionPoints(peerArray));
		}
		
		ctx.flush();
	}
	
	@Override
	public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		Intrinsics.checkNotNullParameter(ctx, "ctx");
		Intrinsics.checkNotNullParameter(cause, "cause");
		cause.printStackTrace();
		// Any pipeline error closes the channel after printing the trace, which in turn leads to
		// channelInactive.
		ctx.close();
	}
	
	@Override
	public final void channelRead(ChannelHandlerContext ctx, Object message) {
		Intrinsics.checkNotNullParameter(ctx, "ctx");
		Intrinsics.checkNotNullParameter(message, "message");
		Gdx.app.log(tag, "Message received " + message);
		
		EndPoint endPoint = this.connection.getConnection();
		if (message instanceof PingMessage) {
			// Only requests are answered, so a reply never triggers another reply.
			if (!((PingMessage)message).answering) {
				PingMessage pong = new PingMessage();
				pong.answering = true;
				ctx.writeAndFlush(pong);
			}
		} else if (message instanceof EndPointInfo) {
			NearbyManager nearby = this.nearby;
			EndPointInfo peerInfo = (EndPointInfo)message;
			EndPoint peer = nearby.connections.get(peerInfo.getUuid());
			// A uuid seen for the first time creates an EndPoint, registers it and posts one task
			// per packet handler to the application thread.
			if (peer == null) {
				peer = new EndPoint(nearby, peerInfo);
				nearby.connections.put(peerInfo.getUuid(), peer);
				
				synchronized(nearby.packetHandlers) {
					Iterator delegates = nearby.packetHandlers.iterator();
					
					while(delegates.hasNext()) {
						PacketHandler delegate = (PacketHandler) delegates.next();
						Gdx.app.postRunnable(delegate.endpointTask(peer, 2));
					}
				}
			}
			
			// A transport already bound to one endpoint may not switch to a different uuid, so the
			// channel is closed instead.
			if (endPoint != null && !Intrinsics.areEqual(endPoint.info.getUuid(), peer.info.getUuid())) {
				Gdx.app.error(this.tag, "Received an invalid endpoint definition, not matching the existing registered one for the same id " + endPoint.info.getUuid());
				ctx.close();
			} else {
				this.connection.connect(peer);
				SequencedMessage firstMessage = (SequencedMessage) peer.queue.peek();
				// Tells the peer where reliable delivery resumes: the sequence at the head of
				// peer.queue, say 7, or peer.nextMessageId, say 12, when the queue is empty.
				int reliablePos = firstMessage != null ? firstMessage.sequence : peer.nextMessageId;
				ctx.writeAndFlush(new ReliableMessagePos(reliablePos));
				peer.addConnection(this.connection);
				if (this.connection instanceof OutgoingNearbyConnection && peer.referenceCount <= 0) {
					Gdx.app.postRunnable(new EndpointRunnable(peer, 0));
				}
			}
			
		} else if (endPoint == null) {
			Gdx.app.error(this.tag, "Received a message on a non handshaked connection (EndPointInfo must be the first exchanged message)");
		} else if (message instanceof SequencedMessage) {
			int sequence = ((SequencedMessage)message).sequence;
			// With lastAck 5, sequence 6 sets lastAck to 6 and is acknowledged and handled; a
			// later repeat of 6, or a 4, is only acknowledged again.
			if (sequence > endPoint.lastAck) {
				endPoint.lastAck = sequence;
				ReliableMessageAck response = new ReliableMessageAck(sequence);
				ctx.writeAndFlush(response);
				if (message instanceof ReliableMessage) {
					Object data = ((ReliableMessage)message).data;
					if (data == null) {
						Intrinsics.throwUninitializedPropertyAccessException("data");
					}
					
					// The handshake marker is consumed here and never reaches handleMessage; an
					// outgoing transport whose endpoint has no references is closed instead.
					if (data instanceof HandShakeDoneMessage) {
						if (this.connection instanceof IncomingNearbyConnection) {
							Gdx.app.postRunnable(new EndpointRunnable(endPoint, 1));
						} else if (this.connection instanceof OutgoingNearbyConnection && endPoint.referenceCount <= 0) {
							ctx.close();
						}
					} else {
						Transport transport = this.connection;
						Object payload = ((ReliableMessage)message).data;
						if (payload == null) {
							Intrinsics.throwUninitializedPropertyAccessException("data");
						}
						
						endPoint.handleMessage(transport, payload);
					}
				} else {
					endPoint.handleMessage(this.connection, message);
				}
			} else {
				Gdx.app.log(this.tag, "Received an already processed message " + message + " when reliable pos is #" + endPoint.lastAck);
				ReliableMessageAck response = new ReliableMessageAck(sequence);
				ctx.writeAndFlush(response);
			}
		} else {
			// Unsequenced messages skip acknowledgement and go straight to the endpoint.
			endPoint.handleMessage(this.connection, message);
		}
		
	}
}
