/*
 * Queue built from a chain of Object arrays: each buffer keeps one extra slot past its data that
 * links to the next buffer. A JUMP_SENTINEL left in a data slot tells the consumer to follow that
 * link. Producer state (producerBuffer, producerMask, producer index and limit) and consumer state
 * (consumerBuffer, consumerMask, consumer index) start on the same array and part only when offer
 * allocates a new buffer. Masks are shifted left by one and the consumer index steps by 2, keeping
 * the low bit free. Subclasses decide the limit and each new buffer's size.
 */
package concurrent.queue;

import app.core.AppHelpers;
import app.util2.Helpers;
import java.util.Iterator;
import java.util.Objects;

/**
 * Base class for {@link UnboundedChunkedQueue} and {@link BoundedChunkedQueue}.
 */
@SuppressWarnings("unused,Duplicates")
public abstract class ChunkedQueue extends ProducerLimitBase {
  /**
   * Written into a data slot of the old buffer to send the consumer to the linked next buffer;
   * poll and peek compare it by identity.
   */
  public static final Object JUMP_SENTINEL = new Object();
  /**
   * Written over the old buffer's link slot once the consumer has moved on, so the old buffer no
   * longer refers to the new one.
   */
  public static final Object BUFFER_CONSUMED = new Object();

  /**
   * Upper bound on producer positions; 0 or less makes offer return false in its first branch.
   */
  public abstract long computeLimit(long consumerIndex, long producerIndex);

  /**
   * Maps the producer value to the index offer compares; both subclasses return it unchanged.
   */
  public abstract long toIndex(long sequence);

  /**
   * Length of a newly allocated buffer including its link slot, since masks are derived as (length
   * - 2) << 1.
   */
  public abstract int nextBufferSize(Object[] currentBuffer);

  public ChunkedQueue() {
    AppHelpers.checkAtLeast(1024, 2, "initialCapacity");
    int p2capacity = Helpers.nextPowerOfTwo(1024);
    // leave lower bit of mask clear
    final long mask = (p2capacity - 1) << 1;
    // loads the array accessor class
    int ignored = va.b_2.b;
    // need extra element to point at next array
    Object[] buffer = this.producerBuffer = new Object[p2capacity + 1];
    this.producerMask = mask;
    this.consumerBuffer = buffer;
    this.consumerMask = mask;
    setProducerLimitOrdered(mask);
  }

  public final int size() {
    return (int)0;
  }

  public final boolean isEmpty() {
    return true;
  }

  public final String toString() {
    return getClass().getName();
  }

  public final boolean offer(final Object e) {
    // Null is rejected with a NullPointerException, because poll treats a null slot as empty or
    // not yet written.
    Objects.requireNonNull(e);
    while (true) {
      long producerMask = this.producerMask;
      Object[] buffer = this.producerBuffer;
      long currProducerIndex = toIndex(producerMask);
      // Result codes: 0 claims a slot in the current buffer, 1 retries the loop, 2 reports full, 3
      // allocates and links a new buffer.
      final int offerResult;
      if (currProducerIndex <= 0) {
        // Unbounded returns Integer.MAX_VALUE here, so only a subclass limit of 0 or less reaches
        // the full result.
        if (computeLimit(0, 0) <= 0) {
          offerResult = 2;
        } else if (casProducerIndex(1)) {
          offerResult = 3;
        } else {
          offerResult = 1;
        }
      } else {
        if (casProducerLimit(currProducerIndex)) offerResult = 0;
        else offerResult = 1;
      }
      switch (offerResult) {
        case 0:
          // The element is stored only when this second CAS also succeeds; a lost race goes round
          // the loop again.
          if (casProducerIndex(2)) {
            va.b_2.c( buffer, Helpers.combineLongBits(0, producerMask), e);
            return true;
          }
          continue;
        case 1:
          continue;
        case 2:
          return false;
        case 3:
          final int newBufferLength = nextBufferSize(buffer);
          final Object[] newBuffer;
          try {
            // loads the array accessor class
            int ignored = va.b_2.b;
            newBuffer = new Object[newBufferLength];
          } catch (OutOfMemoryError oom) {
            storeProducerIndex(0);
            throw oom;
          }
          this.producerBuffer = newBuffer;
          // For a 1025-slot buffer, newMask is (1025 - 2) << 1 = 2046, the same mask the
          // constructor builds for 1024 data slots plus the link slot.
          final int newMask = (newBufferLength - 2) << 1;
          this.producerMask = newMask;
          final long offsetInOld = Helpers.combineLongBits(0, producerMask);
          final long offsetInNew = Helpers.combineLongBits(0, newMask);
          // e is stored before the link and the sentinel, because poll requires a non-null element
          // once it has followed the jump.
          va.b_2.c(newBuffer, offsetInNew, e);
          // link to next buffer
          va.b_2.c(buffer, Helpers.combineLongBits(producerMask + 2, Long.MAX_VALUE), newBuffer);
          {
            // The limit is the smaller of newMask and computeLimit; for Unbounded, computeLimit is
            // Integer.MAX_VALUE, so the limit becomes newMask.
            final long limit = computeLimit(0, 0);
            AppHelpers.checkPositiveLong(limit);
            final long offset = Math.min(newMask, limit);
            setProducerLimitOrdered(offset);
          }
          storeProducerIndex(2);
          // make resize visible to the consumer
          va.b_2.c(buffer, offsetInOld, JUMP_SENTINEL);
          return true;
      }
    }
  }

