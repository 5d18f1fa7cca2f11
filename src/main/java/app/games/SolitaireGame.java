/*
 * Runs a card game in which seat i has a stock pile SECOND_CARDS[i] (slots 5–8) and a play pile
 * FIRST_CARDS[i] (slots 1–4), with slot 0 as the deck. phase.values[0] is the card count that
 * every play pile must reach before the face-up cards are compared, and activeMask holds the seats
 * that may act. The constructor deals until a simulated playout ends. refresh offers forced moves,
 * a winner's collection, face-down flips or returns, in that priority. applyMove updates the
 * scores, detects the winner, advances phase and narrows activeMask, then notifies listeners.
 */
package app.games;

import com.badlogic.gdx.utils.IntArray;
import app.game.CompositeAction;
import app.game.GameSetup;
import app.game.PackedSlotMap;
import app.game.ObservedIntArray;
import app.game.PawnGroup;
import app.game.Pile;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import app.game.CellUtil;
import app.game.ChainNode;
import util.Random2;

public final class SolitaireGame extends PawnGroup {
    public static final int[] FIRST_CARDS = {1, 2, 3, 4};
    public static final int[] SECOND_CARDS = {5, 6, 7, 8};
    /** The board's names: a seat's column is its card stock (SECOND_CARDS), its row the cards it plays (FIRST_CARDS). */
    public static final int[] columnIndexes = SECOND_CARDS, rowIndexes = FIRST_CARDS;
    public final IntArray shuffleOrder = new IntArray();
    /** The cards (= firstLayer) and the move layout (= slotBinder), as this game names them. */
    public final PackedSlotMap table = firstLayer;
    public final ResultNotifier moveRegistry = slotBinder;
    /** Card moves (= slotView): a pile's bottom card with the cards on it onto another pile. */
    public final Pile cardMoves = slotView;

    public final ObservedIntArray phase = getModule(ObservedIntArray.class);
    public final Pile sequenceRule = new Pile(moveRegistry, table, 2);
    public final CompositeAction moveQueue = new CompositeAction(moveRegistry, 1);

    public SolitaireGame(GameSetup setup) {
        super(setup, 10, 32, new ObservedIntArray(1), new SlotGroup(setup.players.size,
                Random2.create()));

        final int playerCount = setup.players.size;
        // The "n.cards" option sets how many ranks are dealt. The first rank is 0, then 12, 11 and
        // so on; for example, n = 3 gives ranks 0, 12 and 11. Each seat gets one card per rank, in
        // suit j & 3.
        for (int i = 0, n = setup.options.getInt(0, "n.cards"); i < n; i++) {
            int rank = i == 0 ? 0 : 13 - 1 - (i - 1);
            for (int j = 0; j < playerCount; j++) {
                ChainNode tile = new ChainNode(CellUtil.make((j & 3), rank));
                table.add(tile, 0);
                table.setValue(tile, 0);
            }
        }

        // redeal until a simulated playout finishes, giving up after 20 deals
        int[] state = null;
        int bestWorstClear = 0;
        // Each pass gathers the cards back into slot 0, shuffles and deals, then plays up to 100
        // moves per seat, always taking the first move offered.
        for (;;) {
            for (int i = 0; i < playerCount; i++) {
                table.moveFirst(FIRST_CARDS[i], 0);
                table.moveFirst(SECOND_CARDS[i], 0);
            }

            table.shuffleSlot(0);
            table.resetSlot(0);

            // Cards go round-robin starting at seat 0. For example, 7 cards over 3 seats give the
            // stocks 3, 2 and 2 cards.
            int sheet = 0;
            while (!table.isEmpty(0)) {
                table.move(table.slots[0], SECOND_CARDS[sheet]);
                sheet++;
                if (sheet >= playerCount) {
                    sheet = 0;
                }
            }

            phase.setIfChanged(0, 1);
            activeMask = (1 << playerCount) - 1;
            // The snapshot is taken after phase and activeMask are set, so a restore returns to a
            // dealt, playable start.
            state = snapshot(state);
            int playouts = 100;
            for (int i = 0; i < playerCount * playouts; i++) {
                if (isGameOver()) break;
                generateMoves();
                applyMove(changed.first());
            }

            // bestWorstClear counts the deals tried. A finished playout sets it to 40, so the loop
            // ends after this deal.
            bestWorstClear++;
            if (isGameOver()) {
                bestWorstClear = 40;
            }

            // Every deal is rolled back to its snapshot, whether or not it finished. The game
            // therefore starts from the deal, not from where the playout stopped. After 20
            // unfinished deals, the 20th deal is kept.
            restore(state, false, true, true);
            if (bestWorstClear >= 20) break;
        }
    }

    @Override
    public ReadOnlyPawnView getView() {
        // The second game is built from the same setup, so its constructor runs the whole
        // deal-and-playout loop again.
        return new ReadOnlyPawnView(this, new SolitaireGame(setup));
    }

