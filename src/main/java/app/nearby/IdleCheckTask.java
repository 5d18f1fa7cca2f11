/*
 * Timer task that closes an outgoing connection's channel and clears its active and started flags
 * once lastTime is more than 2 s old or lastWriteTime is more than 1 s old. Otherwise it checks
 * again every 0.2 s. It stops for good once the connection has no channel.
 */
package app.nearby;

import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;

import io.netty.channel.Channel;

// Closes a connection's channel once it has been quiet for too long.
public final class IdleCheckTask extends Timer.Task {

	public IdleCheckTask(OutgoingNearbyConnection connection) {
		this.connection = connection;
	}

	@Override
	public final void run() {
		OutgoingNearbyConnection connection = this.connection;
		Channel channel = connection.channel;
		if (channel == null) {
			return;
		}
		// Either limit is enough: a lastWriteTime 1.2 s old closes the channel even when lastTime
		// is recent.
		if (TimeUtils.timeSinceMillis(this.lastTime) > 2000L || TimeUtils.timeSinceMillis(connection.lastWriteTime) > 1000L) {
			connection.active = false;
			connection.started = false;
			channel.close();
			return;
		}
		// The isScheduled check keeps the task from being scheduled twice when another caller has
		// already queued it.
		if (!this.isScheduled()) {
			Timer.schedule(this, 0.2F);
		}
	}

	public final OutgoingNearbyConnection connection;
	public long lastTime;
}
