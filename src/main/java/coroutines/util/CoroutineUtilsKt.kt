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
 * Sentinel markers, compared by identity only.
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
 * Returns the first segment at or after id that is not removed, appending new segments where the
 * chain ends, or closed if the chain was closed on the way.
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
            var casDone = false
            do {
                if (GoalPanel.nextUpdater.compareAndSet(current, null, nextSegment)) {
                    casDone = true
                    break
                }
            } while (GoalPanel.nextUpdater.get(current) == null)
            // Another thread linked a segment first, so the next pointer of the same current is
            // read again.
            if (!casDone) continue
            // Now that current has a successor, a removed current can be unlinked.
            if (current.isRemoved()) current.remove()
        }
        current = nextSegment
    }
    return current
}

/**
 * Big-endian. The first byte needs no mask because shl 24 drops its sign bits; bytes 01 02 03 04
 * give 0x01020304.
 */
fun readInt(offset: Int, d: ByteArray) = d[offset].toInt() shl 24 or
        (d[offset + 1].toInt() and 0xFF shl 16) or
        (d[offset + 2].toInt() and 0xFF shl 8) or
        (d[offset + 3].toInt() and 0xFF)

fun readLong(offset: Int, d: ByteArray) = (d[offset].toLong() and 0xFF shl 56) or
        (d[offset + 1].toLong() and 0xFF shl 48) or
        (d[offset + 2].toLong() and 0xFF shl 40) or
        (d[offset + 3].toLong() and 0xFF shl 32) or
        (d[offset + 4].toLong() and 0xFF shl 24) or
        (d[offset + 5].toLong() and 0xFF shl 16) or
        (d[offset + 6].toLong() and 0xFF shl 8) or
        (d[offset + 7].toLong() and 0xFF)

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
    val failure = Outcome.failureOf(value)
    // A failure becomes FailedState; onCancellation is attached only to a successful value.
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
        // When the loop's use count is 1 shl 32 or more, the resume is queued on the loop rather
        // than run inline.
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
            // Paired with the decrement in finally, so the count drops even if the resume throws.
            eventLoop.incrementUseCount(true)
            try {
                // check for cancellation
                val job = context.get(JobKeys.job) as JobHandle?
                if (job != null && !job.isActive()) {
                    val cause = (job as JobBase).getCancellationException()
                    // A cancelled job resumes with its cancellation failure instead of the value.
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
                        // Restored only when no undispatched tracking exists or it asks for the
                        // context to be cleared.
                        if (undispatchedResult == null || undispatchedResult.clearThreadContext()) {
                            // restore ThreadContext
                            restoreThreadContext(context, threadContext)
                        }
                    }
                }
                // Drains tasks queued during the resume before the use count is released.
                while (eventLoop.processNext()) { /* loop while there is anything to do */ }
            } catch (e: Throwable) {
                // Anything thrown by the inline resume or the drain goes here instead of to the
                // caller.
                handleFatalException(e, null)
            } finally {
                eventLoop.decrementUseCount(true)
            }
        }
    }
}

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
 * Reads 12 bytes: x, y and z as big-endian float bits at offset, offset + 4 and offset + 8.
 */
fun copyFromFloatArray(offset: Int, vector: Vector3, d: ByteArray) {
    vector.x = Float.fromBits(readInt(offset, d))
    vector.y = Float.fromBits(readInt(offset + 4, d))
    vector.z = Float.fromBits(readInt(offset + 8, d))
}

/**
 * Side of the single active hand seat times 90; with no hands, a single bit set in stage is used.
 * Several bits give 0. If handIndexList is 0b100 and sideOf(2) is 1, the result is 90f.
 */
fun SyncState.rotationDegrees(): Float {
    val mHandIndex = handIndexList.countTrailingZeroBits()
    val hands = handIndexList
    return (if (hands == 0) {
        if (stage != 0 && stage.countOneBits() == 1 && spec.getSeat(stage.countTrailingZeroBits()).isActive()) spec.sideOf(stage.countTrailingZeroBits()) else 0
    } else {
        if (handIndexList.countOneBits() == 1 && spec.getSeat(mHandIndex).isActive()) {
            spec.sideOf(mHandIndex)
        } else 0
    }) * 90f
}

/**
 * Matches by identity, not equals; returns -1 when absent.
 */
fun indexOf(element: Any?, array: Array<out Any?>): Int {
    for (index in array.indices) {
        if (array[index] === element) {
            return index
        }
    }
    return -1
}

/**
 * Big-endian mirror of readInt, using the same four bytes at offset.
 */
fun writeInt(d: ByteArray, value: Int, offset: Int) {
    d[offset] = (value ushr 24).toByte()
    d[offset + 1] = (value ushr 16).toByte()
    d[offset + 2] = (value ushr 8).toByte()
    d[offset + 3] = value.toByte()
}

fun writeLong(d: ByteArray, value: Long, offset: Int) {
    d[offset] = (value ushr 56).toByte()
    d[offset + 1] = (value ushr 48).toByte()
    d[offset + 2] = (value ushr 40).toByte()
    d[offset + 3] = (value ushr 32).toByte()
    d[offset + 4] = (value ushr 24).toByte()
    d[offset + 5] = (value ushr 16).toByte()
    d[offset + 6] = (value ushr 8).toByte()
    d[offset + 7] = value.toByte()
}

fun TaskContext.updateThreadContext(oldState: Any?): Any? {
    // A fold result identical to this boxed 0 means nothing was counted, so restore later returns
    // early.
    val target: Any = 0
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

fun writeVector3(offset: Int, position: Vector3, d: ByteArray) {
    writeInt(d, position.x.toBits(), offset)
    writeInt(d, position.y.toBits(), offset + 4)
    writeInt(d, position.z.toBits(), offset + 8)
}