    @Override
    public void applyMove(int move) {
        super.applyMove(move);

        final int playerCount = setup.players.size;

        // A seat's score is the number of cards in its stock.
        for (int i = 0; i < playerCount; i++)
            scores().setValue(i, table.count(SECOND_CARDS[i]),false);

        // A winner can be declared only when all four play piles are empty.
        boolean simpleUsefulFirstCards = true;
        for (int i = 0; i < FIRST_CARDS.length && simpleUsefulFirstCards; i++)
            simpleUsefulFirstCards &= table.isEmpty(FIRST_CARDS[i]);

        int pendingPlayers = 0;
        int pendingPlayer = -1;
        for (int i = 0; simpleUsefulFirstCards && i < SECOND_CARDS.length; i++) {
            if (table.isEmpty(SECOND_CARDS[i]))
                pendingPlayers++;
            else
                pendingPlayer = i;
        }

        // Exactly three empty stocks decide the game. For example, if only seat 2 still holds
        // cards, endGame receives 0b100.
        if (simpleUsefulFirstCards && pendingPlayers == 3) {
            endGame(1 << pendingPlayer);
            return;
        }

        if (cardMoves.accepts(move)) {
            // Phase advances after a card move only when every active seat with stock has reached
            // the phase count and the phase is even.
            if (allPilesMatchPhase() && (phase.values[0] & 1 << 0) == 0)
                phase.add(0, 1);
        } else if (moveQueue.accepts(move)) {
            IntArray moves = moveQueue.childrenOf(move);
            // A first child with value 1 marks the face-down flips offered by refresh. After the
            // flips, the highest face-up rank is found again among the piles at the phase count.
            // If it is still tied, phase advances and only the tied seats stay active.
            if (sequenceRule.accepts(moves.first())
                    && sequenceRule
                            .extract(moves.first(), 1) == 1) {

                int mask = phase.values[0];
                int basicPlayers = 0;
                int bestTargetRank = -1;
                for (int i = 0; i < playerCount; i++) {
                    if (table.count(FIRST_CARDS[i]) != mask)
                        continue;
                    if (!CellUtil.isFaceUp(table.slots[FIRST_CARDS[i]]))
                        continue;

                    int rank = CellUtil.rank(table.slots[FIRST_CARDS[i]], 0);
                    if (rank == bestTargetRank)
                        basicPlayers |= 1 << i;
                    else if (rank > bestTargetRank) {
                        bestTargetRank = rank;
                        basicPlayers = 1 << i;
                    }
                }

                if (Integer.bitCount(basicPlayers) > 1) {
                    phase.add(0, 1);
                    activeMask = basicPlayers;
                }
            } else if (sequenceRule.accepts(moves.first())
                    && sequenceRule
                            .extract(moves.first(), 1) == 0) {
                // A first child with value 0 marks the return or collection sequence. It restarts
                // the cycle at phase 1 with all seats active.
                phase.setIfChanged(0, 1);
                activeMask = (1 << playerCount) - 1;
            }
        }

        int playableMask = activeMask;
        // The 0xF0 bits leave bits 4–7 of activeMask unfiltered, so only the seat bits 0–3 are
        // filtered. Seats whose stock is empty drop out.
        int usefulPlayers = 0xF0;
        for (int i = 0; i < playerCount; i++) {
            if (!table.isEmpty(SECOND_CARDS[i]))
                usefulPlayers |= 1 << i;
        }
        activeMask = playableMask & usefulPlayers;

        // If filtering by stock leaves no seat, the seats that still hold cards in their play pile
        // are kept instead.
        if (activeMask == 0) {
            usefulPlayers = 0xF0;
            for (int i = 0; i < playerCount; i++) {
                if (!table.isEmpty(FIRST_CARDS[i]))
                    usefulPlayers |= 1 << i;
            }
            activeMask = playableMask & usefulPlayers;
        }

        updateTurn();
    }

    @Override
    public Pile createView() {
        return new Pile(slotBinder, firstLayer, 1, 0);
    }

    /**
     * Returns true when every active seat that still has stock holds exactly phase cards in its
     * play pile. Inactive seats and seats out of stock are skipped, so the result is also true
     * when no seat qualifies.
     */
    public boolean allPilesMatchPhase() {
        int playableMask = activeMask;
        int mask = phase.values[0];
        boolean challenge = true;
        for (int i = 0; challenge && i < setup.players.size; i++)
            if ((1 << i & playableMask) != 0 && !table.isEmpty(SECOND_CARDS[i])) {
                challenge &= table.count(FIRST_CARDS[i]) == mask;
            }
        return challenge;
    }

