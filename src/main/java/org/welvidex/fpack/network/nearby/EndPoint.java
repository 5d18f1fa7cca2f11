package org.welvidex.fpack.network.nearby;

import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import unnamed.Iterables;
import unnamed.Lists;
import unnamed.MatchFlag;
import unnamed.Platform;

/**
 * All connections to one peer are grouped here. The endpoint state is the lowest state among them:
 * 0 connected, 1 connecting, 2 disconnected. Reliable messages are sent one at a time from
 * messageQueue until each is acknowledged.
 */
public final class EndPoint {

	private final Nearby nearby;

	private final EndPointInfo info;

	private final LinkedList<ReliableMessageBase> messageQueue = new LinkedList<ReliableMessageBase>();

	/**
	 * Recomputed by onConnectionStateChanged from the connections; it is 2 whenever the list is
	 * empty.
	 */
	private int state = 2; // disconnected

	private ReliableMessageBase processedMessage;

	private final float reconnectionDelay = 3f;

	/**
	 * -1 means no downtime is being measured, and getDownTime then reports 0.
	 */
	private long downTimeStartTick = -1;

	/**
	 * Counts connect() calls not yet matched by disconnect(). Outgoing connections are opened and
	 * retried only while it is above zero.
	 */
	private int referenceCount;

	private final String tag = "EndPoint";

	private final List<Connection> connections = new ArrayList<Connection>();

	/**
	 * Only ever incremented here, and dispose does not reset it, so reliable ids keep growing
	 * across reconnects.
	 */
	private int nextOutgoingMessageIndex; // 0 based

	/**
	 * Stays -1 until a ReliableMessagePos arrives.
	 */
	private int lastIncomingMessageIndex = -1;

	/**
	 * Runs only while a connect reference is held. It retries disconnected outgoing connections
	 * and reschedules itself while some of them are still waiting.
	 */
	private final Timer.Task reconnectionTask = new Timer.Task() {
		@Override
		public void run() {
			if (isOutgoingConnection()) {
				long earliestConnAttemptTS = Long.MAX_VALUE;

				//retry connections in failed state
				synchronized (getConnections()) {
					for (OutgoingConnection conn : Lists.filterInstances(getConnections(), OutgoingConnection.class)) {
						if (conn.getState() == 2) { // disconnected
							long connAttemptTS = conn.getFailedConnectionTimestamp();
							// -1 means there was no failed attempt yet, so the connection is
							// retried at once.
							if (connAttemptTS == -1 || TimeUtils.millis() >= (connAttemptTS + (long) (reconnectionDelay * 1000))) {
								conn.connect();
							} else if (connAttemptTS < earliestConnAttemptTS) {
								earliestConnAttemptTS = connAttemptTS;
							}
						}
					}
				}

				//schedule new task if some connections still failed
				if (earliestConnAttemptTS < Long.MAX_VALUE) {
					float delay = ((earliestConnAttemptTS + (long) (reconnectionDelay * 1000) - TimeUtils.millis()) / 1000.0f);
					// Very small delays are posted to run next instead of being scheduled.
					if (delay <= 0.01f)
						Timer.post(this);
					else
						Timer.schedule(this, delay);
				}

			}
		}
	};

	public EndPoint(Nearby nearby, EndPointInfo endPointInfo) {
		this.nearby = Objects.requireNonNull(nearby);
		this.info = Objects.requireNonNull(endPointInfo);
	}

	/**
     * Sends the message in front of messageQueue to all connections,
     *   unless a message is already being processed.
     */
    private void processMessageQueue() {
        // Only one reliable message is in flight. The next one goes out only after its ACK clears
        // processedMessage.
        if (processedMessage != null)
            return;

        ReliableMessageBase message = messageQueue.peek();
        if (message == null)
            return;

        // Kept as the in-flight message: onResend sends it again, and an ACK carrying its id
        // removes it from the queue.
        processedMessage = message;

        synchronized (getConnections()) {
            for (Connection conn : getConnections())
                conn.send(message, false);
        }
    }

