package concurrent.queue;

public abstract class ProducerLimitPadded extends PaddedQueueB {

  public static final long PRODUCER_LIMIT_OFFSET = va.a_2.a(ProducerLimitPadded.class, "cachedLimit");

  public volatile long cachedLimit;


  public ProducerLimitPadded(int capacity) {
    super(capacity);
    // cachedLimit starts at the requested capacity. storeProducerLimit writes this field.
    this.cachedLimit = capacity;
  }

  public final void storeProducerLimit(long limit) {
    va.a_2.a.putOrderedLong(this, PRODUCER_LIMIT_OFFSET, limit);
  }
}
