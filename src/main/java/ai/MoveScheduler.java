/*
 * Builds one AiController per seat and drives them from the game's lifecycle callbacks. Each stop
 * or start halts every controller; then, when the game has no stage, active seats get a time
 * budget or, failing that, an untimed start. Controllers report back through chooseMove, which
 * keeps only the first move of a cycle in chosenMove: -2 means nothing chosen yet, -1 means the
 * game has a stage and no AI runs.
 */
package ai;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.reflect.ClassReflection;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import app.game.GameSetup;
import app.game.Lifecycle;
import app.game.PlayerProfile;
import app.game.SyncState;
import com.badlogic.gdx.Gdx;
import threading.AiThreadFactory;

public final class MoveScheduler implements Disposable, Lifecycle {

    public final ScheduledExecutorService executor;
    public final SyncState game;
    public final int aiCount;
    public final Array<AiController> ais = new Array<>();

    public final NullAi nullAi = new NullAi();
    public int chosenMove;


    public MoveScheduler(SyncState state) {
        game = state;
        // Threads are min(cores, seats - 1), at least 1, then doubled: 8 cores and 3 seats give 4
        // threads, and 1 seat gives 2.
        int threads = Math.min(Runtime.getRuntime().availableProcessors(), state.spec.seats.size - 1);
        threads = Math.max(1, threads) * 2;
        executor = Executors.newScheduledThreadPool(threads, new AiThreadFactory(this));

        GameSetup spec = this.game.spec;

        for (int i = 0; i < spec.seats.size; i++) {
            ais.add(nullAi);
            PlayerProfile seat = spec.getSeat(i);
            ais.get(i).dispose();
            ais.set(i, nullAi);
            stop();

            if (seat.isAi()) {

                int aiId = 0;
                Array<PlayerProfile> players = game.spec.mode.players;
                for (int j = 0; j < players.size; j++) {
                    // aiId is the last profile index whose linked id matches the seat's, or 0
                    // when none does.
                    if (players.get(j).getLinkedOrId() == seat.getLinkedOrId()) {
                        aiId = j;
                    }
                }

                // The object's class picks the wrapper: a SearchAi runs on the executor through
                // ThreadedAi, a Computation runs inline through ImmediateAi, and anything else
                // throws.
                Object ai = spec.mode.createAiAction(aiId, game, i);

                if (ClassReflection.isInstance(SearchAi.class, ai)) {
                    ais.set(i, new ThreadedAi(this, (SearchAi) ai));
                } else if (ClassReflection.isInstance(Computation.class, ai)) {
                    ais.set(i, new ImmediateAi(this, (Computation) ai));
                } else {
                    throw new GdxRuntimeException("Invalid Ai class type");
                }
            } else {
                ais.set(i, nullAi);
            }
            stop();
        }

        this.game.addListener(this);

        aiCount = spec.seats.size;
        stop();
    }


    /**
     * Accepts a move only while chosenMove is still -2, then requests a render so the frame picks
     * it up; a second move in the same cycle is logged and dropped, keeping the first.
     */
    public static void chooseMove(MoveScheduler scheduler, int move) {
        if (scheduler.chosenMove == -2) {
            scheduler.chosenMove = move;
            Gdx.graphics.requestRendering();
        } else {
            Gdx.app.error("AiScheduler", "Two moves were selected concurrently in the same frame: " +
                    scheduler.chosenMove + " / " + move);
        }
    }

    @Override
    public void dispose() {
        game.removeListener(this);
        executor.shutdown();
        for (int i = 0; i < aiCount; i++) {
            ais.get(i).dispose();
        }
    }

    @SuppressWarnings({"ControlFlowStatementWithoutBraces", "UnusedAssignment"})
    @Override
    public void stop() {
        // Every search is halted before a new cycle starts, so no stale search can report into it.
        for (int i = 0; i < aiCount; i++) {
            ais.get(i).stopSearch();
        }

        if (!game.hasStage()) {
            chosenMove = -2;
            // Bit i of the active mask stands for seat i, matched by shifting maskTmp once per
            // seat.
            int activeMask = game.getActiveMask();

            int maskTmp = 0x1;
            int countImmediate = 0;
            int countNormal = 0;

            for (int i = 0; i < aiCount; i++) {
                if ((activeMask & maskTmp) != 0) {

                    // Type 1 is an ImmediateAi, type 2 a ThreadedAi; NullAi seats (type 0) are not
                    // counted.
                    if (ais.get(i).getType()==1) countImmediate++;
                    else if (ais.get(i).getType()==2) countNormal++;
                }
                maskTmp <<= 1;
            }


            //try to attribute a time budget
            if (countImmediate>0 || countNormal>0) {

                int totalBudget = 5000000;
                // The budget is split among immediate AIs only: 2 of them get 2500000 each, and
                // with none the full 5000000 goes to each launched seat.
                int propBudget = totalBudget/Math.max(1,countImmediate);

                boolean noneLaunched = true;
                maskTmp = 0x1;
                for (int i = 0; i < aiCount; i++) {
                    // An immediate AI can choose synchronously inside searchWithTime, so the loop
                    // stops once chosenMove leaves -2.
                    if (chosenMove!=-2) break;

                    if ((activeMask & maskTmp) != 0) {
                        AiController ai = ais.get(i);
                        ai.searchWithTime(propBudget);
                        noneLaunched = false;
                    }

                    maskTmp <<= 1;
                }

                // Once any seat was launched with a budget, the untimed start below is skipped.
                if (noneLaunched == false) {
                    return;
                }
            }

            //otherwise start every active AI without a time budget
            maskTmp = 0x1;
            // Reached only when no active seat was launched above; each active seat gets
            // startSearch.
            for (int i = 0; i < aiCount; i++) {
                if ((activeMask & maskTmp) != 0) {
                    ais.get(i).startSearch();
                }
                maskTmp <<= 1;
            }
        } else {
            // While the game has a stage, -1 keeps chooseMove from taking any move, since it only
            // accepts while the value is -2.
            chosenMove = -1;
        }
    }

    @Override
    public void start() {
        stop();
    }
}
