/*
 * Represents one peer and the transports that reach it. Its state is the minimum of its
 * transports' states, or 2 when it has none. Entering or leaving state 0 notifies every
 * PacketHandler on the Gdx thread and resets the in-flight message. retain and release count
 * users: the first retain connects outgoing connections in state 2, the last release disconnects
 * the rest, and while references remain ConnectionTimeoutTask retries lost ones. Reliable sends
 * are queued with increasing sequence numbers and sent one at a time to every transport until a
 * matching ack removes them.
 */
package app.nearby;

import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;

import com.badlogic.gdx.Gdx;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.BooleanRef;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

// One peer, may have multiple physical connections under it.
public final class EndPoint {

	public EndPoint(final NearbyManager nearby, final EndPointInfo info) {
		this.info = info;
		this.nearby = nearby;
		this.queue = new LinkedList();
		// The end point starts in state 2, the same value updateState gives when there are no
		// transports.
		this.state = 2;
		// Retry delay in seconds, used by updateState and ConnectionTimeoutTask.
		this.timeout = 3f;
		// -1 means no idle start time is recorded; updateState stamps it only while it holds -1.
		this.idleSince = -1;
		this.tag = "EndPoint";
		this.connections = new ArrayList();
		this.lastAck = -1;
		this.timeoutTask = new ConnectionTimeoutTask(this);
	}

	public final void retain() {
		this.idleSince = TimeUtils.millis();
		this.referenceCount++;
		Gdx.app.debug("EndPoint",
				"Adding outgoing connection to " + this.info + ", referenceCount=" + this.referenceCount + ", state=" + this.state);
		// The connect step runs only on the 0 to 1 transition; later retains only update the count
		// and idleSince.
		if (this.referenceCount == 1) {
			// we acquired first reference to this endpoint

			// -> clear any pending message state
			this.queue.clear();
			this.pendingMessage = null;
			// A pending retry is cancelled because the loop below connects the state 2 connections
			// directly.
			this.timeoutTask.cancel();

			// -> connect all disconnected connections
			
			synchronized(this.connections) {
				final Iterable connections = CollectionsKt.filterIsInstance((Iterable)this.connections, OutgoingNearbyConnection.class);
				final Iterator<OutgoingNearbyConnection> connIter = connections.iterator();
				while (connIter.hasNext()) {
					final OutgoingNearbyConnection outgoingNearbyConnection = connIter.next();
					if (outgoingNearbyConnection.getState() != 2) {
						continue;
					}
					outgoingNearbyConnection.connect();
				}
			}
		}
	}

	public final void release() {
		this.idleSince = -1L;
		this.referenceCount--;
		Gdx.app.debug("EndPoint", "Removing outgoing connection to " + this.info + ", referenceCount=" + this.referenceCount);
		// The disconnect step runs only when the count reaches exactly 0.
		if (this.referenceCount == 0) {
			// we lost last reference to this endpoint

			// -> clear any pending message state
			this.queue.clear();
			this.pendingMessage = null;
			this.timeoutTask.cancel();

			// -> disconnect all connections that are not disconnected yet
			
			synchronized(this.connections) {
				final Iterator connectionIter = CollectionsKt.filterIsInstance(this.connections, OutgoingNearbyConnection.class).iterator();

				while (connectionIter.hasNext()) {
					final OutgoingNearbyConnection connection = (OutgoingNearbyConnection)connectionIter.next();
					if (connection.getState() == 2) {
						continue;
					}
					connection.disconnect();
				}
			}
		}
	}

	/**
	 * Returns true when any transport has the given type and state 0. obj is reset to null on each
	 * mismatch, so it ends null when nothing matches.
	 */
	public final boolean hasConnection(int type) {
		synchronized(this.connections) {
			final Iterator<Transport> iterator = this.connections.iterator();
			Object obj = null;
			while(true) {
				if (!iterator.hasNext()) {
					break;
				}
				obj = iterator.next();
				final Transport it = (Transport)obj;
				if (it.getType() != type || it.getState() != 0) {
					obj = null;
					continue;
				}
				if (obj != null) {
					break;
				}
			}
			return obj != null;
		}
	}