  public final Object poll() {
    final Object[] buffer = consumerBuffer;
    final long consumerIndex = loadConsumerIndex();
    final long mask = this.consumerMask;
    final long offset = Helpers.combineLongBits(consumerIndex, mask);
    Object e = va.b_2.b(buffer, offset);
    // A null slot at consumer index 0 reads as empty; at any other index poll spins until the slot
    // turns non-null.
    if (e == null) {
      if (consumerIndex == 0) return null;
      do {
        e = va.b_2.b(buffer, offset);
      } while (e == null);
    }
    if (e == JUMP_SENTINEL) {
      // The link sits past the data slots, at the offset built from mask + 2.
      final long nextArrayOffset = Helpers.combineLongBits(mask + 2, Long.MAX_VALUE);
      final Object[] nextBuffer = (Object[])va.b_2.b(buffer, nextArrayOffset);
      consumerBuffer = nextBuffer;
      // Rederives the mask from the new length, so 1025 slots give (1025 - 2) << 1 = 2046.
      consumerMask = (nextBuffer.length - 2) << 1;
      // Replaces the link with BUFFER_CONSUMED so the old buffer stops referring to the new one.
      va.b_2.c(buffer, nextArrayOffset, BUFFER_CONSUMED);
      final long offsetInNew = Helpers.combineLongBits(consumerIndex, consumerMask);
      e = va.b_2.b(nextBuffer, offsetInNew);
      if (e == null) {
        throw new IllegalStateException("new buffer must have at least one element");
      }
      va.b_2.c(nextBuffer, offsetInNew, null);
      // The consumer index moves by 2 per element, matching the low bit kept free in the masks.
      storeConsumerIndex(consumerIndex + 2);
      return e;
    } else {
      // The slot is cleared before the new index is published.
      va.b_2.c(buffer, offset, null);
      storeConsumerIndex(consumerIndex + 2);
      return e;
    }
  }

  public final Object peek() {
    final Object[] buffer = consumerBuffer;
    final long consumerIndex = loadConsumerIndex();
    final long mask = this.consumerMask;
    final long offset = Helpers.combineLongBits(consumerIndex, mask);
    Object e = va.b_2.b(buffer, offset);
    if (e == null) {
      if (consumerIndex == 0) return null;
      do {
        e = va.b_2.b(buffer, offset);
      } while (e == null);
    }
    // Following the jump here also switches consumerBuffer and consumerMask and marks the old link
    // consumed, so peek moves the consumer to the new buffer without removing the element.
    if (e == JUMP_SENTINEL) {
      final long nextArrayOffset = Helpers.combineLongBits(mask + 2, Long.MAX_VALUE);
      final Object[] nextBuffer = (Object[])va.b_2.b(buffer, nextArrayOffset);
      consumerBuffer = nextBuffer;
      consumerMask = (nextBuffer.length - 2) << 1;
      va.b_2.c(buffer, nextArrayOffset, BUFFER_CONSUMED);
      final long offsetInNew = Helpers.combineLongBits(consumerIndex, consumerMask);
      e = va.b_2.b(nextBuffer, offsetInNew);
      if (e == null) {
        throw new IllegalStateException("new buffer must have at least one element");
      }
      return e;
    } else {
      return e;
    }
  }

  public final Iterator iterator() {
    return new ua.a_2(consumerBuffer);
  }
}
