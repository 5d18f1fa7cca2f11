/*
 * Chooses moves for one Crapette player by trying candidate actions on a private CrapetteLogic
 * copy and rolling them back. chooseAction copies the live state into the simulation. It then
 * either continues a previously planned action chain or picks a fresh action through pickAction,
 * which tries actions in list order and skips those that lead to a state already in history. The
 * chosen actions go into plannedActions, with the state expected after each in plannedStates.
 * onActionChanged, called by the live logic, compares each new live state with those expected
 * states to keep, advance or drop the plan; every array in history and plannedStates comes from
 * pool and goes back to it when dropped.
 */
package app.games;

import ai.BasicAi;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pool;
import engine.ActionChains;
import engine.Card;
import engine.GameListener;
import engine.GameLogic;
import engine.MoveCodec;
import engine.StatePool;
import engine.Table;
import engine.Utils;
import util.Logger;

public final class CrapetteAi extends BasicAi implements GameListener {
    /**
     * Set while chooseAction computes a fresh decision; onActionChanged throws if it runs while
     * this is set.
     */
    public boolean thinking;
    /**
     * Saved states of the current run of own turns, plus states pushed for a while during
     * lookahead; pickAction avoids any action whose result equals one of them.
     */
    public final Array<int[]> history = new Array<>();
    // -2 means no action has been computed for the current state
    public int cachedAction = -2;
    /**
     * State expected after each entry of plannedActions, in the same order, so onActionChanged can
     * tell how far the live game has followed the plan.
     */
    public final Array<int[]> plannedStates = new Array<>();
    public final IntArray plannedActions = new IntArray();
    public final CrapetteLogic logic;
    /**
     * Built from the same setup; every trial move is performed here and undone with restoreState.
     */
    public final CrapetteLogic simulation;
    public final StatePool pool;

    public CrapetteAi(CrapetteLogic logic, int player) {
        super(player);
        this.logic = logic;
        simulation = new CrapetteLogic(logic.setup, false, false);
        // Registering makes onActionChanged run on live state changes; dispose unregisters.
        logic.addListener(this);
        pool = new StatePool(logic);
    }

    @Override
    public final void onActionChanged() {
        if (thinking) {
            throw new IllegalStateException("onActionChanged received while thinking: this Ai is not multithreaded");
        }
        // Any live change invalidates the cached answer, so the next chooseAction recomputes or
        // advances the plan.
        cachedAction = -2;
        Pool<int[]> pool = this.pool;
        int[] state = pool.obtain();
        GameLogic logic = this.logic;
        int[] current = logic.saveState(state);
        Array<int[]> plannedStates = this.plannedStates;
        int size = plannedStates.size;
        Array<int[]> history = this.history;
        IntArray plannedActions = this.plannedActions;
        // The live state equals the last planned state, so the whole chain was played: the state
        // joins history and the plan is emptied.
        if (size > 0 && logic.stateEquals(current, plannedStates.peek())) {
            history.add(current);
            pool.freeAll(plannedStates);
            plannedStates.clear();
            plannedActions.clear();
        } else if (plannedStates.size > 1 && logic.stateEquals(current, plannedStates.first())) {
            history.add(current);
            pool.free(plannedStates.removeIndex(0));
        } else {
            plannedActions.clear();
            pool.freeAll(history);
            history.clear();
            pool.freeAll(plannedStates);
            plannedStates.clear();
            pool.free(current);
        }
    }

    @Override
    public final void dispose() {
        logic.removeListener(this);
    }