	/**
     * Synchronizes the outgoing connections with the advertised connection points.
     *
     * For every advertised TCP server, outgoing connections to a different
     *   address are removed (and disconnected if they are not already).
     *   If no outgoing connection to the advertised address exists,
     *   a new one is created.
     *
     * @param points The advertised connection points.
     */
	private void setConnectionPoints(ConnectionPoints points) {
		for (Object point : points.getConnectionPoints()) {
			// Connection point type-based switch
			if (point instanceof TCPServerInfo) {
				// Set from inside the removal lambda, which cannot assign a local variable.
				MatchFlag found = new MatchFlag();
				TCPServerInfo tcpServerInfo = (TCPServerInfo) point;
				InetSocketAddress remoteAsSocketAddress = tcpServerInfo.getSocketAddress();
				synchronized (getConnections()) {
					// Outgoing connections to other addresses are removed. One to the advertised
					// address is kept and marks the point as found.
					Iterables.removeAll(connections, conn -> {
						if (conn instanceof OutgoingNearbyConnection &&
								((OutgoingNearbyConnection) conn).getRemoteAddress() instanceof InetSocketAddress) {
							OutgoingNearbyConnection conn2 = (OutgoingNearbyConnection) conn;
							if (Objects.equals(conn2.getRemoteAddress(), remoteAsSocketAddress)) {
								// This connection point is already established, stop it from being removed.
								found.value = true;
								return false;
							} else {
								// it's not the same, this is an outdated outgoing connection to the wrong address
								if(conn2.getState() != 2) {
									Platform.dispatcher.log(tag, "Disconnecting an outdated TCP connection, connected to the wrong address. Likely a bug here...");
									conn2.disconnect();
								}
								return true;
							}
						} else {
							return false;
						}
					});
				}

				// No connection to the advertised address survived, so a new one is added;
				// onConnectionCreated also recomputes the state.
				if(!found.value)
					onConnectionCreated(new OutgoingNearbyConnection(nearby, tcpServerInfo, this));
			}
		}
	}


	/**
     * Adds a connect reference to the EndPoint.
     *
     * On the first reference the message queue is reset and
     *   all disconnected outgoing connections get connected.
     */
    public void connect() {
		// Downtime counts from the connect request until the endpoint is seen connected; an
		// endpoint that is already connected has none.
		if (state != 0) downTimeStartTick = TimeUtils.millis();

		// Connections are managed through a reference counter
		referenceCount++;

		// Only the first reference resets the queue and opens connections; later calls only count.
		if(referenceCount == 1) { // open connection

			// Reset for new connection
			messageQueue.clear();
			processedMessage = null;

			//cancel previous reconnect task
			reconnectionTask.cancel();

			// Connect all outgoing connections
			synchronized (getConnections()) {
				for (OutgoingConnection conn : Lists.filterInstances(getConnections(), OutgoingConnection.class)) {
					if (conn.getState() == 2) // only connect if it's in disconnected state
						conn.connect();
				}
			}

		}

	}

	/**
     * Removes a connect reference from the EndPoint.
     *
     * When no reference remains, the message queue is reset and
     *   all outgoing connections that are not disconnected get disconnected.
     */
    public void disconnect() {
		downTimeStartTick = -1;

		// Connections are managed through a reference counter
		referenceCount--;

		// Only releasing the last reference clears the queue and closes outgoing connections.
		if(referenceCount == 0) { // close connection

			// Reset for new connection
			messageQueue.clear();
			processedMessage = null;

			//cancel previous reconnect task
			reconnectionTask.cancel();

			// Disconnect all the outgoing connections
			synchronized (getConnections()) {
				for (OutgoingConnection conn : Lists.filterInstances(getConnections(), OutgoingConnection.class)) {
					if (conn.getState() != 2) // only disconnect if it's in another state than disconnected
						conn.disconnect();
				}
			}

		}

	}

