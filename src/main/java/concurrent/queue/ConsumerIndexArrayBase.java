/*
 * Holds the volatile consumerIndex for the array queue. loadConsumerIndex reads it and
 * storeConsumerIndex writes it with putOrderedLong, both at the offset looked up once into
 * CONSUMER_INDEX_OFFSET; consumerIndex() reads the field directly.
 */
package concurrent.queue;

public abstract class ConsumerIndexArrayBase extends PaddedQueueA {

  public static final long CONSUMER_INDEX_OFFSET = va.a_2.a(ConsumerIndexArrayBase.class, "consumerIndex");
  public volatile long consumerIndex;

  public ConsumerIndexArrayBase(int capacity) {
    super(capacity);
  }

  public final long loadConsumerIndex() {
    return va.a_2.a.getLong(this, CONSUMER_INDEX_OFFSET);
  }

  public final void storeConsumerIndex(long index) {
    va.a_2.a.putOrderedLong(this, CONSUMER_INDEX_OFFSET, index);
  }

  public final long consumerIndex() {
    return consumerIndex;
  }
}