	/**
	 * An outgoing connection with the same remoteAddress as an existing one takes its place: the
	 * new one is appended and the old one removed. updateState runs outside the lock afterwards.
	 */
	public final void addConnection(Transport connection) {
		
		synchronized(this.connections) {
			Iterator<Transport> iterator = this.connections.iterator();
			Transport obj = null;
			while(true) {
				if (!iterator.hasNext()) {
					obj = null;
					break;
				}
				obj = iterator.next();
				final Transport next = obj;
				if (Intrinsics.areEqual(next, connection)) {
					break;
				} else if (next instanceof OutgoingNearbyConnection && connection instanceof OutgoingNearbyConnection) {
					final OutgoingNearbyConnection it = (OutgoingNearbyConnection)next;
					final OutgoingNearbyConnection other = (OutgoingNearbyConnection)connection;
					if (Intrinsics.areEqual(it.remoteAddress, other.remoteAddress)) {
						break;
					}
				}
			}
			final Transport replaced = obj;
			this.connections.add(connection);
			if (replaced != null && replaced != connection) {
				this.connections.remove(replaced);
			}
		}
		this.updateState(connection);
	}

	public final void updateState(final Transport transport) {
		final int oldState = this.state;
		int newState;
		synchronized (this.connections) {
			// The loop below takes the minimum state. Example: transport states [2, 0, 1] give 0,
			// so a single transport in state 0 puts the whole end point in state 0.
			if (this.connections.isEmpty()) {
				newState = 2;
			} else {
				final Iterable connectionList = (Iterable) this.connections;
				final Collection destination = new ArrayList(this.connections.size());
				final Iterator iterator = connectionList.iterator();
				while (iterator.hasNext()) {
					final Transport item = (Transport) iterator.next();
					final Integer transform = item.getState();

					destination.add(transform);
				}
				final Iterable stateList = (Iterable) destination;
				final Iterator minIterator = stateList.iterator();
				if (!minIterator.hasNext()) {
					throw new UnsupportedOperationException("Empty collection can't be reduced.");
				}
				Object minimum = minIterator.next();
				while (minIterator.hasNext()) {
					final int current = ((Number) minIterator.next()).intValue();
					final int minVal = ((Number) minimum).intValue();
					final int min = Math.min(minVal, current);
					minimum = min;
				}
				newState = ((Number) minimum).intValue();
			}
			this.state = newState;
		}
		
		// On entering state 0, the in-flight marker is dropped so that sendNext sends the queue
		// head again over the new transports. Handler tasks go through postRunnable, so they run
		// on the Gdx thread.
		if (oldState != 0 && newState == 0) {
			this.pendingMessage = null;
			this.idleSince = -1L;
			
			synchronized(this.nearby.packetHandlers) {
				Iterator iterator = this.nearby.packetHandlers.iterator();
				while(iterator.hasNext()) {
				    final Object next = iterator.next();
					final PacketHandler handler = (PacketHandler)next;
					Gdx.app.postRunnable(handler.endpointTask(this, 0));
				}
			}
			this.sendNext();
		} else if (oldState == 0 && newState != 0) {
			this.pendingMessage = null;
			if (this.idleSince == -1L) {
				this.idleSince = TimeUtils.millis();
			}
			
			synchronized(this.nearby.packetHandlers) {
				Iterator iterator = this.nearby.packetHandlers.iterator();
				while(iterator.hasNext()) {
				    final Object next = iterator.next();
					final PacketHandler handler = (PacketHandler)next;
					Gdx.app.postRunnable(handler.endpointTask(this, 1));
				}
			}
		}
		if (transport instanceof OutgoingNearbyConnection) {
			// A retry is scheduled only while the end point is referenced and both this transport
			// and the end point are in state 2. A connection that never started gets a delay of 0.
			if (this.referenceCount > 0 && transport.getState() == 2 && this.state == 2) {
				final OutgoingNearbyConnection o = (OutgoingNearbyConnection) transport;
				float delay = timeout;
				if (((o.getState() != 2 || !o.started) ? -1L : o.lastSeen) == -1L) {
					delay = 0f;
				}
				// The task is cancelled first so that the same Timer task is never scheduled
				// twice.
				if (timeoutTask.isScheduled()) {
					timeoutTask.cancel();
				}
				Timer.schedule((Timer.Task)timeoutTask, delay);
				return;
			}
		}
	}
	
