/*
 * Low-level coroutine helpers. The marker objects below are compared by identity to signal special
 * results. findSegment walks a chain of segments linked through GoalPanel.nextUpdater, and grows
 * it, until it reaches the wanted id. dispatchResume resumes a continuation in one of three ways:
 * through its dispatcher, by queueing it on the current thread's event loop, or inline, with the
 * thread context set by updateThreadContext and undone by restoreThreadContext. startCoroutine
 * builds, intercepts and starts a continuation with Unit.
 */
package coroutines.util

import app.billing.BracketedText
import app.game.SyncState
import app.util2.Helpers
import callback.BinaryCallback
import callback.UnaryCallback
import capacity.CapacityMath
import com.badlogic.gdx.math.Vector3
import coroutine.Resumable
import coroutine.TaskContext
import deque.TaskQueue
import jobs.CoroutineTask
import jobs.FailedState
import jobs.JobBase
import jobs.JobHandle
import jobs.JobKeys
import jobs.TileBoard
import jobs.ValueWithCancelHandler
import results.Outcome
import results.UnitValue
import support.CoroutineSupport

/**
 * Marker values compared with ===: closed stops the segment walk of findSegment, and
 * noThreadElements means updateThreadContext saved nothing to restore.
 */
@JvmField
val noDecision = BracketedText("NO_DECISION")

@JvmField
val closed = BracketedText("CLOSED")

@JvmField
val undefined = BracketedText("UNDEFINED")

@JvmField
val reusableClaimed = BracketedText("REUSABLE_CLAIMED")

@JvmField
val conditionFalse = BracketedText("CONDITION_FALSE")

@JvmField
val noThreadElements = BracketedText("NO_THREAD_ELEMENTS")

/**
 * Returns the first segment from segm on whose id is at least id and which is not removed, or
 * closed when the chain is closed before that. Missing segments are made by createNext from the
 * next id and the predecessor; e.g. from id 3 seeking 5 with no successors, segments 4 and 5 are
 * made and linked in turn.
 */
fun findSegment(segm: GamePreparing, id: Long, createNext: BinaryCallback): Any {
    // Walk along the segment list, appending new segments where the list ends
    var current = segm
    while (current.id < id || current.isRemoved()) {
        val next = GoalPanel.nextUpdater.get(current)
        if (next === closed) return closed
        var nextSegment = next as GamePreparing?
        if (nextSegment == null) {
            nextSegment = createNext.invoke(current.id + 1L, current) as GamePreparing
            // The compare-and-set links nextSegment only while current's next is still null; when
            // another thread links first, the made segment is dropped and continue re-reads that
            // thread's successor.
            var casDone = false
            do {
                if (GoalPanel.nextUpdater.compareAndSet(current, null, nextSegment)) {
                    casDone = true
                    break
                }
            } while (GoalPanel.nextUpdater.get(current) == null)
            if (!casDone) continue
            if (current.isRemoved()) current.remove()
        }
        current = nextSegment
    }
    return current
}

fun restoreThreadContext(context: TaskContext, oldState: Any?) {
    // Nothing was updated
    if (oldState === noThreadElements) return
    if (oldState !is PlayerDialog) {
        // Single element stored directly
        val element = context.fold(null, PlayersReplace.findElement) as Any
        CapacityMath.checkElement(element)
        throw NullPointerException()
    }
    // Several elements saved in the state
    val state = oldState as PlayerDialog
    val elements = state.elements
    for (i in elements.indices.reversed()) {
        val element = elements[i]
        val oldValue = state.values[i]
        throw NullPointerException()
    }
}

fun Resumable.dispatchResume(value: Any?, onCancellation: UnaryCallback?) {
    if (this !is MoveIterator) {
        // regular resume
        return this.resumeWith(value)
    }
    // A failure becomes FailedState, a success with onCancellation becomes ValueWithCancelHandler;
    // this state is what a dispatched or queued run reads back.
    val failure = Outcome.failureOf(value)
    val toState: Any? = if (failure == null) {
        if (onCancellation != null) ValueWithCancelHandler(value, onCancellation) else value
    } else {
        FailedState(failure, false)
    }
    val context = continuation.context
    if (dispatcher.isDispatchNeeded()) {
        _state = toState
        this.resumeMode = 1
        dispatcher.dispatch(context, this)
    } else {
        val eventLoop = TileBoard.current()
        // With a use count of 4294967296 or more, the task is queued on the event loop, whose
        // queue is made on first use, instead of running inline.
        if (eventLoop.useCount >= 4294967296L) {
            _state = toState
            this.resumeMode = 1
            var queue = eventLoop.queue
            if (queue == null) {
                queue = TaskQueue()
                eventLoop.queue = queue
            }
            queue.addLast(this)
        } else {
            // The count is raised for the inline run and lowered in the finally even when the
            // resume or the draining throws, so tasks queued meanwhile are drained below first.
            eventLoop.incrementUseCount(true)
            try {
                // check for cancellation
                val job = context.get(JobKeys.job) as JobHandle?
                if (job != null && !job.isActive()) {
                    val cause = (job as JobBase).getCancellationException()
                    cancelCompletedResult(toState, cause)
                    this.resumeWith(Helpers.createFailure(cause))
                } else {
                    val oldValue = countOrElement
                    // set ThreadContext
                    val threadContext = context.updateThreadContext(oldValue)
                    val undispatchedResult = if (threadContext !== noThreadElements) {
                        CoroutineSupport.trackUndispatched(continuation, context, threadContext)
                    } else {
                        null
                    }
                    try {
                        continuation.resumeWith(value)
                    } finally {
                        // The context is restored unless undispatched tracking took it over and
                        // clearThreadContext returns false.
                        if (undispatchedResult == null || undispatchedResult.clearThreadContext()) {
                            // restore ThreadContext
                            restoreThreadContext(context, threadContext)
                        }
                    }
                }
                while (eventLoop.processNext()) { /* loop while there is anything to do */ }
            } catch (e: Throwable) {
                handleFatalException(e, null)
            } finally {
                eventLoop.decrementUseCount(true)
            }
        }
    }
}

/**
 * If building or starting throws, the completion first receives the failure, then the exception is
 * rethrown to the caller.
 */
fun startCoroutine(block: BinaryCallback, receiver: CoroutineTask, completion: CoroutineTask) {
    try {
        Helpers.intercepted(Helpers.createUnintercepted(receiver, completion, block))
            .dispatchResume(UnitValue.instance, null)
        return
    } catch (e: Throwable) {
        completion.resumeWith(Helpers.createFailure(e))
        throw e
    }
}

/**
 * Returns what restoreThreadContext takes to undo the change: noThreadElements when nothing was
 * counted, or a PlayerDialog sized by the count and filled by the fold.
 */
fun TaskContext.updateThreadContext(oldState: Any?): Any? {
    val target: Any = 0
    // Without oldState the elements are counted by folding from the boxed 0 held in target; the
    // identity test below depends on getting that same object back.
    val countOrElement = oldState ?: fold(target, PlayersReplace.countElements)!!
    return when {
        countOrElement === target -> noThreadElements // very first update -> saved nothing
        countOrElement is Int -> { // slow-path -> update all
            fold(PlayerDialog(this, countOrElement), PlayersReplace.updateElements)
        }
        else -> {
            CapacityMath.checkElement(countOrElement)
            throw NullPointerException()
        }
    }
}

