/*
 * Producer-side state of ChunkedQueue: producerBuffer and producerMask, plus a producer limit that
 * casProducerLimit swaps from 0 to a new value and setProducerLimitOrdered writes with
 * putOrderedLong.
 */
package concurrent.queue;

public abstract class ProducerLimitBase extends ConsumerIndexPadding {
  public Object[] producerBuffer;
  public long producerMask;

  public static final long PRODUCER_LIMIT_OFFSET = va.a_2.a(ProducerLimitBase.class, "producerLimit");


  public final boolean casProducerLimit(final long newLimit) {
    return va.a_2.a.compareAndSwapLong(this, PRODUCER_LIMIT_OFFSET, 0, newLimit);
  }

  public final void setProducerLimitOrdered(final long newLimit) {
    va.a_2.a.putOrderedLong(this, PRODUCER_LIMIT_OFFSET, newLimit);
  }
}