    @Override
    public final int chooseAction(int hint) {
        GameLogic logic = this.logic;
        // turn counts players from one, so turn - 1 is compared with the zero-based player index.
        int current = logic.turn - 1;
        IntArray plannedActions = this.plannedActions;
        Array<int[]> plannedStates = this.plannedStates;
        Pool<int[]> pool = this.pool;
        int player = this.player;
        if (current == player && !logic.isGameOver()) {
            int cached = this.cachedAction;
            // Repeated calls for an unchanged state return the same answer without searching.
            if (cached != -2) {
                return cached;
            }
            thinking = true;
            int[] state = logic.saveState(pool.obtain());
            CrapetteLogic sim = simulation;
            // The simulation starts as an exact copy of the live state; each path below restores
            // it before returning.
            sim.restoreState(state, false, true, true);
            Array<int[]> history = this.history;
            // A newest history entry equal to this state is replaced by the fresh copy; otherwise
            // the history no longer leads here and is cleared.
            if (history.size != 0 && logic.stateEquals(state, history.peek())) {
                pool.free(history.pop());
            } else {
                pool.freeAll(history);
                history.clear();
            }
            history.add(state);
            if (plannedStates.size != 0) {
                pool.freeAll(plannedStates);
                plannedStates.clear();
            }
            // Follow the remaining part of the previously planned chain while it stays legal
            if (plannedActions.size > 1 && sim.isLegal(plannedActions.get(1))) {
                plannedActions.removeIndex(0);
                this.cachedAction = plannedActions.first();
                for (int j = 0; j < plannedActions.size; j++) {
                    sim.perform(plannedActions.get(j));
                    plannedStates.add(sim.saveState(pool.obtain()));
                }
                sim.restoreState(state, false, true, true);
                thinking = false;
                return this.cachedAction;
            }
            plannedActions.clear();
            // Count of real history entries; states pushed beyond it during the rollout are popped
            // afterwards, and the revisit check below only scans these.
            int size = history.size;
            int[] center = CrapetteLogic.CENTER_STACKS;
            int stack = center[0];
            int last = center[7];
            int emptyCount = 0;
            Table table;
            // Counts empty stacks from center[0] up to and including center[7].
            while (true) {
                table = sim.table;
                if (stack > last) {
                    break;
                }
                if (table.isEmpty(stack)) {
                    emptyCount++;
                }
                stack++;
            }
            // With no empty center stack, a short greedy rollout decides between continuing to
            // play and taking an available turn-ending action.
            if (emptyCount <= 0) {
                sim.ensureActions();
                IntArray actions = sim.actions;
                int count = actions.size;
                int index = 0;
                search: while (true) {
                    if (index < count) {
                        int action = actions.get(index);
                        if (!sim.isTurnEnd(action)) {
                            index++;
                            continue;
                        }
                        if (action != -1) {
                            // Sampled before the rollout, which stops once remaining(player) moves
                            // 128 or more away from this value.
                            int startRemaining = sim.remaining(player);
                            sim.ensureActions();
                            int count2 = actions.size;
                            int k = 0;
                            int turnEnd;
                            // Finds the first turn-ending action in the list, or -1 if there is
                            // none.
                            while (true) {
                                if (k >= count2) {
                                    turnEnd = -1;
                                    break;
                                }
                                turnEnd = actions.get(k);
                                if (sim.isTurnEnd(turnEnd)) {
                                    break;
                                }
                                k++;
                            }
                            int remaining = startRemaining;
                            int steps = 0;
                            int lastAction = -1;
                            int[] stepState = state;
                            // pickAction performs its pick on the simulation, and each resulting
                            // state is pushed onto history so later picks avoid it. The first pick
                            // is kept as the candidate answer.
                            while (!sim.isGameOver() && Math.abs(remaining - startRemaining) < 128) {
                                // If the rollout ends the turn by itself or reaches 15 steps
                                // without a large change in remaining, the turn-ending action is
                                // chosen instead.
                                if (sim.isTurnEnd(lastAction) || steps == 15) {
                                    this.cachedAction = turnEnd;
                                    break search;
                                }
                                lastAction = pickAction(stepState);
                                stepState = sim.saveState(pool.obtain());
                                history.add(stepState);
                                if (steps == 0) {
                                    this.cachedAction = lastAction;
                                }
                                remaining = sim.remaining(player);
                                steps++;
                            }
                            // The rollout stopped after at least two steps, on a large change in
                            // remaining or game over, and its last action was a move. The card on
                            // that move's target is then tried as a direct move from the original
                            // state. It is chosen if legal, still within 128 of the final
                            // remaining value, and not leading back to a state in the real
                            // history.
                            if (steps > 1 && sim.codec.isMove(lastAction)) {
                                int target = sim.codec.target(lastAction);
                                Card top = table.tops[target];
                                sim.restoreState(state, false, true, true);
                                sim.refresh();
                                MoveCodec codec = sim.codec;
                                int move = codec.encode(top, codec.target(lastAction), false);
                                if (sim.isLegal(move)) {
                                    sim.perform(move);
                                    if (Math.abs(sim.remaining(player) - remaining) < 128) {
                                        int[] moved = sim.saveState(pool.obtain());
                                        int m = 0;
                                        boolean unseen;
                                        // unseen stays true only if none of the first size history
                                        // entries equals moved.
                                        for (unseen = true; unseen && m < size; unseen = !logic.stateEquals(moved, history.get(m)), m++) {}
                                        pool.free(moved);
                                        if (unseen) {
                                            this.cachedAction = move;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                    // Reached when no turn-ending action exists or it is -1; falls back to a
                    // single greedy pick.
                    this.cachedAction = pickAction(state);
                    break;
                }
            } else {
                this.cachedAction = pickAction(state);
            }
            // Pops the rollout states so history again holds only real positions.
            while (history.size > size) {
                pool.free(history.pop());
            }
            sim.restoreState(state, false, true, true);
            ActionChains chains = sim.chains;
            // An action that starts a chain is expanded into the whole chain and its first action
            // returned; otherwise the plan is that single action. In both cases plannedStates gets
            // the state after each planned action.
            if (chains.contains(this.cachedAction)) {
                sim.refresh();
                plannedActions.addAll(chains.get(this.cachedAction));
                for (int j = 0; j < plannedActions.size; j++) {
                    sim.perform(plannedActions.get(j));
                    plannedStates.add(sim.saveState(pool.obtain()));
                }
                this.cachedAction = plannedActions.first();
            } else {
                sim.perform(this.cachedAction);
                plannedStates.add(sim.saveState(pool.obtain()));
            }
            thinking = false;
            return this.cachedAction;
        }
        // Not this player's turn, or the game is over: all planning state is released and -1 means
        // no action.
        plannedActions.clear();
        Array<int[]> history = this.history;
        pool.freeAll(history);
        history.clear();
        pool.freeAll(plannedStates);
        plannedStates.clear();
        return -1;
    }

    /**
     * Precondition: the simulation equals state. On return the simulation holds the state after
     * the returned action, and chooseAction's rollout relies on this. An action that ends the game
     * or passes the turn is returned at once. Otherwise the first action whose result is not in
     * history wins, with an extra lookahead check for moves that uncover a card.
     */
    public final int pickAction(int[] state) {
        int checked = 0;
        int index = 0;
        CrapetteLogic sim;
        IntArray actions;
        while (true) {
            sim = simulation;
            sim.ensureActions();
            actions = sim.actions;
            if (index >= actions.size) {
                break;
            }
            sim.ensureActions();
            int action = actions.get(index);
            boolean isMove = sim.codec.isMove(action);
            int[] playerStacks = CrapetteLogic.PLAYER_STACKS;
            Table table = sim.table;
            int player = this.player;
            Card top;
            Card next;
            // Only a move from this player's own stack onto an empty center stack, with a visible
            // card under the moved one, gets the lookahead check; top and next record the moved
            // card and the card it uncovers.
            if (isMove && sim.codec.source(action) == playerStacks[player]) {
                int target = sim.codec.target(action);
                int stack = playerStacks[player];
                top = table.tops[stack];
                Card below = top.next;
                if (below != null && Utils.isVisible(below)) {
                    int[] center = CrapetteLogic.CENTER_STACKS;
                    if (center[0] <= target && target <= center[7] && table.isEmpty(target)) {
                        next = top.next;
                    } else {
                        top = null;
                        next = null;
                    }
                } else {
                    top = null;
                    next = null;
                }
            } else {
                top = null;
                next = null;
            }
            sim.perform(action);
            // Ending the game or handing over the turn is accepted without the repetition check.
            if (sim.isGameOver() || sim.turn - 1 != player) {
                return action;
            }
            Pool<int[]> pool = this.pool;
            int[] after = sim.saveState(pool.obtain());
            Array<int[]> history = this.history;
            int size = history.size;
            boolean unseen;
            int[] seen;
            // unseen turns false as soon as a history entry equals the new state.
            for (unseen = true; unseen && checked < size; unseen = !this.logic.stateEquals(after, seen), checked++) {
                seen = history.get(checked);
            }
            if (unseen && next != null) {
                int mark = history.size;
                // Plays up to 16 greedy follow-up actions (k from 0 to 15) while the turn stays
                // with this player, pushing each state so nested picks avoid repeats.
                for (int k = 0; !sim.isGameOver() && sim.turn - 1 == player && k <= 15; k++) {
                    int[] step = sim.saveState(pool.obtain());
                    history.add(step);
                    pickAction(step);
                }
                // The move is rejected if, after the follow-up, the game goes on, top.previous is
                // null and the uncovered card still sits on the player's own stack.
                if (!sim.isGameOver() && top.previous == null && table.stackOf(next.id) == playerStacks[player]) {
                    unseen = false;
                } else {
                    unseen = true;
                }
                // Lookahead states are popped and the simulation is set back to just after the
                // candidate action.
                while (history.size > mark) {
                    pool.free(history.pop());
                }
                sim.restoreState(after, false, true, true);
            }
            pool.free(after);
            if (unseen) {
                return action;
            }
            // Rejected: the action is undone and the next one is tried with a fresh history scan.
            sim.restoreState(state, false, true, true);
            index++;
            checked = 0;
        }
        // Reached only when every action was rejected; the random action is performed so the
        // simulation still ends just after the returned action.
        Logger.instance.info("CrapetteAi", "No valid action found : playing a random one");
        sim.ensureActions();
        int random = actions.random();
        sim.perform(random);
        return random;
    }

    @Override
    public final void onReset() {}
}
