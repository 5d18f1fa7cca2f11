package app.games;

import com.badlogic.gdx.utils.IntArray;
import engine.ActionChains;
import engine.Card;
import engine.Counter;
import engine.LogicCopy;
import engine.PlayerCounter;
import engine.Setup;
import engine.StackLogic;
import engine.Table;
import util.Ranges;

/**
 * Awale on 12 pits (0 to 11), with stack 12 as the store for player 1 and stack 13 as the store
 * for player 2. Each of the 48 cards is one seed.
 */
public final class AwaleLogic extends StackLogic {
    public final int[] counts;
    public final ActionChains sowings;

    public AwaleLogic(Setup setup) {
        super(setup, 14, 48, new Counter[]{new PlayerCounter(2, Ranges.of(0, 48))});
        int i = 0;
        counts = new int[12];
        sowings = new ActionChains(actionTypes, 6);
        for (; i < 48; i++) {
            // i / 4 puts four seeds in each of the pits 0 to 11.
            table.add(new Card(i), i / 4);
        }
    }

    @Override
    public final LogicCopy duplicate() {
        Setup setup = this.setup;
        AwaleLogic copy = new AwaleLogic(setup);
        return new LogicCopy(this, copy);
    }

    @Override
    public final void perform(int action) {
        super.perform(action);
        PlayerCounter counter = counter();
        Table table = this.table;
        counter.set(0, table.count(12), false);
        counter().set(1, table.count(13), false);
        commitTurn();
        invalidateActions(false);
        ensureActions();
        // Play continues while moves exist and both stores hold fewer than 25, a majority of 48.
        // Equal stores end with finish(0).
        if (!actions.isEmpty() && counter().get(0) < 25 && counter().get(1) < 25) {
            nextPlayer();
        } else if (counter().get(0) > counter().get(1)) {
            finish(1);
        } else if (counter().get(0) < counter().get(1)) {
            finish(2);
        } else {
            finish(0);
        }
    }

    @Override
    public final void generateActions() {
        if (isGameOver()) {
            return;
        }
        ActionChains sowings = this.sowings;
        sowings.clear();
        int first;
        // Player 1 sows from pits 0 to 5, player 2 from pits 6 to 11.
        if (turn == 1) {
            first = 0;
        } else {
            first = 6;
        }
        int opponentFirst = 6 - first;
        int opponentLast = 11 - first;
        Table table = this.table;
        boolean opponentEmpty;
        if (opponentFirst <= opponentLast) {
            int pit = opponentFirst;
            opponentEmpty = true;
            while (true) {
                opponentEmpty &= table.isEmpty(pit);
                if (pit == opponentLast) {
                    break;
                }
                pit++;
            }
        } else {
            opponentEmpty = true;
        }
        int last = first + 5;
        IntArray actions = this.actions;
        int feeding;
        if (first <= last) {
            int pit = first;
            feeding = 0;
            while (true) {
                if (!table.isEmpty(pit)) {
                    int chain = sowings.create();
                    IntArray steps = sowings.get(chain);
                    int k = 0;
                    int[] counts;
                    while (true) {
                        // Counts are re-read from the table for each pit, so candidate moves never
                        // affect each other.
                        counts = this.counts;
                        if (k >= 12) {
                            break;
                        }
                        counts[k] = table.count(k);
                        k++;
                    }
                    int seeds = counts[pit];
                    int position = pit;
                    // Sow the seeds counter-clockwise, skipping the starting pit
                    for (int s = 0; s < seeds; s++) {
                        position++;
                        position %= 12;
                        if (position < 0) {
                            position += 12;
                        }
                        if (position == pit) {
                            position++;
                            position %= 12;
                            if (position < 0) {
                                position += 12;
                            }
                        }
                        steps.add(codec.encodeMove(table.cardAt(pit, 0), position, false));
                        counts[position]++;
                    }
                    counts[pit] -= seeds;
                    int sown = steps.size;
                    // Capture backwards on the opponent's side while pits hold 2 or 3 seeds
                    while (true) {
                        int player = turn;
                        // Captures happen only on the opponent's side: pits 6 to 11 for player 1,
                        // pits 0 to 5 for player 2.
                        if ((player != 2 || position < 0 || position >= 6) && (player != 1 || 6 > position || position >= 12)) {
                            break;
                        }
                        int captured = counts[position];
                        if (2 > captured || captured >= 4) {
                            break;
                        }
                        steps.add(codec.encodeTransfer(table.cardAt(position, 0), turn == 1 ? 12 : 13));
                        counts[position] = 0;
                        position--;
                        position %= 12;
                        if (position < 0) {
                            position += 12;
                        }
                    }
                    check: {
                        if (opponentFirst <= opponentLast) {
                            int p = opponentFirst;
                            int starved = 1;
                            while (true) {
                                // starved stays 1 only if every opponent pit is empty after this
                                // move.
                                starved &= counts[p] == 0 ? 1 : 0;
                                if (p == opponentLast) {
                                    break;
                                }
                                p++;
                            }
                            // A move that leaves the opponent seeds is inserted at the front and
                            // counted.
                            if (starved == 0) {
                                feeding++;
                                ensureActions();
                                actions.insert(0, chain);
                                break check;
                            }
                        }
                        // If the opponent was already empty, the mover collects its own remaining
                        // seeds. A move that would empty the opponent loses its captures and keeps
                        // only the sowing.
                        if (opponentEmpty) {
                            if (first <= last) {
                                int p = first;
                                while (true) {
                                    if (counts[p] > 0) {
                                        steps.add(codec.encodeTransfer(table.cardAt(p, 0), turn == 1 ? 12 : 13));
                                    }
                                    if (p == last) {
                                        break;
                                    }
                                    p++;
                                }
                            }
                        } else {
                            steps.truncate(sown);
                        }
                        ensureActions();
                        actions.add(chain);
                    }
                }
                if (pit == last) {
                    break;
                }
                pit++;
            }
        } else {
            feeding = 0;
        }
        // Moves that leave the opponent with seeds come first; keep only those when any exist
        if (feeding > 0) {
            ensureActions();
            actions.truncate(feeding);
        }
    }
}