    @Override
    public void refresh() {
        CompositeAction moves = this.moveQueue;
        moves.reset();

        int playableMask = activeMask;
        int mask = phase.values[0];

        final int playerCount = setup.players.size;
        for (int i = 0; i < playerCount; i++) {
            // An active seat with stock whose play pile is not yet at the phase count is forced to
            // move its stock's slot card onto its play pile. While any forced move exists, nothing
            // else is offered.
            if ((1 << i & playableMask) != 0 && !table.isEmpty(SECOND_CARDS[i])
                    && table.count(FIRST_CARDS[i]) != mask) {
                forceMove(table.slots[SECOND_CARDS[i]], FIRST_CARDS[i]);
            }
        }

        if (hasForcedMoves())
            return;

        int basicPlayers = 0;
        int bestTargetRank = -1;
        // Among the play piles at the phase count whose slot card is face up, this keeps the seats
        // showing the highest rank. For example, ranks 9, 5 and 9 at seats 0, 1 and 2 give 0b101,
        // which is a tie.
        for (int i = 0; i < playerCount; i++) {
            if (table.count(FIRST_CARDS[i]) != mask) {
                continue;
            }
            if (!CellUtil.isFaceUp(table.slots[FIRST_CARDS[i]])) {
                continue;
            }
            int rank = CellUtil.rank(table.slots[FIRST_CARDS[i]], 0);
            if (rank == bestTargetRank) {
                basicPlayers |= 1 << i;
            } else if (rank > bestTargetRank) {
                bestTargetRank = rank;
                basicPlayers = 1 << i;
            }
        }

        // A single winner collects every play pile. The piles are visited in shuffled order; each
        // face-up card is marked with value 0, then the pile moves onto the winner's stock.
        if (basicPlayers != 0 && Integer.bitCount(basicPlayers) == 1) {
            int player = Integer.numberOfTrailingZeros(basicPlayers);
            int index = moves.allocate();
            IntArray action = moves.childrenOf(index);

            IntArray shuffleOrder = this.shuffleOrder;
            shuffleOrder.clear();
            for (int i = 0; i < playerCount; i++) {
                shuffleOrder.add(i);
            }
            shuffleOrder.shuffle();

            for (int i = 0; i < playerCount; i++) {
                int sheet = shuffleOrder.get(i);
                ChainNode tile = table.bottom(FIRST_CARDS[sheet]);
                if (tile == null)
                    continue;
                while (tile != null) {
                    if (CellUtil.isFaceUp(tile)) {
                        action.add(sequenceRule.withValue(tile.index, 0));
                    }
                    tile = tile.next;
                }
                action.add(cardMoves.withValues4(table.bottom(FIRST_CARDS[sheet]).index,
                        SECOND_CARDS[player],1,1));
            }
            offerComposite(index);
            return;
        }

        // Without a single winner, each pile at the phase count whose slot card is face down is
        // offered a flip, marked with value 1.
        int index = moves.allocate();
        IntArray action = moves.childrenOf(index);
        for (int i = 0; i < playerCount; i++) {
            if (table.count(FIRST_CARDS[i]) != mask)
                continue;
            if (!CellUtil.isFaceDown(table.slots[FIRST_CARDS[i]]))
                continue;

            action.add(sequenceRule.withValue(table.slots[FIRST_CARDS[i]].index,1));
        }
        if (action.size > 0) {
            offerComposite(index);
            return;
        }

        // With nothing to flip, the same action collects, for each seat, a value-0 mark on every
        // card of its play pile and a move of that pile back onto the seat's own stock.
        for (int i = 0; i < playerCount; i++) {
            ChainNode tile = table.bottom(FIRST_CARDS[i]);
            if (tile == null)
                continue;
            while (tile != null) {
                action.add(sequenceRule.withValue(tile.index, 0));
                tile = tile.next;
            }
            action.add(cardMoves.withValues4(table.bottom(FIRST_CARDS[i]).index, SECOND_CARDS[i],1,1));
        }

        offerComposite(index);
    }

    /** Same as save. */
    public int[] snapshot(int[] state) {
        return save(state);
    }

    /** Same as load. */
    public void restore(int[] state, boolean lazy, boolean publish, boolean event) {
        load(state, lazy, publish, event);
    }

    /** Same as hasStage: a winner is known. */
    public boolean isGameOver() {
        return hasStage();
    }

    /** Same as updateMoves. */
    public void generateMoves() {
        updateMoves();
    }

    /** The players' card counts. */
    public SlotGroup scores() {
        return getValueModule();
    }

    /** A move some players must make before anything else is offered. */
    public void forceMove(ChainNode card, int slot) {
        addPawn(card, slot);
    }

    /** True once refresh offered forced moves. */
    public boolean hasForcedMoves() {
        return hasChanges();
    }

    /** Offers a move sequence of moveQueue. */
    public void offerComposite(int index) {
        addChanged(index);
    }

    /** The players to play changed: listeners hear of it. */
    public void updateTurn() {
        notifyListeners();
    }
}
