/*
 * Adds the volatile producerIndex to the array queue hierarchy. Producers claim a position with a
 * compare-and-swap on the field located through PRODUCER_INDEX_OFFSET, and producerIndex() reads
 * it directly.
 */
package concurrent.queue;

public abstract class ProducerIndexArrayBase extends PaddedArrayQueue {
  public static final long PRODUCER_INDEX_OFFSET = va.a_2.a(ProducerIndexArrayBase.class, "producerIndex");
  public volatile long producerIndex;

  public ProducerIndexArrayBase(int capacity) {
    super(capacity);
  }

  /**
   * Succeeds only while producerIndex is expect, and then stores expect + 1.
   */
  public final boolean casProducerIndex(long expect) {
    return va.a_2.a.compareAndSwapLong(this, PRODUCER_INDEX_OFFSET, expect, expect + 1);
  }

  public final long producerIndex() {
    return producerIndex;
  }
}
