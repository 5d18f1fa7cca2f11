/*
 * Runs one of many small jobs, chosen by kind, on a single Runnable object. Each case reads target
 * and payload as its own pair of types, so a caller must match the kind to the objects it passes,
 * or the casts in run throw ClassCastException. The three constructors fill the same fields in
 * different orders, and one of them always sets kind 1. Only case 21 writes to a field after
 * construction: it replaces payload with each next task from the dispatcher. toString gives its
 * own text only for kind 8.
 */
package app.measurement;

import android.content.ComponentName;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.firebase.auth.FirebaseAuth;

import org.welvidex.bgl.ui.games.BoardEventListener;
import org.welvidex.bgl.ui.games.YahtzeeBoard;
import org.welvidex.bgl.ui.widgets.GameWidget;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import tasks.TaskResult;

/**
 * Runnable whose work is chosen by {@code kind}.
 */
public final class TaskRunnableInternals implements Runnable {

    /**
     * Selects the branch in both run and toString; cases 0 to 21 are handled explicitly, and any
     * other value falls to run's default branch.
     */
    public final int kind;
    public final Object target;
    /**
     * Not final because case 21 stores each next queued task here before running it.
     */
    public Object payload;
    
    public TaskRunnableInternals(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }
    /**
     * Stores its arguments the other way round from the first constructor: the first argument
     * becomes payload, the second becomes target, and the third becomes kind.
     */
    public TaskRunnableInternals(Object onRemove, Object listener, int n)
    {
        this.kind = n;
        this.payload = onRemove;
        this.target = listener;
    }
    @Override
    public final String toString()
    {
        switch(this.kind) {
            // Kind 8 builds its text around the TaskResult held in target; every other kind
            // returns Object's default toString.
            case 8:
            {
                j1.g_2 helper = new j1.g_2(TaskRunnable.class.getSimpleName(), 0);
                TaskResult result = (TaskResult)this.target;
                androidx.activity.result.d_2 holder = new androidx.activity.result.d_2((Object) null);
                ((androidx.activity.result.d_2)helper.f).c = holder;
                helper.f = holder;
                holder.b = result;
                return helper.toString();
            }
            default:
                return super.toString();
        }
    }

    /**
     * Always kind 1, so run adds the runnable to the core's pending task list.
     */
    public TaskRunnableInternals(MeasurementCore core, Runnable runnable)
    {
        this.kind = 1;
        this.payload = core;
        this.target = runnable;
    }

