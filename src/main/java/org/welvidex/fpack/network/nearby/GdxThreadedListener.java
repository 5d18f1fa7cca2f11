package org.welvidex.fpack.network.nearby;

import java.util.Objects;

import unnamed.NearbyEvent;
import unnamed.Platform;

/** A {@link QueuedListener} which hands every queued event to the platform dispatcher.
 */
public final class GdxThreadedListener extends QueuedListener {

	public GdxThreadedListener (NearbyListener listener) {
		super(Objects.requireNonNull(listener));
	}

	@Override
	public void queue (final NearbyEvent event) {
		Objects.requireNonNull(event);

		// The event is not run inline. It is posted to the platform dispatcher and dispatched from
		// there.
		Platform.dispatcher.post(() -> runEvent(event));
	}

	/**
	 * Runs an {@link NearbyEvent}.
	 *
	 * @param event The {@link NearbyEvent}.
	 */
	private static void runEvent(NearbyEvent event) {
		event.dispatch();
	}
}
