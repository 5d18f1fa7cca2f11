/*
 * Runs a SearchAi on the scheduler's executor. startSearch submits an untimed prepare task;
 * searchWithTime submits the search task and schedules a TimeoutTask after ai.timeLimit ms. Both
 * first call cancelPending, which also serves stopSearch: it bumps generation, cancels the
 * timeout, then aborts and waits for any running search, so the AI's state is idle before reset
 * reloads it.
 */
package ai;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import tasks.TimeoutTask;

public final class ThreadedAi implements AiController {
    /**
     * Bumped on every cancellation and every completed timed search; searchWithTime hands the
     * current value to its TimeoutTask.
     */
    public int generation;

    public final MoveScheduler scheduler;

    public final SearchTask prepareTask;
    public final SearchTask searchTask;
    public final SearchTask applyTask;
    public final SearchAi ai;
    public Future<?> searchFuture;
    public int bestMove;
    public ScheduledFuture<?> timeoutFuture;

    public ThreadedAi(final MoveScheduler scheduler, SearchAi ai) {
        this.scheduler = scheduler;
        prepareTask = new SearchTask(this, 0);
        searchTask = new SearchTask(this, 1);
        applyTask = new SearchTask(this, 2);
        this.ai = ai;
    }

    @Override
    public void stopSearch() {
        cancelPending();
    }


    public void cancelPending() {
        generation++;
        ScheduledFuture<?> localTimeoutFuture = timeoutFuture;
        timeoutFuture = null;
        if (localTimeoutFuture != null) {
            localTimeoutFuture.cancel(true);
        }

        Future<?> localSearchFuture = searchFuture;
        searchFuture = null;

        if (localSearchFuture != null && !localSearchFuture.isDone()) {
            ai.abort();
            try {
                // Blocking until the worker returns keeps a following reset from overwriting state
                // the search still reads.
                localSearchFuture.get();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    @Override
    public void dispose() {
        ai.abort();
    }


    @Override
    public void startSearch() {

        cancelPending();
        ai.reset();
        // Cleared after cancelPending, which may have set it through abort.
        ai.aborted = false;


        searchFuture = scheduler.executor.submit(prepareTask);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void searchWithTime(final int allowedTime) {
        cancelPending();
        ai.reset();
        ai.aborted = false;

        // Read after cancelPending, so the timeout carries the generation of this search.
        final int localGeneration = generation;

        searchFuture = scheduler.executor.submit(searchTask);

        ScheduledExecutorService executor = scheduler.executor;
        TimeoutTask timeoutTask = new TimeoutTask(this, localGeneration, 4);
        timeoutFuture = executor.schedule(timeoutTask, ai.timeLimit, TimeUnit.MILLISECONDS);
    }
}
