package channel;

/**
 * A task bound to a handler context.
 */
public abstract class PendingTask implements Runnable {

	/** The context of the task. */
	public final HandlerContext context;

	public GameRegistry next;

	/**
	 * Initialize the task.
	 *
	 * @param context The task's context.
	 */
	public PendingTask(final HandlerContext context) {
		// Stored as given, with no null check.
		this.context = context;
	}

}
