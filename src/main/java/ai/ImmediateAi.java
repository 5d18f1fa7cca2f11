/*
 * Runs a Computation on the calling thread and hands any move it returns to the move scheduler;
 * nothing runs between calls.
 */
package ai;

import com.badlogic.gdx.Gdx;

public final class ImmediateAi implements AiController, Runnable {

    public final MoveScheduler scheduler;
    public final Computation source;
    public int budget;
    public ImmediateAi(MoveScheduler scheduler, Computation source) {
        this.scheduler = scheduler;
        this.source = source;
    }

    @Override
    public void dispose() {
        source.dispose();

    }

    @Override
    public void startSearch() {
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void searchWithTime(int time) {
        budget = time;
        run();
    }


    @Override
    public void stopSearch() {

    }

    @Override
    public void run() {
        // A result of -2 reposts this runnable to the next frame with the same budget, -1 means no
        // move, and any other value is chosen.
        int bestMove = source.compute(budget);
        if (bestMove==-2) {
            Gdx.app.postRunnable(this);
        } else {
            if (bestMove!=-1) MoveScheduler.chooseMove(scheduler, bestMove);
        }
    }
}
