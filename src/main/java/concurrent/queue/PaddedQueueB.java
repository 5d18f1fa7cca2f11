/*
 * Passes the capacity through to ProducerIndexArrayBase, adding no members.
 */
package concurrent.queue;

public abstract class PaddedQueueB extends ProducerIndexArrayBase {

  public PaddedQueueB(int capacity) {
    super(capacity);
  }
}
