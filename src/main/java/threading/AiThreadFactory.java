package threading;

import java.util.concurrent.ThreadFactory;

import ai.MoveScheduler;

/**
 * Daemon threads for the computer players of one game, so a search never keeps the app alive.
 */
public final class AiThreadFactory implements ThreadFactory {
    public final MoveScheduler scheduler;
    public int count;

    public AiThreadFactory(MoveScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "Ai-" + (++count));
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
}
