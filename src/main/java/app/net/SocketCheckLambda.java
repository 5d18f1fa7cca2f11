/*
 * A one-argument callback with three behaviours chosen by `kind`, working on three captured
 * objects. Kinds 0 to 2 take a cancellation throwable. Kind 0 calls the callback in `first` and
 * closes the channel reached through `second`. It then hands every element still buffered in that
 * channel, together with the cause, to the two-argument callback in `third`. Kind 1 rejects
 * `third` unless `first` is the `RESUMED` marker. Kind 2 passes `second` to the
 * undelivered-element callback in `first` and reports any failure to the context in `third`. Any
 * other kind is a predicate over transports that inspects outgoing TCP connections by remote
 * address.
 */
package app.net;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import androidx.fragment.app.Handle;

import app.nearby.EndPoint;
import app.nearby.OutgoingNearbyConnection;
import app.nearby.Transport;
import app.util2.Helpers;

import callback.BinaryCallback;
import callback.UnaryCallback;

import capacity.CapacityMath;

import channel.ChannelState;
import channel.ChannelSymbols;
import channel.ClosedCause;
import channel.Empty;
import channel.Markers;
import channel.Segment;

import common.Symbol;

import coroutine.CallerContext;

import internal.Intrinsics;

import io.buffer.MoveRules;

import job.Waiter;

import lang.Unit;

import node.CellNode;

import reflect.BooleanRef;
import reflect.LambdaBase;