    @Override
    public final void run()
    {
        int kind = this.kind;
        int i = 0;
        switch(kind)
        {
            case 0:
            {
                MeasurementServiceClient client = ((MeasurementServiceConnection)this.target).client;
                ComponentName name = (ComponentName)this.payload;
                client.checkOnWorkerThread();
                // Only a connected client is cleared, logged and reconnected; if service is
                // already null, a second disconnect notice does nothing.
                if (client.service != null)
                {
                    client.service = null;
                    client.logger().verbose.log("Disconnected from device MeasurementService", name);
                    client.checkOnWorkerThread();
                    client.reconnect();
                }
                return;
            }
            case 1:
            {
                ((MeasurementCore)this.payload).beginWork();
                // pendingTasks is created on first use; the queueing is bracketed by beginWork and
                // endWork on the same core.
                MeasurementCore core = (MeasurementCore)this.payload;
                Runnable task = (Runnable)this.target;
                core.scheduler().checkOnWorkerThread();
                if (core.pendingTasks == null)
                {
                    core.pendingTasks = new ArrayList<>();
                }
                core.pendingTasks.add(task);
                ((MeasurementCore)this.payload).endWork();
                return;
            }
            case 2:
            {
                SessionManager sessionManager = ((AppMeasurementDynamiteService)this.target).a.sessionManager;
                PyramidDialogListener.checkInitialized(sessionManager);
                TaskResult interceptor = (TaskResult)this.payload;
                sessionManager.checkOnWorkerThread();
                sessionManager.checkInitialized();
                // A null interceptor always clears the field. A non-null one that differs from the
                // current one first goes to a check, along with whether no interceptor is set yet,
                // before it replaces the current one.
                if (interceptor != null)
                {
                    EventInterceptor current = sessionManager.eventInterceptor;
                    if (interceptor != current)
                    {
                        p4.e_2.k("EventInterceptor already set.", current == null);
                    }
                }
                sessionManager.eventInterceptor = interceptor;
                return;
            }
            case 3:
            {
                // Builds the upload components in a fixed order, and each is initialized before it
                // is stored on the core. The store is put into the config before the upload worker
                // is created.
                MeasurementCore core = (MeasurementCore)this.target;
                core.scheduler().checkOnWorkerThread();
                core.uploadMonitor = new UploadMonitor(core);
                PawnBoardScreen boardScreen = new PawnBoardScreen(core);
                boardScreen.initialize();
                core.boardScreen = boardScreen;
                MeasurementConfig config = core.config();
                MeasurementStore store = core.store;
                p4.e_2.h(store);
                config.store = store;

                UploadWorker uploadWorker = new UploadWorker(core);
                uploadWorker.initialize();
                core.uploadWorker = uploadWorker;

                ListenerStateStore listenerStateStore = new ListenerStateStore(core);
                listenerStateStore.initialize();
                core.listenerStateStore = listenerStateStore;

                EventJob eventJob = new EventJob(core);
                eventJob.initialize();
                core.eventJob = eventJob;

                ServiceTracker serviceTracker = new ServiceTracker(core);
                serviceTracker.initialize();
                core.serviceTracker = serviceTracker;

                core.eventDispatcher = new EventDispatcher(core);
                // A count mismatch is only logged; initialized is still set to true and startup
                // goes on.
                if (core.expectedComponents != core.initializedComponents)
                {
                    MeasurementLogger logger = core.logger();
                    Integer expected = core.expectedComponents;
                    Integer initialized = core.initializedComponents;
                    logger.error.logValues(expected, "Not all upload components initialized", initialized);
                }
                core.initialized = true;

                MeasurementCore started = (MeasurementCore)this.target;
                started.scheduler().checkOnWorkerThread();
                PawnBoardScreen database = started.boardScreen;
                MeasurementCore.requireInitialized(database);
                database.prepare();
                // A stored zero means no first run has been recorded, so only that first start
                // writes the current time; later starts keep it.
                if (started.uploadWorker.firstRunTime.get() == 0L)
                {
                    LongPreference firstRunTime = started.uploadWorker.firstRunTime;
                    firstRunTime.set(System.currentTimeMillis());
                }
                started.onStartup();
                return;
            }
            case 4:
                ((EditText)this.payload).removeTextChangedListener(((z7.e_2)((z7.b_2)this.target).b).d);
                return;
            case 5:
            {
                // Passes the popup's current visibility to g on the delegate, then stores the same
                // value in the delegate's field i.
                boolean popupShowing = ((AutoCompleteTextView)this.payload).isPopupShowing();
                z7.l_2 delegate = (z7.l_2)((z7.h_2)this.target).b;
                delegate.g(popupShowing);
                ((z7.l_2)((z7.h_2)this.target).b).i = popupShowing;
                return;
            }
            case 6:
                ((AutoCompleteTextView)this.payload).removeTextChangedListener(((z7.l_2)((z7.b_2)this.target).b).d);
                return;
            case 7:
                ((EditText)this.payload).removeTextChangedListener(((z7.q_2)((z7.b_2)this.target).b).d);
                return;
            case 8:
            {
                // An ExecutionException from the future step reports its cause to the TaskResult,
                // and a RuntimeException or Error reports itself. Only on success does the flow
                // reach the session manager.
                Object future = this.payload;
                try
                {
                    if (false)
                    {
                        throw (ExecutionException)null;
                    }
                    nb.b_2.F((Future)future);
                }
                catch (ExecutionException e)
                {
                    ((TaskResult)this.target).onFailure(e.getCause());
                    return;
                }
                catch (RuntimeException | Error e)
                {
                    ((TaskResult)this.target).onFailure(e);
                    return;
                }
                TaskResult result = (TaskResult)this.target;
                ((SessionManager)result.target).checkOnWorkerThread();
                SessionManager sessionManager = (SessionManager)result.target;
                // The flag is cleared before registerNextTrigger runs, and the URI of the trigger
                // just handled is then logged.
                sessionManager.registeringTrigger = false;
                sessionManager.registerNextTrigger();
                MeasurementLogger logger = ((SessionManager)result.target).logger();
                String uri = ((TriggerEvent)result.argument).uri;
                logger.debug.log("registerTriggerAsync ran. uri", uri);
                return;
            }
            case 9:
                ((n8.z_2)this.payload).onVerificationFailed((g8.j_2)this.target);
                return;
            case 10:
            {
                // Any registered listener ends in a failing call.
                Iterator iterator = ((FirebaseAuth)this.payload).c.iterator();
                if (iterator.hasNext())
                {
                    a0.a_2.r(iterator.next());
                    throw null;
                }
                Iterator iterator2 = ((FirebaseAuth)this.payload).b.iterator();
                if (iterator2.hasNext())
                {
                    a0.a_2.r(iterator2.next());
                    throw null;
                }
                return;
            }
            case 11:
                // Kinds 11 to 20 each forward target and payload, in the cast types shown, to a
                // single call.
                v8.r_2.a((v8.r_2)this.target, (v1.m_2)this.payload);
                return;
            case 12:
                ((ga.q_2)this.payload).k0().c(true);
                return;
            case 13:
                ((ga.c_2)this.target).q((ga.r0_2)this.payload);
                return;
            case 14:
            {
                ga.c1_2 context = ((ga.c_2)this.target).e.e;
                Exception cause = (Exception)this.payload;
                ga.m_2.K(context.a, cause);
                return;
            }
            case 15:
            {
                ga.m_2 pipeline = (ga.m_2)this.payload;
                Throwable cause = (Throwable)this.target;
                pipeline.L(cause);
                return;
            }
            case 16:
                ((ga.k0_2)this.target).b.remove((ga.c0_2)this.payload);
                return;
            case 17:
                ga.m_2.J(((ga.c1_2)(ga.q0_2)this.payload).a);
                return;
            case 18:
            {
                // Times out a pending connect only when a promise exists, is not yet done, and q
                // accepts the timeout exception naming the address in payload; only then is c
                // called on the channel.
                ga.r0_2 connectPromise = ((ia.a_2)this.target).f.C;
                if (connectPromise != null && !connectPromise.isDone() && connectPromise.q(new ga.d_2("connection timed out: " + (SocketAddress)this.payload)))
                {
                    ga.c_2 channel = (ia.a_2)this.target;
                    channel.c(channel.e.f);
                }
                return;
            }
            case 19:
            {
                la.d_2 channel = (la.d_2)this.target;
                ga.r0_2 promise = (ga.r0_2)this.payload;
                channel.y(promise);
                return;
            }
            case 20:
                qa.k_2.G((qa.s_2)this.payload, (qa.t_2)this.target);
                return;
            case 21:
            {
                // Runs queued tasks, handing back to the dispatcher after 16 when it asks for it.
                do
                {
                    // A Throwable from one task is caught and handed on, so the loop still fetches
                    // and runs the next task.
                    try
                    {
                        ((Runnable)this.payload).run();
                    }
                    catch (Throwable throwable)
                    {
                        ib.f_2.k(gb.k_2.a, throwable);
                    }
                    cc.i_2 dispatcher = (cc.i_2)this.target;
                    Runnable next = dispatcher.j();
                    // An empty queue ends the job here, without resubmitting this runnable.
                    if (next == null)
                    {
                        return;
                    }
                    this.payload = next;
                }
                while (++i < 16 || !((cc.i_2)this.target).c.h());
                cc.i_2 dispatcher = (cc.i_2)this.target;
                dispatcher.c.g(dispatcher, this);
                return;
            }
            default:
                // Any kind above 21 treats payload as a Runnable and passes it to this one call.
                m6.g_2.c.b((Runnable)this.payload);
                return;
        }
    }
}
