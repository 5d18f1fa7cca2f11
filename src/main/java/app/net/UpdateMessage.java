/*
 * Holds one queued update request: the update callback, the continuation waiting for the outcome,
 * the state it applies to, and the caller's context. `CancelUpdateFunction` casts the continuation
 * back to `CancellableContinuation` when it cancels a pending message.
 */
package app.net;

import callback.BinaryCallback;

import coroutine.CallerContext;

import internal.Intrinsics;

import job.Cancellable;
import job.CancellableContinuation;

public final class UpdateMessage extends UpdateBase {
    public final CallerContext callerContext;
    public final Cancellable continuation;
    public final AssetContext state;
    public final BinaryCallback update;

    public UpdateMessage(BinaryCallback binaryCallback, CancellableContinuation cancellableContinuation, AssetContext assetContext, CallerContext callerContext) {
        // Only the caller context is checked for null; the other arguments are stored as given.
        Intrinsics.checkNotNullParameter(callerContext, "callerContext");
        this.update = binaryCallback;
        this.continuation = cancellableContinuation;
        this.state = assetContext;
        this.callerContext = callerContext;
    }
}
