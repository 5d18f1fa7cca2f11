/*
 * Passes the capacity straight to ArrayQueueBase and adds nothing else.
 */
package concurrent.queue;

public abstract class PaddedArrayQueue extends ArrayQueueBase {
  public PaddedArrayQueue(int capacity) {
    super(capacity);
  }
}
