/*
 * Common root joining AbstractQueue with QueueMetrics, adding no members.
 */
package concurrent.queue;

import java.util.AbstractQueue;

public abstract class QueueBase extends AbstractQueue implements QueueMetrics {

}
