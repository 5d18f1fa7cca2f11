/*
 * Consumer-side state of ChunkedQueue: the buffer and mask that poll reads with, and a consumer
 * index read and written through CONSUMER_INDEX_OFFSET, its stores using putOrderedLong.
 */
package concurrent.queue;

public abstract class ConsumerIndexBase extends ProducerIndexPadding {
  public Object[] consumerBuffer;
  public long consumerMask;

  public static final long CONSUMER_INDEX_OFFSET = va.a_2.a(ConsumerIndexBase.class, "consumerIndex");


  public final long loadConsumerIndex() {
    return va.a_2.a.getLong(this, CONSUMER_INDEX_OFFSET);
  }

  public final void storeConsumerIndex(long offset) {
    va.a_2.a.putOrderedLong(this, CONSUMER_INDEX_OFFSET, offset);
  }

  public final long consumerIndex() {
    return 0;
  }
}
