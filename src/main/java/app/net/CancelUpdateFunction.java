/*
 * Cancels a pending data update. The callback takes a queued `UpdateBase` message and an optional
 * failure. For an `UpdateMessage` it cancels the message's continuation with that failure; any
 * other message kind is ignored. It holds no state, so the single `INSTANCE` is shared.
 */
package app.net;

import java.util.concurrent.CancellationException;

import callback.BinaryCallback;

import internal.Intrinsics;

import job.CancellableContinuation;

import lang.Unit;

import reflect.LambdaBase;

public final class CancelUpdateFunction extends LambdaBase implements BinaryCallback {
    public static final CancelUpdateFunction INSTANCE = new CancelUpdateFunction();

    public CancelUpdateFunction() {
        super(2);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Throwable th;
        UpdateBase updateBase = (UpdateBase) obj;
        Throwable th2 = (Throwable) obj2;
        Intrinsics.checkNotNullParameter(updateBase, "msg");
        if (updateBase instanceof UpdateMessage) {
            UpdateMessage updateMessage = (UpdateMessage) updateBase;
            // A null cause is replaced with a `CancellationException`, so the continuation is
            // always cancelled with a non-null throwable.
            if (th2 == null) {
                th = new CancellationException("DataStore scope was cancelled before updateData could complete");
            } else {
                th = th2;
            }
            ((CancellableContinuation) updateMessage.continuation).cancelWith(th);
        }
        return Unit.INSTANCE;
    }
}
