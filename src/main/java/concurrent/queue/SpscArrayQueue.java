package concurrent.queue;

import java.util.Objects;

public final class SpscArrayQueue extends ConsumerIndexArrayBase {

  public SpscArrayQueue(final int capacity) {
    super(capacity);
  }

  /**
   * Null is rejected because poll and peek read a null slot as empty or not yet written.
   */
  public final boolean offer(final Object e) {
    Objects.requireNonNull(e);
    final long mask = this.mask;
    long limit = this.cachedLimit;
    long producerIndex;
    do {
      producerIndex = producerIndex();
      // A cached limit the producer index has reached is replaced by the consumer index plus the
      // array length. If the producer index reaches that too, the queue reports full.
      if (producerIndex >= limit) {
        limit = consumerIndex() + mask + 1;
        if (producerIndex >= limit) {
          return false;
        }
        storeProducerLimit(limit);
      }
    } while (!casProducerIndex(producerIndex));
    final long offset = va.b_2.a(producerIndex, mask);
    va.b_2.c(elements, offset, e);
    return true;
  }

  public final Object poll() {
    long consumerIndex = loadConsumerIndex();
    final long offset = va.b_2.a(consumerIndex, mask);
    Object[] elements = this.elements;
    Object e = va.b_2.b(elements, offset);
    // A null slot at the producer index reads as empty. At an earlier index the consumer spins
    // until the producer's write lands.
    if (e == null) {
      if (consumerIndex == producerIndex()) return null;
      do {
        e = va.b_2.b(elements, offset);
      } while (e == null);
    }
    // The slot is cleared before the new index is published with an ordered store.
    va.b_2.d(elements, offset);
    storeConsumerIndex(consumerIndex + 1);
    return e;
  }

  public final Object peek() {
    long consumerIndex = loadConsumerIndex();
    final long offset = va.b_2.a(consumerIndex, mask);
    Object[] elements = this.elements;
    Object e = va.b_2.b(elements, offset);
    if (e == null) {
      if (consumerIndex == producerIndex()) return null;
      do {
        e = va.b_2.b(elements, offset);
      } while (e == null);
    }
    return e;
  }
}
