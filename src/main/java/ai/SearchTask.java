/*
 * Runnable for the three stages of a ThreadedAi, chosen by mode: 0 runs a search and discards its
 * result, 1 runs a search and posts it to the libGDX main thread, and any other mode runs there to
 * hand the move to the scheduler.
 */
package ai;

import java.util.concurrent.Future;

import app.game.SyncState;
import com.badlogic.gdx.Gdx;

public final class SearchTask implements Runnable {

    public final int mode;
    public final ThreadedAi owner;

    public SearchTask(ThreadedAi owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        ThreadedAi owner = this.owner;
        SearchAi ai = owner.ai;
        switch (mode) {
            case 0:
                ai.findBestMove();
                owner.searchFuture = null;
                break;
            case 1:
                try {
                    int bestMove = ai.findBestMove();


                    // The finished search clears its future and cancels its scheduled timeout
                    // before storing the move for applyTask.
                    owner.generation++;
                    owner.searchFuture = null;
                    Future<?> timeoutFuture = owner.timeoutFuture;
                    owner.timeoutFuture = null;


                    if (timeoutFuture != null) timeoutFuture.cancel(true);
                    owner.bestMove = bestMove;
                    Gdx.app.postRunnable(owner.applyTask);
                }
                catch (Exception e) {
                    // The exception is logged, then rethrown so the executor records it in the
                    // task's future.
                    e.printStackTrace();
                    throw e;
                }
                break;
            default:

                final MoveScheduler scheduler = owner.scheduler;
                final SyncState game = scheduler.game;

                // the move is only chosen if the game still accepts it
                boolean hasChanged = game.hasChanged(owner.bestMove);
                if (hasChanged) {

                    MoveScheduler.chooseMove(scheduler, owner.bestMove);
                }
        }
    }

}
