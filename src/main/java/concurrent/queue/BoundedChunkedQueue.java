/*
 * ChunkedQueue of fixed buffer size: nextBufferSize returns the current length, and computeLimit
 * is the consumer index plus indexMask. The constructor requires maxCapacity of at least 4 and
 * passes the rounded sizes to checkCapacity. indexMask is twice the rounded capacity, and
 * capacity() halves it back.
 */
package concurrent.queue;

import app.core.AppHelpers;
import app.util2.Helpers;

public final class BoundedChunkedQueue extends ChunkedQueue {
  public final long indexMask;

  public BoundedChunkedQueue(final int maxCapacity) {
    AppHelpers.checkAtLeast(maxCapacity, 4, "maxCapacity");
    AppHelpers.checkCapacity(Helpers.nextPowerOfTwo(1024), Helpers.nextPowerOfTwo(maxCapacity));
    indexMask = (long)Helpers.nextPowerOfTwo(maxCapacity) << 1;
  }

  public final int capacity() {
    return (int)(indexMask >> 1);
  }

  public final long computeLimit(final long consumerIndex, final long producerIndex) {
    return consumerIndex + indexMask;
  }

  public final long toIndex(final long index) {
    return index;
  }

  public final int nextBufferSize(final Object[] currentBuffer) {
    return currentBuffer.length;
  }
}
