/*
 * Holds the resume state for `PlayersReplace.replace`. When resumed, it stores the result, sets
 * the top bit of `label` and calls `replace` again with itself, so `replace` can read the saved
 * state.
 */
package app.net;

import coroutine.Continuation;

import internal.ContinuationBase;

public final class RetryContinuation extends ContinuationBase {
    public int label;
    public final PlayersReplace owner;
    public Object result;

    public RetryContinuation(PlayersReplace playersReplace, Continuation continuation) {
        super(continuation);
        this.owner = playersReplace;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit and leaves the lower bits of the label intact.
        this.label |= Integer.MIN_VALUE;
        return this.owner.replace(null, this);
    }
}