public final class SocketCheckLambda extends LambdaBase implements UnaryCallback {
    /**
     * The value selects both the argument type `invoke` expects and the meaning of `first`,
     * `second` and `third`.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public SocketCheckLambda(Object obj, Object obj2, Object obj3, int i) {
        super(1);
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                onCancellation((Throwable) obj);
                return unit;
            case 1:
                onCancellation((Throwable) obj);
                return unit;
            case 2:
                onCancellation((Throwable) obj);
                return unit;
            default:
                Transport transport = (Transport) obj;
                Intrinsics.checkNotNullParameter(transport, "it");
                // Returns false for anything that is not an outgoing connection with an
                // `InetSocketAddress` remote address.
                if (!(transport instanceof OutgoingNearbyConnection)) {
                    return Boolean.valueOf(false);
                }
                SocketAddress socketAddress = ((OutgoingNearbyConnection) transport).remoteAddress;
                if (!(socketAddress instanceof InetSocketAddress)) {
                    return Boolean.valueOf(false);
                }
                // A connection to the expected address sets the shared flag in `second` and yields
                // false.
                if (Intrinsics.areEqual(socketAddress, (InetSocketAddress) this.first)) {
                    ((BooleanRef) this.second).element = true;
                    return Boolean.valueOf(false);
                } else if (transport.getState() == 2) {
                    return Boolean.valueOf(true);
                } else {
                    Helpers.sharedConfig.warn(((EndPoint) this.third).tag, "Disconnecting an outdated TCP connection, connected to the wrong address. Likely a bug here...");
                    transport.disconnect();
                    return Boolean.valueOf(true);
                }
        }
    }

    public final void onCancellation(Throwable th) {
        int i = this.kind;
        Object obj = this.third;
        Object obj2 = this.second;
        Object obj3 = this.first;
        switch (i) {
            case 0: {
                ((UnaryCallback) obj3).invoke(th);
                CellNode cellNode = (CellNode) obj2;
                ChannelState channelState = (ChannelState) cellNode.channelRef;
                channelState.getClass();
                Symbol noCause = ChannelSymbols.NO_WAITER;
                boolean close;
                // Store the close cause unless another one was stored first
                while (true) {
                    // The compare-and-set succeeds only while the state still holds the no-waiter
                    // symbol, so only one caller can store its cause. If another value is already
                    // there, the loop exits with close false.
                    AtomicReferenceFieldUpdater stateUpdater = ChannelState.STATE_UPDATER;
                    if (stateUpdater.compareAndSet(channelState, noCause, th)) {
                        close = true;
                        break;
                    }
                    if (stateUpdater.get(channelState) != noCause) {
                        close = false;
                        break;
                    }
                }
                AtomicLongFieldUpdater counterUpdater;
                long current;
                long counter;
                int status;
                // Mark the sender counter as closed
                do {
                    counterUpdater = ChannelState.COUNTER_UPDATER;
                    current = counterUpdater.get(channelState);
                    // The top 4 bits of the counter hold a close status and the low 60 bits hold
                    // the count. Status 0 becomes 2, status 1 becomes 3, and any other status is
                    // left as it is. Example: status 0 with count 5 is rewritten to (2<<60)+5.
                    int closeStatus = (int) (current >> 60);
                    if (closeStatus != 0) {
                        if (closeStatus != 1) {
                            break;
                        }
                        counter = current & 0xfffffffffffffffL;
                        status = 3;
                    } else {
                        counter = current & 0xfffffffffffffffL;
                        status = 2;
                    }
                } while (!counterUpdater.compareAndSet(channelState, current, ((long) status << 60) + counter));
                channelState.cleanupSegments();
                // Only the caller that stored the cause notifies the receiver handler.
                if (close) {
                    closeHandler: while (true) {
                        AtomicReferenceFieldUpdater receiverUpdater = ChannelState.RECEIVER_UPDATER;
                        Object handler = receiverUpdater.get(channelState);
                        // With no handler registered the field becomes the empty marker; otherwise
                        // it becomes the closed marker and the handler is called with the stored
                        // cause.
                        Symbol marker = handler == null ? ChannelSymbols.EMPTY_WAITER : ChannelSymbols.CLOSED_WAITER;
                        do {
                            if (receiverUpdater.compareAndSet(channelState, handler, marker)) {
                                if (handler == null) {
                                    break closeHandler;
                                }
                                MoveRules.dispatch(1, handler);
                                ((UnaryCallback) handler).invoke((Throwable) ChannelState.STATE_UPDATER.get(channelState));
                                break closeHandler;
                            }
                        } while (receiverUpdater.get(channelState) == handler);
                    }
                }
                // Hand every element still buffered in the channel to the undelivered-element handler
                Unit delivered;
                do {
                    ChannelState channel = (ChannelState) cellNode.channelRef;
                    channel.getClass();
                    AtomicLongFieldUpdater receiveCounterUpdater = ChannelState.RECEIVE_COUNTER_UPDATER;
                    long receivers = receiveCounterUpdater.get(channel);
                    long senders = ChannelState.COUNTER_UPDATER.get(channel);
                    Object result;
                    tryReceive: {
                        // Once the channel counts as closed, the attempt yields a `ClosedCause`
                        // carrying the stored cause instead of an element.
                        if (channel.isClosed(senders, true)) {
                            Throwable cause = (Throwable) ChannelState.STATE_UPDATER.get(channel);
                            result = new ClosedCause(cause);
                        } else {
                            Empty empty = Markers.EMPTY;
                            // Only the low 60 bits of the sender counter are compared, so the
                            // close status bits do not make the buffer look non-empty.
                            if (receivers < (senders & 0xfffffffffffffffL)) {
                                Symbol waiter = ChannelSymbols.NO_RECEIVE_WAITER;
                                Segment segment = (Segment) ChannelState.RECEIVE_SEGMENT_UPDATER.get(channel);
                                while (!channel.isClosed(ChannelState.COUNTER_UPDATER.get(channel), true)) {
                                    // Each attempt claims a fresh receive index. The segment is
                                    // the index divided by the segment size and the cell is the
                                    // remainder. If the size were 32, index 70 would map to
                                    // segment 2, cell 6.
                                    long index = receiveCounterUpdater.getAndIncrement(channel);
                                    long segmentSize = ChannelSymbols.SEGMENT_SIZE;
                                    long segmentId = index / segmentSize;
                                    int cell = (int) (index % segmentSize);
                                    Segment target;
                                    if (segment.id != segmentId) {
                                        target = channel.findSegment(segmentId, segment);
                                        // When the segment cannot be found, the loop moves on to
                                        // the next index.
                                        if (target == null) {
                                            continue;
                                        }
                                    } else {
                                        target = segment;
                                    }
                                    result = channel.updateCellReceive(target, cell, index, waiter);
                                    if (result == ChannelSymbols.SUSPEND) {
                                        Waiter suspended;
                                        // Cancellation is registered only when the waiter object
                                        // is a `Waiter`.
                                        if ((Object) waiter instanceof Waiter) {
                                            suspended = (Waiter) (Object) waiter;
                                        } else {
                                            suspended = null;
                                        }
                                        if (suspended != null) {
                                            suspended.invokeOnCancellation(target, cell);
                                        }
                                        channel.waitExpandBuffer(index);
                                        target.onSlotCleaned();
                                        result = empty;
                                        break tryReceive;
                                    }
                                    // Any result other than failure, suspend or the no-waiter
                                    // suspend is a received element, and the previous segment link
                                    // is cleaned.
                                    if (result != ChannelSymbols.FAILED) {
                                        if (result == ChannelSymbols.SUSPEND_NO_WAITER) {
                                            throw new IllegalStateException("unexpected".toString());
                                        }
                                        target.cleanPrev();
                                        break tryReceive;
                                    }
                                    // On a failed cell, the previous link is cleaned only while
                                    // the index lies below the buffer end. The search then
                                    // continues from that segment.
                                    if (index < channel.bufferEnd()) {
                                        target.cleanPrev();
                                    }
                                    segment = target;
                                }
                                Throwable cause = (Throwable) ChannelState.STATE_UPDATER.get(channel);
                                result = new ClosedCause(cause);
                            } else {
                                result = empty;
                            }
                        }
                    }
                    // An `Empty` result ends the drain. Any other result, including a
                    // `ClosedCause`, is passed with the cause to the callback in `third`, and
                    // another attempt follows.
                    if (result instanceof Empty) {
                        result = null;
                    }
                    if (result == null) {
                        delivered = null;
                    } else {
                        ((BinaryCallback) obj).invoke(result, th);
                        delivered = Unit.INSTANCE;
                    }
                } while (delivered != null);
                return;
            }
            case 1:
                if (obj3 != ChannelSymbols.RESUMED) {
                    UnaryCallback onUndelivered = ((ChannelState) obj2).onUndeliveredElement;
                    // `throw null` raises a `NullPointerException` right after the rejection.
                    CapacityMath.reject(obj);
                    throw null;
                }
                return;
            default: {
                UnaryCallback callback = (UnaryCallback) obj3;
                CallerContext callerContext = (CallerContext) obj;
                // A non-null result is a failure raised by the undelivered-element callback, and
                // it is passed to the caller context's exception handling.
                Handle failure = MoveRules.callUndeliveredElement(callback, obj2, null);
                if (failure != null) {
                    Intrinsics.handleException(callerContext, failure);
                }
                return;
            }
        }
    }
}
