package app.nearby;

import app.lobby.EndpointTask;
import app.lobby.NetworkMessageListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Per-transport handler. It answers pings, runs the EndPointInfo handshake, and acknowledges
 * sequenced messages before handing them to the endpoint.
 */
public final class MessageHandler extends ga.j0_2 {
	public final NearbyManager nearby;
	public final Transport connection;
	public final String tag;
	
	public MessageHandler(NearbyManager nearby, Transport connection) {
		super();
		ib.f_2.f(nearby, "nearby");
		ib.f_2.f(connection, "connection");
		this.nearby = nearby;
		this.connection = connection;
		// The package name in the tag keeps log lines from different nearby managers apart.
		this.tag = "MsgHandler_" + nearby.packageName;
	}
	
	@Override
	public final void g(ga.c0_2 ctx) {
		ib.f_2.f(ctx, "ctx");
		super.g(ctx);
		
		Transport transport = this.connection;
		EndPoint connection;
		// Outgoing transports only refresh the endpoint state. Other transports are first removed
		// from the endpoint's list under its lock, then the state is refreshed.
		if (transport instanceof OutgoingNearbyConnection) {
			connection = this.connection.getConnection();
			if (connection != null) {
				connection.updateState(this.connection);
			}
		} else {
			connection = transport.getConnection();
			if (connection != null) {
				synchronized(connection.transports) {
					connection.transports.remove(transport);
				}
				connection.updateState(transport);
			}
		}
		
	}
	
	@Override
	public final void h(ga.c0_2 ctx) {
		ib.f_2.f(ctx, "ctx");
		super.h(ctx);
		ga.m_2 context = (ga.m_2) ctx;
		ga.c1_2 pipeline = context.c;
		// The local device info is written first, because the receiving side drops anything that
		// arrives before an EndPointInfo.
		context.U(nearby.localDevice, false, new ga.d1_2(pipeline.c, context.w()));
		ArrayList listeners = nearby.listeners;
		ArrayList peerLists = new ArrayList<>(fb.i_2.C0(listeners));
		for (NearbyListener listener : (ArrayList<NearbyListener>) listeners) {
			peerLists.add(listener.getPeers());
		}
		
		Object[] peerArray = ((Collection) fb.l_2.Y0(fb.i_2.H0(peerLists))).toArray(new Object[0]);
		boolean hasContent = peerArray.length != 0;
		// The peer list is sent only when at least one listener reports a peer. An empty list is
		// never written.
		if (hasContent) {
			context.U(new ConnectionPoints(peerArray), false, new ga.d1_2(pipeline.c, context.w()));
		}
		
		context.D();
	}
	
	@Override
	public final void l(ga.c0_2 ctx, Throwable cause) {
		ib.f_2.f(ctx, "ctx");
		ib.f_2.f(cause, "cause");
		cause.printStackTrace();
		((ga.m_2) ctx).t();
	}
	
	@Override
	public final void m(ga.c0_2 ctx, Object message) {
		ib.f_2.f(ctx, "ctx");
		ib.f_2.f(message, "message");
		m6.g_2.c.r(tag, "Message received " + message);
		
		EndPoint connection = this.connection.getConnection();
		if (message instanceof PingMessage) {
			// Only a request is answered. The reply is flagged as answering so it is never
			// answered back, which prevents an endless ping exchange.
			if (!((PingMessage)message).answering) {
				PingMessage pong = new PingMessage();
				pong.answering = true;
				((ga.m_2) ctx).V(pong);
			}
		} else if (message instanceof EndPointInfo) {
			NearbyManager nearby = this.nearby;
			EndPointInfo peerInfo = (EndPointInfo)message;
			EndPoint peer = (EndPoint) nearby.connections.get(peerInfo.getUuid());
			// The first EndPointInfo for a uuid creates and registers the endpoint, and queues one
			// task per pending delegate. Later infos for the same uuid reuse the registered
			// endpoint.
			if (peer == null) {
				peer = new EndPoint(nearby, peerInfo);
				nearby.connections.put(peerInfo.getUuid(), peer);
				
				synchronized(nearby.pendingPeers) {
					Iterator delegates = nearby.pendingPeers.iterator();
					
					while(delegates.hasNext()) {
						PacketHandler delegate = (PacketHandler) delegates.next();
						NetworkMessageListener listener = (NetworkMessageListener) delegate;
						listener.getClass();
						EndpointTask task = new EndpointTask(listener.manager, peer, 2);
						m6.g_2.c.b(task);
					}
				}
			}
			
			// A transport already bound to an endpoint may only receive info carrying that
			// endpoint's uuid. A mismatch closes the channel.
			if (connection != null && !ib.f_2.a(connection.info.getUuid(), peer.info.getUuid())) {
				m6.g_2.c.o(this.tag, "Received an invalid endpoint definition, not matching the existing registered one for the same id " + connection.info.getUuid());
				((ga.m_2) ctx).t();
			} else {
				this.connection.addConnection(peer);
				SequencedMessage firstMessage = (SequencedMessage) peer.queue.peek();
				// This tells the peer where to resume: the sequence of the oldest queued message,
				// or nextMessageId when the queue is empty. For example, with queued 7 and 8 it
				// sends 7; with an empty queue and nextMessageId 12 it sends 12.
				int reliablePos = firstMessage != null ? firstMessage.sequence : peer.nextMessageId;
				((ga.m_2) ctx).V(new ReliableMessagePos(reliablePos));
				peer.addConnection(this.connection);
				if (this.connection instanceof OutgoingNearbyConnection && peer.referenceCount <= 0) {
					m6.g_2.c.b(new EndpointRunnable(peer, 0));
				}
			}
			
		} else if (connection == null) {
			// Messages arriving before the handshake are logged and dropped.
			m6.g_2.c.o(this.tag, "Received a message on a non handshaked connection (EndPointInfo must be the first exchanged message)");
		} else if (message instanceof SequencedMessage) {
			int sequence = ((SequencedMessage)message).sequence;
			// Only a sequence above lastAck is delivered. For example, with lastAck 5, sequence 6
			// is processed while a resent 5 is only re-acknowledged.
			if (sequence > connection.lastAck) {
				connection.lastAck = sequence;
				ReliableMessageAck response = new ReliableMessageAck(sequence);
				ga.m_2 context = (ga.m_2) ctx;
				context.V(response);
				if (message instanceof ReliableMessage) {
					Object data = ((ReliableMessage)message).data;
					if (data == null) {
						ib.f_2.u("data");
					}
					
					// HandShakeDoneMessage is consumed here and never reaches handleMessage.
					if (data instanceof HandShakeDoneMessage) {
						if (this.connection instanceof IncomingNearbyConnection) {
							m6.g_2.c.b(new EndpointRunnable(connection, 1));
						} else if (this.connection instanceof OutgoingNearbyConnection && connection.referenceCount <= 0) {
							context.t();
						}
					} else {
						Transport transport = this.connection;
						Object payload = ((ReliableMessage)message).data;
						if (payload == null) {
							ib.f_2.u("data");
						}
						
						connection.handleMessage(transport, payload);
					}
				} else {
					connection.handleMessage(this.connection, message);
				}
			} else {
				// A duplicate is still acknowledged, so the sender learns it arrived, but it is
				// not delivered twice.
				m6.g_2.c.r(this.tag, "Received an already processed message " + message + " when reliable pos is #" + connection.lastAck);
				ReliableMessageAck response = new ReliableMessageAck(sequence);
				((ga.m_2) ctx).V(response);
			}
		} else {
			// Unsequenced messages are delivered without any acknowledgement.
			connection.handleMessage(this.connection, message);
		}
		
	}
}
