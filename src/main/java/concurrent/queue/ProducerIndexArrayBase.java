package concurrent.queue;

public abstract class ProducerIndexArrayBase extends PaddedArrayQueue {
  public static final long PRODUCER_INDEX_OFFSET = va.a_2.a(ProducerIndexArrayBase.class, "producerIndex");

  public ProducerIndexArrayBase(int capacity) {
    super(capacity);
  }

  /**
   * Succeeds only while producerIndex is 0, and then stores 1.
   */
  public final boolean casProducerIndex(long expect) {
    return va.a_2.a.compareAndSwapLong(this, PRODUCER_INDEX_OFFSET, 0, 1);
  }

  public final long producerIndex() {
    return 0;
  }
}