	/**
	 * Control packets are handled here. Any other packet goes to every PacketHandler directly on
	 * the calling thread, not through postRunnable.
	 */
	public final void handleMessage(final Transport transport, Object packet) {
		if (packet instanceof ConnectionPoints) {
			this.connectTo((ConnectionPoints) packet);
		} else if (packet instanceof ReliableMessagePos) {
			// Example: a position of 5 gives a lastAck of 4.
			this.lastAck = ((ReliableMessagePos) packet).position - 1;
		} else if (packet instanceof ReliableMessageAck) {
			final SequencedMessage msg = this.pendingMessage;
			// Only an ack for the in-flight sequence advances the queue; stale or duplicate acks
			// are ignored.
			if (msg != null && ((ReliableMessageAck) packet).sequence == msg.sequence) {
				this.queue.remove(msg);
				this.pendingMessage = null;
				this.sendNext();
			}
		} else {
			synchronized (this.nearby.packetHandlers) {
				final Iterator iterator = this.nearby.packetHandlers.iterator();
				while (iterator.hasNext()) {
					final Object item = iterator.next();
					final PacketHandler packetHandler = (PacketHandler) item;
					packetHandler.handle(this, packet);
				}
			}
		}
	}
	
	public final void sendNext() {
		if (pendingMessage != null) return;
		// peek leaves the message in the queue, so it is removed only when its ack arrives in
		// handleMessage.
		SequencedMessage next = (SequencedMessage) this.queue.peek();
		if (next == null) return;
		pendingMessage = next;
		
		
		synchronized(this.connections) {
			Iterator iterator = this.connections.iterator();
			while(iterator.hasNext()) {
			    Object obj = iterator.next();
				final Transport connection = (Transport)obj;
				connection.send(next, false);
			}
		}
	}

	public final void send(Object message, boolean reliable) {
		if (reliable) {
			if (!(message instanceof SequencedMessage)) {
				// Sequence numbers come from a post-increment, so the first reliable message gets
				// 0, then 1, and so on. A SequencedMessage is re-sequenced through withSequence.
				queue.add(new ReliableMessage(nextMessageId++, message));
			} else {
				queue.add(((SequencedMessage) message).withSequence(nextMessageId++));
			}
			sendNext();
		} else {
			
			// Unreliable messages bypass the queue and are sent once to each current transport.
			synchronized(this.connections) {
				Iterator iterator = this.connections.iterator();
				while(iterator.hasNext()) {
					Object obj = iterator.next();
					final Transport connection = (Transport)obj;
					connection.send(message, true);
				}
			}
		}
	}

	public final void connectTo(final ConnectionPoints connectionPoints) {
		for (Object object : connectionPoints.connectionPoints) {
			// Connection points that are not TcpServerInfo are ignored.
			if (!(object instanceof TcpServerInfo)) {
				continue;
			}
			final BooleanRef found = new BooleanRef();
			final TcpServerInfo info = (TcpServerInfo) object;
			
			final InetSocketAddress address = new InetSocketAddress(info.address, info.port);
			synchronized(this.connections) {
				this.connections.removeIf(obj -> {
					final Transport transport = obj;
					if (!(transport instanceof OutgoingNearbyConnection)) return false;
					final SocketAddress socketAddress = ((OutgoingNearbyConnection) transport).remoteAddress;
					if (!(socketAddress instanceof InetSocketAddress)) return false;
					// A transport already at the wanted address is kept, and found records that
					// one was seen. Only non-matching outgoing TCP transports are removed.
					if (Intrinsics.areEqual(socketAddress, address)) {
						found.element = true;
						return false;
					} else if (transport.getState() == 2) {
						return true;
					}
					Gdx.app.log(this.tag, "Disconnecting an outdated TCP connection, connected to the wrong address. Likely a bug here...");
					transport.disconnect();
					return true;
				});
			}

			// The new connection goes through addConnection, which also recomputes the state.
			if (!found.element) {
				addConnection(new OutgoingNearbyConnection(this.nearby, info, this));
			}
		}
	}

	public final String tag;
	public final EndPointInfo info;
	/**
	 * Holds SequencedMessages waiting for an ack; the head is the one in flight while
	 * pendingMessage is set.
	 */
	public final LinkedList queue;
	public final NearbyManager nearby;
	public final ArrayList<Transport> connections;
	public final float timeout;
	public int state;
	public int lastAck;
	public SequencedMessage pendingMessage;
	public int nextMessageId;
	public long idleSince;
	/**
	 * Counts retain calls minus release calls; retries and connects happen only while it is above
	 * 0.
	 */
	public int referenceCount;
	public final ConnectionTimeoutTask timeoutTask;
}
