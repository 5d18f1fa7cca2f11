/*
 * Picks actions for one player of a pile card game through a time-limited, depth-limited search on
 * a private PileLogic copy. syncState copies the live state into the simulation and must run
 * before selectAction. selectAction then deepens the search one level per pass, and the top-level
 * call of each pass stores its choice in bestAction. Only this player's moves are explored: after
 * each action the turn is forced back to this player, so opponent replies are never simulated.
 */
package app.games;

import ai.TimedAi;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.TimeUtils;
import engine.GameLogic;
import engine.Setup;
import engine.StatePool;
import engine.Utils;

public final class PileGameAi extends TimedAi {
    /**
     * Root choice of the deepest pass that finished uncancelled; it starts as a random legal
     * action.
     */
    public int bestAction;
    public final PileLogic logic;
    public final PileLogic simulation;
    public final StatePool pool;
    /**
     * Depth of the pass in progress; search writes bestAction only when its level equals this,
     * which is the root call.
     */
    public int depth;
    public final int maxDepth;

    public PileGameAi(PileLogic logic, int player) {
        super(player, 1000);
        this.logic = logic;
        Setup setup = logic.setup;
        simulation = new PileLogic(((PileGame) setup.definition).createSetup(setup.players.size));
        pool = new StatePool(logic);
        depth = 1;
        maxDepth = 6;
        simulation.initialize();
    }

    @Override
    public final void syncState() {
        Pool<int[]> pool = this.pool;
        int[] state = pool.obtain();
        int[] saved = logic.saveState(state);
        simulation.restoreState(saved, false, true, true);
        pool.free(saved);
    }

    @Override
    public final int selectAction() {
        GameLogic sim = this.simulation;
        // Nonzero only when the simulated turn includes this player's mask bit.
        int turn = sim.turn & playerMask;
        int action = -1;
        if (turn != 0 && logic.canAct()) {
            sim.ensureActions();
            IntArray actions = sim.actions;
            // A single legal action is returned without searching.
            if (actions.size == 1) {
                sim.ensureActions();
                action = actions.first();
            } else {
                sim.ensureActions();
                this.bestAction = actions.random();
                depth = 1;
                long start = TimeUtils.millis();
                // Iterative deepening until the time limit is reached
                while (depth < maxDepth && TimeUtils.timeSinceMillis(start) < timeLimit) {
                    search(depth);
                    depth++;
                }
                action = this.bestAction;
            }
        }
        return action;
    }

    public final int search(int level) {
        if (cancelled) {
            return 0;
        }
        PileLogic sim = this.simulation;
        boolean over = sim.isGameOver();
        int playerMask = this.playerMask;
        if (over) {
            // Terminal scores outweigh any heuristic gain.
            return sim.winner == playerMask ? 32768 : -32768;
        }
        sim.ensureActions();
        IntArray actions = sim.actions;
        // A pass or draw as first action, or exhausted depth, ends the branch with a neutral 0.
        if (actions.first() == sim.passAction) {
            return 0;
        }
        sim.ensureActions();
        if (actions.first() == sim.drawAction) {
            return 0;
        }
        if (level == 0) {
            return 0;
        }
        Pool<int[]> pool = this.pool;
        int[] state = sim.saveState(pool.obtain());
        sim.ensureActions();
        int size = actions.size;
        int best = -2147483647;
        int bestFound = -1;
        for (int k = 0; k < size; k++) {
            sim.ensureActions();
            int action = actions.get(k);
            sim.perform(action);
            PileLogic logic = this.logic;
            int gain;
            if (logic.codec.isMove(action)) {
                // A move onto a scoring stack scores (suit + rank) * 16 plus a random 0 to 16; for
                // example, suit 2 and rank 5 give 112 to 128. It earns a further 4096 onto stack
                // player + 10 and 64 onto stack players.size + 10. Other moves cost 128, and
                // non-moves score 0.
                if (PileLogic.isScoringStack(logic.codec.target(action))) {
                    int rank = logic.codec.card(action).value & 0xf;
                    int base = (Utils.suitOf(logic.codec.card(action).value) + rank) * 16;
                    gain = MathUtils.random(16) + base;
                    int target = logic.codec.target(action);
                    if (target == player + 10) {
                        gain += 4096;
                    }
                    if (target == logic.setup.players.size + 10) {
                        gain += 64;
                    }
                } else {
                    gain = -128;
                }
            } else {
                gain = 0;
            }
            int score;
            // If it is still this player's turn, the deeper result plus 1024 rewards keeping the
            // turn. Otherwise the turn is handed back with its actions recomputed, and the deeper
            // result is halved.
            if (sim.turn == playerMask) {
                score = search(level - 1) + 1024;
            } else {
                sim.turn = playerMask;
                sim.invalidateActions(false);
                sim.ensureActions();
                score = search(level - 1) / 2;
            }
            int total = score + gain;
            if (total > best) {
                bestFound = action;
                best = total;
            }
            // Each candidate is undone so the next one starts from the same saved state.
            sim.restoreState(state, false, true, true);
            if (cancelled) {
                break;
            }
        }
        pool.free(state);
        // Only the root call of an uncancelled pass publishes its choice.
        if (level == depth && !cancelled) {
            this.bestAction = bestFound;
        }
        return best;
    }
}
