/*
 * Timer task that retries an EndPoint's outgoing connections in state 2 while the end point is
 * still referenced. A started connection waits endPoint.timeout seconds after its lastSeen, while
 * one never started reconnects at once. The task then reschedules itself for the earliest deadline
 * that is still waiting.
 */
package app.nearby;

import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;

import kotlin.collections.CollectionsKt;

import java.util.Iterator;

// Reconnects an end point's disconnected outgoing connections once their retry delay has passed.
public final class ConnectionTimeoutTask extends Timer.Task {

	public ConnectionTimeoutTask(EndPoint endPoint) {
		this.endPoint = endPoint;
	}

	@Override
	public final void run() {
		long targetTime;
		EndPoint endPoint = this.endPoint;
		// With no references left, the task ends without rescheduling, which stops the retries.
		if (endPoint.referenceCount > 0) {
			targetTime = Long.MAX_VALUE;
			
			synchronized(endPoint.connections) {
				Iterable outgoingConnections = CollectionsKt.filterIsInstance(endPoint.connections, OutgoingNearbyConnection.class);
				Iterator<OutgoingNearbyConnection> iterator = outgoingConnections.iterator();

				while (iterator.hasNext()) {
					OutgoingNearbyConnection connection = iterator.next();
					
					if (connection.getState() != 2) {
					    // only disconnected connections are retried
						continue;
					}
					
					long connectionTime;
					// -1 marks a connection with no usable lastSeen; it skips the wait and
					// connects immediately.
					if (connection.getState() == 2 && connection.started == true) {
						connectionTime = connection.lastSeen;
					} else {
						connectionTime = -1;
					}
					
					if (connectionTime != -1) {
						long currentTime = TimeUtils.millis();
						
						// Example: timeout 3 s, lastSeen 10000 ms, now 11500 ms. 11500 < 13000, so
						// the task waits and targetTime becomes 13000.
						if (!(currentTime >= connectionTime + (long) (endPoint.timeout * 1000))) {
							// connection attempt too recent; wait more
							targetTime = Math.min(targetTime, connectionTime + (long) (endPoint.timeout * 1000));
							continue;
						}
					}
					
					// timeout reached; retry connection
					connection.connect();
				}
			}

			if (targetTime < Long.MAX_VALUE) {
				// Continuing the example: (13000 - 11500) / 1000 gives 1.5 s. A delay of 0.01 s or
				// less is posted to run at once instead.
				float delay = (targetTime - TimeUtils.millis()) / 1000.0F;
				if (delay <= 0.01F) {
					Timer.post(this);
				} else {
					Timer.schedule(this, delay);
				}
			}
		}
	}

	public final EndPoint endPoint;
}
