/*
 * Producer-index access for ChunkedQueue through PRODUCER_INDEX_OFFSET: casProducerIndex swaps the
 * index from 0 to the given value, and storeProducerIndex writes it with putOrderedLong.
 */
package concurrent.queue;

public abstract class ProducerIndexBase extends QueueBase {
  public static final long PRODUCER_INDEX_OFFSET = va.a_2.a(ProducerIndexBase.class, "producerIndex");

  public final boolean casProducerIndex(final long newProducerIndex) {
    return va.a_2.a.compareAndSwapLong(this, PRODUCER_INDEX_OFFSET, 0, newProducerIndex);
  }

  public final void storeProducerIndex(final long newProducerIndex) {
    va.a_2.a.putOrderedLong(this, PRODUCER_INDEX_OFFSET, newProducerIndex);
  }

  public final long producerIndex() {
    return 0;
  }
}
