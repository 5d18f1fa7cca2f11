/*
 * Checks whether an asset context is the captured store. The suspend lambda takes an
 * `AssetContext` and a continuation and yields true only when that context is the same instance as
 * the captured `store`, and `store` is neither an `ActorCounter` nor an `AlquerqueState`. `invoke`
 * builds a fresh copy through `create`, which carries the argument in `value`, and runs its body
 * at once. Nothing suspends, so the body always returns a `Boolean`.
 */
package app.net;

import app.util2.Helpers;

import callback.BinaryCallback;

import coroutine.Continuation;

import internal.SuspendLambda;

import lang.Unit;

import suspension.CoroutineSingletons;

public final class StateCheckCoroutine extends SuspendLambda implements BinaryCallback {
    public Object value;
    public final AssetContext store;

    public StateCheckCoroutine(AssetContext assetContext, Continuation continuation) {
        super(2, continuation);
        this.store = assetContext;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        StateCheckCoroutine stateCheckCoroutine = new StateCheckCoroutine(this.store, continuation);
        stateCheckCoroutine.value = obj;
        return stateCheckCoroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((StateCheckCoroutine) create((AssetContext) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If the coroutine was resumed with a failure result, this rethrows that failure before
        // any check runs.
        Helpers.throwOnFailure(obj);
        AssetContext current = (AssetContext) this.value;
        boolean z = false;
        // The comparison is by identity, so an equal but distinct context yields false.
        if (!(this.store instanceof ActorCounter) && !(this.store instanceof AlquerqueState) && current == this.store) {
            z = true;
        }
        return Boolean.valueOf(z);
    }
}
