/*
 * Base for stream channels that defers each read to the event loop. doBeginRead sets readScheduled
 * and submits the shared readTask, and the subclass's doRead clears the flag when it runs.
 */
package netty.channel;

import channel.ActorCounter;
import channel.MoveIterator;
import channel.MoveValidator;
import channel.ShapeActor;

import channelops.StreamUnsafe;

import future.TaskExecutor;

import java.net.SocketAddress;

public abstract class StreamChannel extends MoveIterator {
    public boolean readScheduled;
    public final ReadTask readTask = new ReadTask(this);

    @Override
    public final ActorCounter newUnsafe() {
        return new StreamUnsafe(this);
    }

    @Override
    public final boolean isCompatible(ShapeActor shapeActor) {
        return shapeActor instanceof MoveValidator;
    }

    public abstract void doRead();

    @Override
    public final void doBeginRead() {
        // The flag keeps a second task from being queued while one is pending, and an inactive
        // channel schedules nothing.
        if (!this.readScheduled) {
            if (!isActive()) {
                return;
            }
            this.readScheduled = true;
            ((TaskExecutor) eventLoop()).execute(this.readTask);
        }
    }

    public abstract void doConnect(SocketAddress address, SocketAddress otherAddress);
}
