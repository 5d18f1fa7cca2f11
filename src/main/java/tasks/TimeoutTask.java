package tasks;

import ai.ThreadedAi;

/**
 * Ends a timed search when its time is up, unless the search it was launched for is already over
 * (the AI's generation moved on).
 */
public final class TimeoutTask implements Runnable {
    public final ThreadedAi owner;
    public final int generation;
    public final int kind;

    public TimeoutTask(ThreadedAi owner, int generation, int kind) {
        this.owner = owner;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (owner.generation == generation) owner.ai.halt();
    }
}
