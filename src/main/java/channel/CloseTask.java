/*
 * Closes a channel as a Runnable: run hands the stored listener to the channel's doClose and then
 * queues a kind 0 DispatchTask, holding this task, through the channel's invokeLater. The finally
 * block queues that task even when doClose throws. The other fields are only stored here, and
 * closeInitiated is always false.
 */
package channel;

import java.nio.channels.ClosedChannelException;

public final class CloseTask implements Runnable {

	public final ActorCounter channel;
	public final Throwable cause;
	public final OutboundBuffer outbound;
	public final boolean closeInitiated;
	public final ClosedChannelException closedException;
	public final boolean fireEvents;
	public final Listener promise;

	public CloseTask(ActorCounter channel, Listener promise, OutboundBuffer outbound, Throwable cause,
			ChannelClosedException closedException, boolean fireEvents) {
		this.channel = channel;
		this.promise = promise;
		this.outbound = outbound;
		this.cause = cause;
		closeInitiated = false;
		this.closedException = closedException;
		this.fireEvents = fireEvents;
	}

	@Override
	public final void run() {
		ActorCounter channel = this.channel;

		try {
			channel.doClose(promise);
		} finally {
			channel.invokeLater(new DispatchTask(this, 0));
		}
	}

}
