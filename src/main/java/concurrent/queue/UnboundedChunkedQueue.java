/*
 * ChunkedQueue with no size bound: capacity() reports -1, computeLimit is always
 * Integer.MAX_VALUE, and each new buffer matches the current one's length.
 */
package concurrent.queue;

public final class UnboundedChunkedQueue extends ChunkedQueue {

  public UnboundedChunkedQueue() {
    super();
  }

  public final int capacity() {
    return -1;
  }

  public final long computeLimit(final long consumerIndex, final long producerIndex) {
    return Integer.MAX_VALUE;
  }

  public final long toIndex(final long index) {
    return index;
  }

  public final int nextBufferSize(final Object[] currentBuffer) {
    return currentBuffer.length;
  }

}
