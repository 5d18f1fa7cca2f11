/*
 * Turns each listener callback into a task object and passes it to the subclass's queue method
 * instead of calling the wrapped listener directly, so a subclass chooses where and when events
 * are delivered. Every callback builds one task carrying this instance and the event arguments.
 * The public static run methods are the delivery side: each calls the matching method on the
 * wrapped listener and returns the shared ja2.a value. Events reach the wrapped listener only when
 * queued tasks are run, so their order and timing depend on the queue implementation.
 */
package org.welvidex.fpack.network.nearby;

import unnamed.gm1;
import unnamed.hm1;
import unnamed.ja2;
import unnamed.xu0;
import unnamed.zj0;

public abstract class QueuedListener implements NearbyListener {
	/**
	 * The wrapped listener that queued events are finally delivered to; only the static forward
	 * methods call it.
	 */
	private final NearbyListener listener;

	public QueuedListener(NearbyListener listener) {
		super();
		this.listener = (listener);
	}

	public final NearbyListener getListener() { return this.listener; }

	@Override
	public void onConnected(EndPoint endpoint) {
		this.queue(new gm1(this, endpoint, (byte) 0));
	}

	@Override
	public void onDisconnected(EndPoint endpoint) {
		this.queue(new gm1(this, endpoint, (byte) 4));
	}

	@Override
	public void onEndpointFound(EndPoint endpoint) {
		this.queue(new gm1(this, endpoint, (byte) 2));
	}

	@Override
	public void onEndpointLost(EndPoint endpoint) {
		this.queue(new gm1(this, endpoint, (byte) 1));
	}

	@Override
	public void onEndpointResolutionFinished(Object endpoint) {
		// Resolution events take an untyped endpoint, unlike the EndPoint-typed connection
		// callbacks.
		this.queue(new xu0(this, endpoint, (byte) 3));
	}

	@Override
	public void onEndpointResolutionStarted(Object endpoint, String info) {
		this.queue(new hm1(this, endpoint, info));
	}

	@Override
	public void onReceived(EndPoint endpoint, Object data) {
		// Received data goes into the same task type as resolution-started, with the payload in
		// place of the info string.
		this.queue(new hm1(this, endpoint, data));
	}

	@Override
	public void onReconnecting(EndPoint endpoint) {
		this.queue(new gm1(this, endpoint, (byte) 3));
	}

	/**
	 * Implementations decide on which thread or loop the task later runs; nothing here runs it.
	 */
	public abstract void queue(zj0 r);

	/**
	 * Entry point for a queued task; each run method only delegates to its private forward
	 * counterpart.
	 */
	public static ja2 runConnected(
			QueuedListener queuedListener, EndPoint endpoint
	) { return forwardConnected(queuedListener, endpoint); }

	public static ja2 runDisconnected(
			QueuedListener queuedListener, EndPoint endpoint
	) { return forwardDisconnected(queuedListener, endpoint); }

	public static ja2 runEndpointFound(
			QueuedListener queuedListener, EndPoint endpoint
	) { return forwardEndpointFound(queuedListener, endpoint); }

	public static ja2 runEndpointLost(
			QueuedListener queuedListener, EndPoint endpoint
	) { return forwardEndpointLost(queuedListener, endpoint); }

	public static ja2 runEndpointResolutionFinished(
			QueuedListener queuedListener, Object endpoint
	) { return forwardEndpointResolutionFinished(queuedListener, endpoint); }

	public static ja2 runEndpointResolutionStarted(
			QueuedListener queuedListener, Object endpoint, String info
	) { return forwardEndpointResolutionStarted(queuedListener, endpoint, info); }

	public static ja2 runReceived(
			QueuedListener queuedListener, EndPoint endpoint, Object data
	) { return forwardReceived(queuedListener, endpoint, data); }

	public static ja2 runReconnecting(
			QueuedListener queuedListener, EndPoint endpoint
	) { return forwardReconnecting(queuedListener, endpoint); }

	/**
	 * Calls the wrapped listener synchronously and returns the shared ja2.a value regardless of
	 * what the listener did.
	 */
	private static final ja2 forwardConnected(
			QueuedListener queuedListener, EndPoint endpoint
	) {
		queuedListener.listener.onConnected(endpoint);
		return ja2.a;
	}

	private static final ja2 forwardDisconnected(
			QueuedListener queuedListener, EndPoint endpoint
	) {
		queuedListener.listener.onDisconnected(endpoint);
		return ja2.a;
	}

	private static final ja2 forwardEndpointFound(
			QueuedListener queuedListener, EndPoint endpoint
	) {
		queuedListener.listener.onEndpointFound(endpoint);
		return ja2.a;
	}

	private static final ja2 forwardEndpointLost(
			QueuedListener queuedListener, EndPoint endpoint
	) {
		queuedListener.listener.onEndpointLost(endpoint);
		return ja2.a;
	}

	private static final ja2 forwardEndpointResolutionFinished(
			QueuedListener queuedListener, Object endpoint
	) {
		queuedListener.listener.onEndpointResolutionFinished(endpoint);
		return ja2.a;
	}

	private static final ja2 forwardEndpointResolutionStarted(
			QueuedListener queuedListener, Object endpoint, String info
	) {
		queuedListener.listener.onEndpointResolutionStarted(endpoint, info);
		return ja2.a;
	}

	private static final ja2 forwardReceived(
			QueuedListener queuedListener, EndPoint endpoint, Object data
	) {
		queuedListener.listener.onReceived(endpoint, data);
		return ja2.a;
	}

	private static final ja2 forwardReconnecting(
			QueuedListener queuedListener, EndPoint endpoint
	) {
		queuedListener.listener.onReconnecting(endpoint);
		return ja2.a;
	}
}
