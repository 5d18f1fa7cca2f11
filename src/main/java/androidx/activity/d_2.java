/*
 * Packs many small deferred actions into one Runnable. The constructor stores a target object and
 * an integer selector, and run() switches on the selector, casts the target to the type that case
 * expects and does one short action on it: a UI refresh, a scroll frame, a lifecycle dispatch,
 * running a worker, notifying a listener, or refreshing changed database tables. The selector and
 * target must agree, because each case casts without checking. Selector 10 goes through c(), which
 * holds the database close lock while a() reads invalidated table ids and clears the log.
 * Selectors 9, 16 and any unlisted value share the promise-failure branch.
 */
package androidx.activity;

import ads.AdListenerProxy;
import ads.client.AdLoaderStub;
import ads.client.FallbackAdResult;
import ads.Heuristic;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.f0_2;
import androidx.lifecycle.k_2;
import androidx.lifecycle.z_2;
import androidx.work.Worker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import autoscroll.EdgeScrollController;
import autoscroll.ListScroller;
import autoscroll.RampScroller;

import app.billing.BillingResult;
import billing.BillingResults;
import billing.LobbyModal;

import channel.ChannelContext;
import channel.CompletionPromise;
import channel.TransportChannel;

import com.google.android.gms.internal.ads.zzbmh;
import com.google.android.gms.internal.ads.zzbxq;
import com.google.android.gms.internal.ads.zzcbn;
import com.google.android.gms.internal.measurement.zzpm;
import com.google.firebase.auth.FirebaseAuth;

import common.ObjectTriple;

import constraints.ConstraintsChecker;

import core.HighlightModel;
import core.ListenerRunnable;
import core.OverflowPresenter;
import app.core3.TaggedHolder;

import dragging.DragController;

import drawable.SwitchingDrawable;

import future.Stateful;

import futures.PendingResult;

import helpers.CastHelper;

import io.netty.buffer.g0_2;
import io.netty.buffer.j0_2;

import locals.SlotMap;

import app.measurement.AppContext;
import measurement.BackgroundEvent;
import app.measurement.Constants;
import measurement.EngagementTracker;
import measurement.LifecycleService;
import measurement.MeasurementLog;
import measurement.MeasurementTask;
import measurement.MeasurementUtils;
import app.measurement.SessionManager;

import messaging.Messenger;

import model.WorkSpecRecord;

import persistence.ObserverEntry;
import persistence.TableInvalidationTracker;

import render.FrameRenderer;
import render.RenderCallback;
import render.SurfaceActivity;

import scheduling.PlayListener;

import sqlite.WrappedDatabase;

import state.CellNode;

import sync.Refresher;

import tasks.TaskHolder;

import tracking.ServiceRef;

import viewcompat.AnimationPoster;
import viewcompat.ViewHelper;

import work.FailureResult;
import work.Logger2;
import work.RetryResult;
import work.WorkResult;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;

/**
 * Unchanging pair of selector and target, so run() can execute more than once; case 4 reposts this
 * same instance for each animation frame.
 */
public final class d_2 implements Runnable {

    /**
     * Selects the branch of run(); 0 to 28 are handled, and 9, 16 and every other value share the
     * default branch.
     */
    public final int a;
    /**
     * Target of the action; its runtime type must match what the chosen case casts it to, or run()
     * throws ClassCastException.
     */
    public final Object b;

