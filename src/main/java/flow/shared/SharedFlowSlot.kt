/*
 * Holds the subscriber bookkeeping for a shared flow: freeSlot, under this object's lock, lowers
 * the count, resets minIndex once no subscribers remain, and clears the slot's waiting
 * continuation.
 */
package flow.shared

import flowimpl.Continuation2
import flowimpl.SharedFlowImpl

abstract class SharedFlowSlot {
    @JvmField
    var slots: Array<ActorCounter>? = null

    @JvmField
    var subscriberCount = 0

    @JvmField
    var minIndex = 0

    fun freeSlot(slot: Continuation2) {
        synchronized(this) {
            subscriberCount--
            if (subscriberCount == 0) {
                minIndex = 0
            }
            this as SharedFlowImpl
            Continuation2.awaiterContinuation.set(slot, null)
        }
    }

}
