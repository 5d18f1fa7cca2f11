package concurrent.queue;

/**
 * Index and capacity accessors of a queue.
 */
@SuppressWarnings("unused")
public interface QueueMetrics {
  /**
   * @return queue producerIndex
   **/
  long producerIndex();

  /**
   * @return queue consumerIndex
   **/
  long consumerIndex();

  /**
   * @return queue capacity
   */
  int capacity();
}
