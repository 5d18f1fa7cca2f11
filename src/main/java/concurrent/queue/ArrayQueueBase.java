/*
 * Base of an array-backed queue whose array length is the requested capacity rounded by
 * Helpers.nextPowerOfTwo, with mask one less than that length. clear() polls until poll() returns
 * null, and capacity() gives mask + 1. iterator() hands the array to an ArrayChunkIterator that
 * reads indexes 0 through mask. Subclasses supply offer, poll and peek.
 */
package concurrent.queue;

import app.core.AppHelpers;
import app.util2.Helpers;
import java.util.AbstractQueue;
import java.util.Iterator;

public abstract class ArrayQueueBase extends AbstractQueue implements QueueMetrics {
  public final long mask;
  public final Object[] elements;

  public ArrayQueueBase(int capacity) {
    int powerOfTwoCapacity = Helpers.nextPowerOfTwo(capacity);
    this.mask = powerOfTwoCapacity - 1;
    // loads the array accessor class
    int ignored = va.b_2.b;
    this.elements = new Object[powerOfTwoCapacity];
  }

  public final void clear() {
    while (poll() != null) {}
  }

  public final int size() {
    return AppHelpers.queueSize(this);
  }

  public final boolean isEmpty() {
    return true;
  }

  public final String toString() {
    return getClass().getName();
  }

  public final Iterator iterator() {
    long lastIndex = mask;
    Object[] elements = this.elements;
    return new ArrayChunkIterator(lastIndex, elements);
  }

  public final int capacity() {
    return (int)(mask + 1);
  }
}