    /**
     * The object comes first and the selector second; nothing is validated here, so a mismatched
     * pair fails only when run() executes.
     */
    public d_2(Object obj, int i) {
        this.a = i;
        this.b = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only case 12 sets this, from the worker's input data; it stays null otherwise.
        String className = null;
        // Copy of the delegate class name used only in case 12 log messages.
        Object delegateName = null;
        switch (this.a) {
            case 0:
                // Runs g_2.l on the target. An IllegalStateException whose message says the action
                // came after onSaveInstanceState is swallowed, so a late task ends quietly; any
                // other IllegalStateException is rethrown.
                try {
                    g_2.l((g_2) this.b);
                    return;
                } catch (IllegalStateException e) {
                    if (TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        return;
                    }
                    throw e;
                }
            case 1:
                // Starts the drawable's animation, then invalidates it so the next draw shows the
                // new state.
                SwitchingDrawable switchingDrawable = (SwitchingDrawable) this.b;
                switchingDrawable.animate(true);
                switchingDrawable.invalidateSelf();
                return;
            case 2:
                HighlightModel highlightModel = (HighlightModel) this.b;
                // Drops the stored hover runnable reference, then recomputes drawable state.
                highlightModel.hoverRunnable = null;
                highlightModel.drawableStateChanged();
                return;
            case 3:
                Toolbar toolbar = (Toolbar) this.b;
                // Opens the overflow menu only when both the menu view and its presenter exist;
                // otherwise it does nothing.
                ActionMenuView actionMenuView = toolbar.a;
                if (actionMenuView != null) {
                    OverflowPresenter presenter = actionMenuView.A;
                    if (presenter != null) {
                        presenter.showOverflowMenu();
                        return;
                    }
                    return;
                }
                return;
            case 4:
                EdgeScrollController controller = (EdgeScrollController) this.b;
                // A frame runs only while the controller is animating; returning without a repost
                // ends the frame loop.
                if (controller.animating) {
                    // First frame after a reset restarts the ramp: start time is now, stop time is
                    // -1 (no stop requested), the delta base is the start time, and stopValue is
                    // 0.5.
                    if (controller.needsReset) {
                        controller.needsReset = false;
                        RampScroller scroller = controller.scroller;
                        // Throws NullPointerException here if the scroller is null, before any
                        // field is written.
                        scroller.getClass();
                        scroller.startTime = AnimationUtils.currentAnimationTimeMillis();
                        scroller.stopTime = -1;
                        scroller.deltaTime = scroller.startTime;
                        scroller.stopValue = 0.5f;
                    }
                    RampScroller rampScroller = controller.scroller;
                    // Keeps going while no stop was requested (stopTime <= 0), or while now is
                    // still inside the ramp-down window after the stop, and shouldAnimate()
                    // agrees.
                    if ((rampScroller.stopTime <= 0 || AnimationUtils.currentAnimationTimeMillis() <= rampScroller.stopTime + rampScroller.rampDownDuration) && controller.shouldAnimate()) {
                        if (controller.needsCancel) {
                            // The flag is cleared first so the cancel goes out once per scroll;
                            // the obtained event is recycled after dispatch because
                            // MotionEvent.obtain takes it from a pool.
                            controller.needsCancel = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            // Cancel the touch stream the target is currently handling.
                            MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                            controller.target.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                        // A deltaTime of 0 means the ramp was never started; the reset block above
                        // sets it to the start time.
                        if (rampScroller.deltaTime == 0) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        float value = rampScroller.getValueAt(currentAnimationTimeMillis);
                        long elapsed = currentAnimationTimeMillis - rampScroller.deltaTime;
                        // Moves the base time to now so the next frame measures only its own
                        // elapsed time.
                        rampScroller.deltaTime = currentAnimationTimeMillis;
                        // Maps ramp value v to -4v²+4v, which is 0 at v=0 and v=1 and peaks at 1
                        // for v=0.5. For example, 16 ms elapsed, v=0.5 and velocityY=2 give delta
                        // 16*1*2=32; the int cast truncates toward zero.
                        float rampFactor = (((-4.0f) * value) * value) + (4.0f * value);
                        int delta = (int) (elapsed * rampFactor * rampScroller.velocityY);
                        ListScroller.scrollBy(controller.listView, delta);
                        View view = controller.target;
                        WeakHashMap weakHashMap = ViewHelper.viewMap;
                        // Posts this same Runnable for the next animation frame, so the loop
                        // continues until the condition above fails.
                        AnimationPoster.postOnAnimation(view, this);
                        return;
                    }
                    // Marks the animation finished and returns without reposting.
                    controller.animating = false;
                    return;
                }
                return;
            // Returns the drag controller to state 0.
            case 5:
                ((DragController) this.b).setDragState(0);
                return;
            case 6:
                CastHelper.cast(this.b);
                SystemClock.uptimeMillis();
                // Unreachable in practice: the cast above never succeeds.
                throw null;
            case 7:
                // Takes the posted value and puts z_2.k back in the pending slot, both under
                // liveData.a, so posters on other threads and this task see a consistent slot.
                // Delivery through j() happens after the lock is released.
                z_2 liveData = (z_2) this.b;
                Object pendingValue;
                synchronized (liveData.a) {
                    pendingValue = liveData.f;
                    liveData.f = z_2.k;
                }
                liveData.j(pendingValue);
                return;
            case 8:
                // If no component is resumed (b == 0), sets c and dispatches ON_PAUSE. Then, if a
                // is also 0 and c is set, dispatches ON_STOP and sets d. With b=0 and a=0 both
                // events fire in that order; with b=0 and a=1 only pause fires; with b=1, stop
                // fires only if c was already set earlier and a is 0.
                f0_2 processOwner = (f0_2) this.b;
                int resumedCount = processOwner.b;
                k_2 pauseEvent = k_2.ON_PAUSE;
                k_2 stopEvent = k_2.ON_STOP;
                if (resumedCount == 0) {
                    processOwner.c = true;
                    processOwner.f.r(pauseEvent);
                }
                if (processOwner.a == 0 && processOwner.c) {
                    processOwner.f.r(stopEvent);
                    processOwner.d = true;
                    return;
                }
                return;
            case 9:
            case 16:
            default:
                // Unpacks handler context, promise and cause from the triple, then fails the
                // promise with that cause on the context's pipeline channel.
                ObjectTriple triple = (ObjectTriple) this.b;
                ChannelContext handlerContext = (ChannelContext) triple.handler;
                TransportChannel transport = handlerContext.pipeline.channel;
                CompletionPromise promise = (CompletionPromise) triple.promise;
                Throwable cause = (Throwable) triple.cause;
                // Throws NullPointerException early if the triple held no handler context.
                handlerContext.getClass();
                ChannelContext.failPromise(transport, promise, cause);
                return;
            case 10:
                // Runs the table invalidation refresh through c().
                c();
                return;
            case 11:
                // Runs doWork synchronously on the current thread and stores its result in future
                // f. Any Throwable, including Errors, completes f exceptionally instead of
                // escaping run().
                Worker worker = (Worker) this.b;
                try {
                    WorkResult result = worker.doWork();
                    worker.f.set(result);
                    return;
                } catch (Throwable th) {
                    worker.f.setException(th);
                    return;
                }
            case 12:
                ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) this.b;
                // A missing or non-String value leaves className null, which the empty check below
                // treats as no delegate.
                Object classNameValue = constraintTrackingWorker.getInputData().values.get("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
                if (classNameValue instanceof String) {
                    className = (String) classNameValue;
                    delegateName = className;
                }
                // TextUtils.isEmpty is true for both null and "", so either case fails the work
                // immediately.
                if (TextUtils.isEmpty(className)) {
                    Logger2.get().error(ConstraintTrackingWorker.r, "No worker to delegate to.");
                    FailureResult noClassFailure = new FailureResult();
                    constraintTrackingWorker.p.set(noClassFailure);
                    return;
                }
                // Asks the worker factory for a delegate built with this worker's parameters f and
                // keeps it in q; a null result fails the work.
                if ((constraintTrackingWorker.q = constraintTrackingWorker.getWorkerFactory().createWorker(constraintTrackingWorker.getApplicationContext(), className, constraintTrackingWorker.f)) == null) {
                    Logger2.get().debug(ConstraintTrackingWorker.r, "No worker to delegate to.");
                    FailureResult noWorkerFailure = new FailureResult();
                    constraintTrackingWorker.p.set(noWorkerFailure);
                    return;
                }
                // Loads this work's spec by id; without it the constraints cannot be checked, so
                // the work fails.
                WorkSpecRecord workSpec = PlayListener.getInstance(constraintTrackingWorker.getApplicationContext()).workDatabase.workSpecDao().getWorkSpec(constraintTrackingWorker.getId().toString());
                if (workSpec == null) {
                    FailureResult noSpecFailure = new FailureResult();
                    constraintTrackingWorker.p.set(noSpecFailure);
                    return;
                }
                // The checker tracks only this single spec, and the check runs synchronously.
                // Unmet constraints request a retry rather than a failure.
                ConstraintsChecker checker = new ConstraintsChecker(constraintTrackingWorker.getApplicationContext(), constraintTrackingWorker.getTaskExecutor(), constraintTrackingWorker);
                checker.replace(Collections.singletonList(workSpec));
                String workId = constraintTrackingWorker.getId().toString();
                if (!checker.areAllConstraintsMet(workId)) {
                    Logger2.get().debug(ConstraintTrackingWorker.r, String.format("Constraints not met for delegate %s. Requesting retry.", delegateName));
                    RetryResult unmetRetry = new RetryResult();
                    constraintTrackingWorker.p.set(unmetRetry);
                    return;
                }
                Logger2.get().debug(ConstraintTrackingWorker.r, String.format("Constraints met for delegate %s", delegateName));
                try {
                    // Starts the delegate and forwards its eventual outcome through a listener run
                    // on the background executor.
                    PendingResult startWork = constraintTrackingWorker.q.startWork();
                    startWork.addListener(new ListenerRunnable(12, constraintTrackingWorker, startWork), constraintTrackingWorker.getBackgroundExecutor());
                    return;
                } catch (Throwable th) {
                    Logger2 logger = Logger2.get();
                    String tag = ConstraintTrackingWorker.r;
                    logger.debugFailure(tag, String.format("Delegated worker %s threw exception in startWork.", delegateName), th);
                    // Under lock n, flag o chooses the outcome. When o is set, the work is logged
                    // as retrying because constraints became unmet; otherwise it fails.
                    Object lock = constraintTrackingWorker.n;
                    synchronized (lock) {
                        if (constraintTrackingWorker.o) {
                            Logger2.get().debug(tag, "Constraints were unmet, Retrying.");
                            RetryResult retry = new RetryResult();
                            constraintTrackingWorker.p.set(retry);
                        } else {
                            FailureResult failure = new FailureResult();
                            constraintTrackingWorker.p.set(failure);
                        }
                    }
                    return;
                }
            case 13:
                // Marks the billing client disconnected (state 0, no service), records a
                // SERVICE_DISCONNECTED entry through the logger, and delivers that same result to
                // the modal.
                LobbyModal lobbyModal = (LobbyModal) this.b;
                lobbyModal.client.connectionState = 0;
                lobbyModal.client.service = null;
                TaggedHolder taggedHolder = lobbyModal.client.logger;
                BillingResult billingResult = BillingResults.SERVICE_DISCONNECTED;
                taggedHolder.record(Messenger.create(24, 6, billingResult));
                lobbyModal.deliver(billingResult);
                return;
            // Finishes the surface activity.
            case 14:
                ((SurfaceActivity) this.b).finish();
                return;
            case 15:
                FrameRenderer frameRenderer = (FrameRenderer) this.b;
                // Draws one frame only while the renderer is active, passing null as the frame
                // argument.
                if (frameRenderer.active) {
                    frameRenderer.onDrawFrame(null);
                    return;
                }
                return;
            case 17:
                ((RenderCallback) this.b).host.setActive(true);
                return;
            case 18:
                // Reports load failure with code 1 when a listener is set; a RemoteException is
                // logged rather than propagated.
                AdListenerProxy adListener = ((AdLoaderStub) this.b).delegate.listener;
                if (adListener != null) {
                    try {
                        adListener.zze(1);
                    } catch (RemoteException e2) {
                        zzcbn.zzk("Could not notify onAdFailedToLoad event.", e2);
                    }
                }
                return;
            case 19:
                // Same failure notice as case 18, sent to the fallback result's listener.
                AdListenerProxy fallbackListener = ((FallbackAdResult) this.b).listener;
                if (fallbackListener != null) {
                    try {
                        fallbackListener.zze(1);
                    } catch (RemoteException e3) {
                        zzcbn.zzk("Could not notify onAdFailedToLoad event.", e3);
                    }
                }
                return;
            case 20:
                // Completes the callback with an empty list; a RemoteException is only logged.
                zzbmh callback = ((Heuristic) this.b).callback;
                if (callback != null) {
                    try {
                        callback.zzb(Collections.emptyList());
                    } catch (RemoteException e4) {
                        zzcbn.zzk("Could not notify onComplete event.", e4);
                    }
                }
                return;
            case 21:
                // The null check lets a missing listener be skipped without error; remote failures
                // are logged.
                zzbxq rewardListener = (zzbxq) this.b;
                if (rewardListener != null) {
                    try {
                        rewardListener.zze(1);
                    } catch (RemoteException e5) {
                        zzcbn.zzl("#007 Could not call remote method.", e5);
                    }
                }
                return;
            case 22:
                BackgroundEvent backgroundEvent = (BackgroundEvent) this.b;
                ServiceRef serviceRef = backgroundEvent.owner;
                long timestampMillis = backgroundEvent.timestampMillis;
                ((LifecycleService) serviceRef.service).checkOnWorkerThread();
                ((LifecycleService) serviceRef.service).zzj().verbose.log("Application going to the background");
                ((LifecycleService) serviceRef.service).getPersistedConfig().backgrounded.set(true);
                LifecycleService lifecycleService = (LifecycleService) serviceRef.service;
                lifecycleService.checkOnWorkerThread();
                lifecycleService.inBackground = true;
                // Unless session tracking is disabled, cancels the engagement timeout and records
                // engagement for elapsedMillis with both flags false.
                if (!((LifecycleService) serviceRef.service).getConfig().isSessionTrackingDisabled()) {
                    EngagementTracker engagementTracker = ((LifecycleService) serviceRef.service).engagementTracker;
                    long elapsedMillis = backgroundEvent.elapsedMillis;
                    engagementTracker.timeoutTask.cancel();
                    ((LifecycleService) serviceRef.service).engagementTracker.recordEngagement(elapsedMillis, false, false);
                }
                // When both the feature check and the config flag allow it, the background
                // timestamp is only logged at debug level. Otherwise an automatic "_ab" event with
                // an empty bundle is logged at that timestamp.
                if (zzpm.zza() && ((LifecycleService) serviceRef.service).getConfig().isEnabled(null, Constants.LOG_BACKGROUND_TIMESTAMP)) {
                    MeasurementLog measurementLog = ((LifecycleService) serviceRef.service).zzj();
                    Long backgroundedAt = timestampMillis;
                    measurementLog.debug.logValue("Application backgrounded at: timestamp_millis", backgroundedAt);
                } else {
                    ((LifecycleService) serviceRef.service).getEventLogger().logEvent("auto", "_ab", new Bundle(), timestampMillis);
                }
                return;
            case 23:
                // Checks initialization and the worker thread. It proceeds only when eligibility
                // state is 1; otherwise it warns and returns.
                AppContext appContext = (AppContext) this.b;
                MeasurementUtils utils = appContext.utils;
                AppContext.requireInitialized(utils);
                utils.checkOnWorkerThread();
                if (utils.eligibilityState() != 1) {
                    MeasurementLog log = appContext.log;
                    AppContext.requireLog(log);
                    log.warn.log("registerTrigger called but app not eligible");
                    return;
                }
                SessionManager sessionManager = appContext.sessionManager;
                AppContext.requireActive(sessionManager);
                // Runs the trigger task (selector 3) on a new dedicated thread rather than the
                // current one.
                new Thread(new MeasurementTask(sessionManager, 3)).start();
                return;
            // Runs the holder target's refresh.
            case 24:
                ((Refresher) ((TaskHolder) this.b).target).refresh();
                return;
            case 25:
                Iterator it = ((FirebaseAuth) this.b).d.iterator();
                if (it.hasNext()) {
                    CastHelper.cast(it.next());
                    // Unreachable in practice: the cast above never succeeds.
                    throw null;
                }
                return;
            // The flag is a ThreadLocal, so only the current thread sees TRUE.
            case 26:
                ((ThreadLocal) ((CellNode) this.b).threadFlag).set(Boolean.TRUE);
                return;
            case 27:
                Object cache = null;
                // SlotMap.UNSET means this thread never stored a value at the cache's index, so
                // the cache stays null and nothing is released.
                Stateful threadCache = ((j0_2) this.b).i;
                threadCache.getClass();
                // Only look the value up if the current thread already has a slot map.
                SlotMap slotMap = SlotMap.getIfSet();
                if (slotMap != null) {
                    Object slotValue = slotMap.indexedValue(threadCache.index);
                    if (slotValue != SlotMap.UNSET) {
                        cache = slotValue;
                    }
                }
                g0_2 poolCache = (g0_2) cache;
                if (poolCache != null) {
                    // Passes each of the cache's four fields d, f, c and e to g0_2.f.
                    g0_2.f(poolCache.d);
                    g0_2.f(poolCache.f);
                    g0_2.f(poolCache.c);
                    g0_2.f(poolCache.e);
                    return;
                }
                return;
            // Flushes pending writes on the context's pipeline channel.
            case 28:
                ((ChannelContext) this.b).pipeline.channel.flushPending();
                return;
        }
    }

    private void c() {
        // The close lock's read side keeps the database from closing mid-refresh while other
        // readers continue. It is released in finally even after an error.
        Lock lock = ((TableInvalidationTracker) this.b).database.closeLock.readLock();
        Set<Integer> set = null;
        try {
            lock.lock();
            // compareAndSet(true, false) lets exactly one run consume a pending refresh. The flag
            // is already cleared before the transaction check below.
            if (((TableInvalidationTracker) this.b).ensureInitialization() && ((TableInvalidationTracker) this.b).pendingRefresh.compareAndSet(true, false)) {
                // No refresh is read while the writable database is inside a transaction.
                if (!((WrappedDatabase) ((TableInvalidationTracker) this.b).database.openHelper.getWritableDatabase()).delegate.inTransaction()) {
                    // With write-ahead logging, the read and the cleanup delete in a() run in one
                    // explicit transaction that commits only if a() returns; otherwise a() runs
                    // without one.
                    if (((TableInvalidationTracker) this.b).database.writeAheadLoggingEnabled) {
                        WrappedDatabase writableDatabase = (WrappedDatabase) ((TableInvalidationTracker) this.b).database.openHelper.getWritableDatabase();
                        writableDatabase.beginTransaction();
                        try {
                            set = a();
                            writableDatabase.setTransactionSuccessful();
                        } finally {
                            writableDatabase.endTransaction();
                        }
                    } else {
                        set = a();
                    }
                }
            }
        } catch (IllegalStateException | SQLiteException e) {
            // A closed or failing database is logged and leaves set null, so no observers are
            // consulted.
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
        } finally {
            lock.unlock();
        }
        if (set != null && !set.isEmpty()) {
            synchronized (((TableInvalidationTracker) this.b).observerMap) {
                Iterator it = ((TableInvalidationTracker) this.b).observerMap.iterator();
                if (it.hasNext()) {
                    ((ObserverEntry) ((Map.Entry) it.next()).getValue()).getClass();
                    throw null;
                }
            }
        }
    }

    /**
     * Collects column-0 ids from every log row flagged invalidated = 1 and closes the cursor even
     * on failure. The cleanup statement runs only when some id was found, and the returned set may
     * be empty.
     */
    public final HashSet a() {
        HashSet hashSet = new HashSet();
        Cursor cursor = ((TableInvalidationTracker) this.b).database.query(new TaggedHolder("SELECT * FROM room_table_modification_log WHERE invalidated = 1;"));
        try {
            while (cursor.moveToNext()) {
                hashSet.add(Integer.valueOf(cursor.getInt(0)));
            }
        } finally {
            cursor.close();
        }
        if (!hashSet.isEmpty()) {
            ((TableInvalidationTracker) this.b).cleanupStatement.executeUpdateDelete();
        }
        return hashSet;
    }
}
