/*
 * Sets up each accepted TCP channel for a server. It adds a LifeCycle handler that counts open
 * links and closes any link past the server's limit. It wraps the channel in an incoming
 * connection and schedules a check that closes the channel if no endpoint is known after the
 * handshake timeout. The link count is shared with the server and updated on activation and
 * deactivation, and closing calls server.update().
 */
package org.welvidex.fpack.network.nearby;

import com.badlogic.gdx.utils.Timer;

import unnamed.c02;
import unnamed.dq;
import unnamed.jp;
import unnamed.ka1;
import unnamed.n60;
import unnamed.pp;
import unnamed.qp;
import unnamed.r;
import unnamed.uo;
import unnamed.w;
import unnamed.ws0;

public final class TCPServer$start$1 extends qp {

	private final TCPServer server;

	public TCPServer$start$1(TCPServer parent) {
		super();
		this.server = (parent);
	}

	@Override
	public void exceptionCaught(jp ctx, Throwable cause) {
		// A failure while setting up the channel closes it instead of leaving it half-configured.
		ws0.w.h(this.server.tag, "Failed to initialize channel", cause);
		((w) ctx).close();
	}

	public void initChannel(final c02 channel) {
		dq pipeline = ((r) channel).pipeline();
		pp lifeCycle = new pp() {

			@Override
			public void channelActive(jp ctx) {
				super.channelActive(ctx);
				// The count rises before the limit test, so with maxLinks 4 the fifth link brings
				// it to 5, is closed, and its later channelInactive brings the count back to 4.
				server.linkCount = server.linkCount + 1;
				if (server.linkCount > server.maxLinks) {
					ws0.w.g(server.tag,
							"Dropping inbound link from " + ((ka1) channel).remoteAddress()
									+ ": too many links (" + server.linkCount + ")");
					((w) ctx).close();
				}
			}

			@Override
			public void channelInactive(jp ctx) {
				super.channelInactive(ctx);
				// Every active channel, rejected ones included, passes through here, which keeps
				// the count balanced and tells the server a link ended.
				server.linkCount = server.linkCount - 1;
				server.update();
			}

			@Override
			public void exceptionCaught(jp ctx, Throwable cause) {
				((w) ctx).l(cause);
			}
		};
		((n60) pipeline).d("LifeCycle", lifeCycle);
		// The connection is built before the timer so that the task can read whether the handshake
		// has set its endpoint.
		IncomingNearbyConnection connection = new IncomingNearbyConnection(this.server.nearby,
				channel, 1);
		// Drop the channel if the peer does not identify itself in time
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				// Only a connection that still has no endpoint when the delay expires is closed;
				// one that completed its handshake in time is left alone.
				if (connection.getEndpoint() == null) {
					ws0.w.g(server.tag,
							"Closing " + ((ka1) channel).remoteAddress() + ": no endpoint handshake within "
									+ (int) server.handshakeTimeout + "s");
					((r) channel).close();
				}
			}
		}, this.server.handshakeTimeout);
	}

	@Override
	public void initChannel(uo channel) {
		initChannel((c02) channel);
	}

}