	/**
	 * Closes incoming and outgoing connections alike and resets the counters.
	 * nextOutgoingMessageIndex is kept.
	 */
	public void dispose() {
		messageQueue.clear();
		reconnectionTask.cancel();
		// Close all the connections
		synchronized (getConnections()) {
			for (Connection conn : connections) {
				if (conn.getState() != 2) // only disconnect if it's in another state than disconnected
					conn.disconnect();
			}
		}
		connections.clear();
		processedMessage = null;
		referenceCount = 0;
		downTimeStartTick = -1;
		lastIncomingMessageIndex = -1;
	}

    public boolean isConnecting() {
        return state == 1;
    }

    public boolean isConnected() {
        return state == 0;
    }

	/**
	 * True as soon as one connection of the given type is connected.
	 */
	public boolean isConnected(int connType) {
		synchronized (getConnections()) {
			for (Connection conn : getConnections()) {
				if (conn.getType() == connType && conn.getState() == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
     * Adds a new connection for this endpoint.
     *
     * An existing connection equal to it, or an outgoing connection
     *   to the same remote address, gets replaced.
     *
     * @param connection The connection to add.
     */
    public void onConnectionCreated(Connection connection) {
		Objects.requireNonNull(connection);

		// Replace current connections, if the peer/receiver got another connection
		synchronized (connections) {
			Connection sameConn = null;
			for (Connection c : connections) {
				// A connection equal to the new one, or an outgoing one to the same remote
				// address, is replaced. Only the first match is replaced.
				if (Objects.equals(c, connection) ||
						( c instanceof OutgoingConnection &&
								connection instanceof OutgoingConnection &&
								Objects.equals(((OutgoingConnection) c).getRemoteAddress(), ((OutgoingConnection)connection).getRemoteAddress()))) {
					sameConn = c;
					break;
				}
			}
			connections.add(connection);
			if (sameConn != null && sameConn != connection) connections.remove(sameConn);
		}

		// Notify system
		onConnectionStateChanged(connection);
	}

	/**
     * Removes a connection from this endpoint.
     *
	 * @param connection
	 *            The connection to remove.
	 */
    public void onConnectionLost(Connection connection) {
		Objects.requireNonNull(connection);

		synchronized (getConnections()) {
			connections.remove(connection);
		}

		// Notify system
		onConnectionStateChanged(connection);
	}

	/**
	 * Recomputes the endpoint state. On a change it notifies listeners and, for outgoing
	 * endpoints, may schedule a reconnection.
	 */
	public void onConnectionStateChanged(Connection relatedConnection) {
		Objects.requireNonNull(relatedConnection);

		int oldState = state;
		int newState;
		synchronized (connections) {
			if (connections.isEmpty())
				newState = 2; // disconnected
			else {
				// The endpoint takes the lowest state of its connections
				Iterator<Connection> iterator = connections.iterator();
				// Lower is better. For connections in states {2, 1, 0} the endpoint becomes 0,
				// connected.
				newState = iterator.next().getState();
				while (iterator.hasNext())
					newState = Math.min(newState, iterator.next().getState());
			}
			state = newState;
		}

		boolean connectedAgain = oldState != 0 && newState == 0;
		if (connectedAgain) {
			// Restart sending from the front of the message queue
			processedMessage = null;
			downTimeStartTick = -1;
			synchronized (nearby.getListeners()) {
				for (NearbyListener l : nearby.getListeners()) {
					l.onConnected(this);
				}
			}
			processMessageQueue();
		}

		boolean connectionsLost = oldState == 0 && newState != 0;
		if (connectionsLost) {
			// Cleared so the unacknowledged head is sent again after reconnecting.
			processedMessage = null;
			// Keeps an earlier start that connect() already set.
			if (downTimeStartTick == -1) downTimeStartTick = TimeUtils.millis();
			synchronized (nearby.getListeners()) {
				for (NearbyListener l : nearby.getListeners()) {
					l.onDisconnected(this);
				}
			}
		}

		// Seems we have to still reconnect an outgoing connection ?
		if (isOutgoingConnection()
				&& relatedConnection instanceof OutgoingConnection) {
			// Reconnects only when this connection and every other one are down.
			if (relatedConnection.getState() == 2
					&& state == 2) {
				float delay = ((OutgoingConnection) relatedConnection)
						.getFailedConnectionTimestamp() == -1 ? 0f
						: reconnectionDelay;

				// Cancel previous reconnection task
				if (reconnectionTask.isScheduled())
					reconnectionTask.cancel();

				Timer.schedule(reconnectionTask, delay);
			}
        }
    }

    /**
     * Sends the message to the peer.
     *
     * A reliable message is queued and sent to all connections
     *   until it gets acknowledged. Any other message is sent
     *   directly to all established connections.
     *
     * @param message The message object
     * @param reliable If true the message is queued until acknowledged
     */
    public void send(Object message,boolean reliable) {
		Objects.requireNonNull(message);

        if(reliable) {
            if (message instanceof ReliableMessageBase) {
                ReliableMessageBase src = (ReliableMessageBase) message;
                // Each reliable message takes the next id; for example, the third reliable message
                // sent gets id 2.
                messageQueue.add( src.copy( nextOutgoingMessageIndex++ ) );
            } else {
                messageQueue.add(new ReliableMessage(nextOutgoingMessageIndex++,message));
            }
            processMessageQueue();
            return;
        }
		// Unreliable messages go with inPipeline true; IncomingNearbyConnection skips them within
		// 100 ms of its last activity.
		synchronized (getConnections()) {
			for (Connection conn : getConnections())
                conn.send(message,true);
		}

	}

	/**
     * Handles a message received by one of this endpoint's connections.
     *
     * Connection points, message positions and acknowledgements are
     *   handled here; any other message is passed to the listeners
     *   of the Nearby instance.
     *
     * @param connection The connection which received the message.
     * @param message The message which got received.
     */
    public void onMessageReceived(Connection connection, Object message) {
		Objects.requireNonNull(connection);
		Objects.requireNonNull(message);

		if(message instanceof ConnectionPoints) {
            setConnectionPoints((ConnectionPoints) message);
        } else if(message instanceof ReliableMessagePos){
			int pos = ((ReliableMessagePos) message).getId();
			// Stores the announced id minus one; for example, position 5 stores 4.
			lastIncomingMessageIndex = pos-1;
        } else if(message instanceof ReliableMessageACK) {
			if(processedMessage != null) {
				int origID = processedMessage.getReliableId();
				// An ACK with any other id is ignored, and the message stays in flight.
				if(((ReliableMessageACK) message).getId() == origID) {
					messageQueue.remove(processedMessage);
					processedMessage = null;
					processMessageQueue();
				}
        	}
		} else {
        	synchronized (nearby.getListeners()) {
				for(NearbyListener l : nearby.getListeners()) {
                	l.onReceived(this, message);
            	}
        	}
        }
    }

	public EndPointInfo getInfo() {
		return info;
	}


	public float getDownTime() {
		if(downTimeStartTick == -1) return 0f;
		return TimeUtils.timeSinceMillis(downTimeStartTick)/1000f;
	}


	public String getConnectionStateString(int connectionState) {
		switch (connectionState) {
			default:
				return "invalid state";
			case 2:
				return "disconnected";
			case 0:
				return "connected";
			case 1:
				return "connecting";
		}
	}

	public int getLastIncomingMessageIndex() {
		return lastIncomingMessageIndex;
	}


	public void setLastIncomingMessageIndex(int lastIncomingMessageIndex) {
		this.lastIncomingMessageIndex = lastIncomingMessageIndex;
	}


	public void onResend(Connection connection) {
		// Resends the unacknowledged message on the given connection only.
		if(processedMessage != null) connection.send(processedMessage, false);
	}


	/**
	 * Returns the id of the oldest unacknowledged message, or, when the queue is empty, the id the
	 * next send will use.
	 */
	public int getNextReliableOutgoingMessageId() {
		ReliableMessageBase nextMessage = messageQueue.peek();
		if(nextMessage != null) return nextMessage.getReliableId();
		return nextOutgoingMessageIndex;
	}

	/**
	 * Returns the live list. Callers iterate it while synchronized on it, as this class does.
	 */
	public List<Connection> getConnections() {
		return connections;
	}


	public boolean isOutgoingConnection() {
		return referenceCount > 0;
	}

}
