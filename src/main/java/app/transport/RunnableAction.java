package app.transport;

/**
 * An {@link ActionBase} that runs the wrapped {@link Runnable}.
 */
public final class RunnableAction extends ActionBase {
    public final Runnable runnable;

    /**
     * A null runnable is accepted here and fails only when execute runs.
     */
    public RunnableAction(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void execute() {
        runnable.run();
    }
}
