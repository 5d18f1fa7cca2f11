/*
 * Passes the capacity through to ProducerLimitPadded, adding no members.
 */
package concurrent.queue;

public abstract class PaddedQueueA extends ProducerLimitPadded {

  public PaddedQueueA(int capacity) {
    super(capacity);
  }
}
