/*
 * Holds a multi-player pawn-pile game in 23 slots and lists the legal moves of the seat at the
 * lowest set bit of activeMask. The constructor deals a shuffled stock from slot 22 into the
 * fourth group and the seats' first slots. refresh rebuilds the move list, applyMove plays a pawn
 * move or the targetMask action, and updateScores keeps scoreTable matching the piles. evaluateFor
 * turns a finished stage or those scores into an advantage number for one seat.
 */
package app.games;

import app.game.CellUtil;
import app.game.ChainNode;
import app.game.FieldSlot;
import app.game.GameSetup;
import app.game.PawnGroup;
import app.game.Pile;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import app.game.SyncModule;

/**
 Logique d’un jeu de piles de pions à plusieurs joueurs.
 */
public final class KingPileLogic extends PawnGroup {

    /**
     * Slots 0–5 and 6–11 are each seat's first and second slot, indexed by seat number; 12–16 and
     * 17–21 are shared groups; slot 22, in none of these arrays, is the stock used for dealing and
     * regrouping.
     */
    public static final int[] firstSlots = {0, 1, 2, 3, 4, 5}, secondSlots =
            {6, 7, 8, 9, 10, 11}, thirdSlots = {12, 13, 14, 15, 16}, fourthSlots =
                    {17, 18, 19, 20, 21};

    public static boolean inThirdGroup(int i) {
        return thirdSlots[0] <= i && i <= thirdSlots[4];
    }

    public static boolean inFourthGroup(int i) {
        return fourthSlots[0] <= i && i <= fourthSlots[4];
    }

    /** Action spéciale : les pions du deuxième emplacement du joueur reviennent dans le premier. */
    public final int targetMask;
    /** The move codec (= slotView), as the AI reads it. */
    public final Pile board;

    public final SlotGroup scoreTable;

    /**
     * Throws ClassCastException unless the setup's mode is a CrapetteNordiqueGame, whose
     * leaderboard the one-entry-per-seat score module receives.
     */
    public KingPileLogic(GameSetup s) {
        super(s, 23, 78, new SyncModule[] {
                new SlotGroup(s.seats.size, ((CrapetteNordiqueGame) s.mode).leaderboard)});

        slotView = new Pile(slotBinder, firstLayer, 7, 0);
        board = slotView;
        scoreTable = getModule(SlotGroup.class);

        // An empty field value serves as the special action's move code; applyMove and
        // isSelectable compare moves to it by equality.
        targetMask = new FieldSlot(slotBinder).newEmpty();
        CellUtil.fill(3, firstLayer, 0, 22);
        firstLayer.shuffleSlot(22);

        for (int i = 0; i < 5; ++i) {
            firstLayer.setValue(firstLayer.slots[22], 1);
            firstLayer.move(firstLayer.slots[22], fourthSlots[i]);
        }

        // Deals the rest of slot 22 round-robin until it is empty; with 3 seats, first slots 0, 1,
        // 2 receive pawns in turn and slots 3 to 5 stay empty.
        for (int i = 0; !firstLayer.isSlotEmpty(22);) {
            firstLayer.move(firstLayer.slots[22], firstSlots[i]);
            i = (i + 1) % s.seats.size;
        }

        final int activePlayer = Integer.numberOfTrailingZeros(activeMask);
        firstLayer.setValue(
                firstLayer.slots[firstSlots[activePlayer]], 1);
        updateScores();
    }

    @Override
    public final ReadOnlyPawnView getView() {
        return new ReadOnlyPawnView(this, new KingPileLogic(spec));
    }

    @Override
    public final void applyMove(int move) {
        super.applyMove(move);
        final int activePlayer = Integer.numberOfTrailingZeros(activeMask);

        // action spéciale du joueur
        if (move == targetMask) {
            // regroupe les pions du deuxième emplacement dans l’emplacement 22
            firstLayer.relocate(firstLayer.getLast(
                    secondSlots[activePlayer]), 22, null);
            firstLayer.shuffleSlot(22);

            // remet à 0 tous les pions sauf le premier
            ChainNode head = firstLayer.slots[22].prev;
            // Follows prev links starting below slot 22's head, so every regrouped pawn except the
            // head gets value 0.
            for (; head != null; head = head.prev)
                firstLayer.setValue(head, 0);

            // renvoie les pions dans le premier emplacement du joueur
            firstLayer.relocate(firstLayer.getLast(22),
                    firstSlots[activePlayer], null);

        } else { // déplacement de pion
            updateScores();

            // A seat whose first and second slots are both empty wins: its score is forced to 30,
            // the stage is committed with activeMask, and the method returns without
            // notifyListeners.
            if (firstLayer.isSlotEmpty(firstSlots[activePlayer])
                    && firstLayer.isSlotEmpty(secondSlots[activePlayer])) {
                scoreTable.setValue(activePlayer, 30, true);
                commit(activeMask);
                return;

            } else {
                if (slotView.getTarget(move) == secondSlots[activePlayer]) {
                    // pion posé sur son propre deuxième emplacement : fin du tour
                    advance();
                }
                // Read after the possible advance, so it is the new seat when the turn ended and
                // the same seat otherwise.
                final int nextPlayer = Integer.numberOfTrailingZeros(activeMask);
                if (!firstLayer.isSlotEmpty(firstSlots[nextPlayer]))
                    firstLayer.setValue(
                            firstLayer.slots[firstSlots[nextPlayer]], 1);
            }
        }

        notifyListeners();
    }

    /**
     Retourne un score d’avantage pour le joueur d’identifiant <code>player</code>.
     */
    public final int evaluateFor(int player) {
        // A finished stage scores 0 when no bit is set, else +5000 or -5000 as its lowest set bit
        // is or is not the player.
        if (hasStage()) {
            int u = stage;
            if (u == 0) return 0;
            int pos = Integer.numberOfTrailingZeros(u);
            return pos == player ? 5000 : -5000;
        }

        // Own score minus every other seat's; scores 10, 12 and 8 give player 0 a value of -10,
        // then +2 or -2 for two empty fourth-group slots as player 0 is active or not.
        int val = 0;
        for (int i = 0; i < spec.seats.size; i++) {
            val = i == player ? val + scoreTable.getValue(i) : val - scoreTable.getValue(i);
        }

        return player == Integer.numberOfTrailingZeros(activeMask) ? val + countFilledSlots()
                : val - countFilledSlots();
    }

    /** Compte les emplacements vides du quatrième groupe. */
    public final int countFilledSlots() {
        // Counts empty slots among 17 to 21, so the result is 0 to 5.
        int cnt = 0;
        for (int ii = fourthSlots[0], l = fourthSlots[4]; ii <= l; ++ii)
            if (firstLayer.isSlotEmpty(ii))
                cnt++;
        return cnt;
    }

    public final boolean isSelectable(int index) {
        // With && binding tighter than ||, a seat must be active, and the index is either an
        // active slotView move onto that seat's second slot or targetMask.
        return activeMask != 0 && (slotView.isActive(index)
                && slotView.getTarget(
                        index) == secondSlots[Integer.numberOfTrailingZeros(activeMask)]
                || index == targetMask);
    }

    @Override
    public final void refresh() {
        final int activePlayer = Integer.numberOfTrailingZeros(activeMask);

        // déplacements vers le troisième groupe
        for (int index = 0, oppositePlayer, emitterFrom; index < 22; ++index) {
            // First pass, onto the third group: sources are all first slots, the active seat's
            // second slot and the fourth group, with empty or hidden piles skipped.
            if (inThirdGroup(index))
                continue;

            oppositePlayer = secondSlots[0];
            if (oppositePlayer <= index && index <= secondSlots[5]
                    && index - oppositePlayer != activePlayer)
                continue;

            ChainNode head = firstLayer.slots[index];
            if (head == null || CellUtil.isHidden(head))
                continue;

            emitterFrom = head.value;
            // A pawn whose low seven bits are 0 needs an empty target; any other pawn needs a
            // target whose top value is exactly one less than its whole value.
            int cost = emitterFrom & 0x7F;
            // Tries all five third-group slots starting at the pawn's color and wrapping; color 3
            // checks 15, 16, 12, 13, 14.
            for (int i = 0, dest; i < 5; ++i) {
                int slot = CellUtil.colorOf(head);
                dest = thirdSlots[(slot + i) % 5];

                // case inoccupée : seulement pour une valeur nulle
                if (cost == 0 && firstLayer.isSlotEmpty(dest))
                    addPawn(head, dest);
                // case occupée par la valeur précédente
                if (cost > 0 && !firstLayer.isSlotEmpty(dest)
                        && firstLayer.slots[dest].value == emitterFrom - 1)
                    addPawn(head, dest);
            }

        }

        // Any third-group move ends refresh here, so no other kind of move is offered alongside
        // it.
        if (hasChanges())
            return;

        for (int index = 0, oppositePlayer; index < 22; ++index) {
            if (inThirdGroup(index))
                continue;

            oppositePlayer = secondSlots[0];
            if (oppositePlayer <= index && index <= secondSlots[5]
                    && index - oppositePlayer != activePlayer)
                continue;

            ChainNode head = firstLayer.slots[index];
            if (head == null || CellUtil.isHidden(head))
                continue;

            // déplacements vers le quatrième groupe
            AIR: while (head != null && CellUtil.isMovable(head)) {
                // An occupied fourth-group target needs a value one higher and the pairing white
                // onto orange, orange onto white, or color 4 onto color 4; an empty slot accepts
                // any pawn.
                int emitterFrom = head.value, emitterValue = emitterFrom & 0x7F;
                boolean whiteEmitter = CellUtil.isWhite(head), orangeEmitter = CellUtil.isOrange(head),
                        greenEmitter = CellUtil.colorOf(head) == 4;
                for (int ii = fourthSlots[0], l = fourthSlots[4]; ii <= l; ++ii) {
                    ChainNode f = firstLayer.slots[ii];
                    if (f != null
                            && ((f.value & 0x7F) != emitterValue + 1
                                    || !(CellUtil.isOrange(f) && whiteEmitter
                                            || CellUtil.isWhite(f) && orangeEmitter
                                            || CellUtil.colorOf(f) == 4 && greenEmitter)))
                        continue;

                    // The fourth field is 31 minus the target's element index plus one, then plus
                    // 0x20 unless the pawn has no prev node and sits in the fourth group; a
                    // first-slot pawn onto an empty slot gives 0x20 + 31 - 0 = 63.
                    int tgtValue = f == null ? 0 : (f.index & firstLayer.elementMask) + 1;
                    int validAction = (head.prev == null && inFourthGroup(index)) ? 0 : 0x20;
                    addChanged(slotView.withValues4(head.index, ii, 1,
                            validAction + 31 - tgtValue));
                }

                // seuls les pions du quatrième groupe passent au pion suivant
                head = head.prev;

                // Only fourth-group sources go on down their pile via prev, offering each movable
                // pawn; other slots offer just their top pawn.
                if (inFourthGroup(index))
                    continue;
                break AIR;
            }

            // dépôt sur le deuxième emplacement d’un adversaire :
            // valeur voisine (±1) et même couleur
            head = firstLayer.slots[index];
            // Depositing needs a low-seven-bit value one above or below and the same color; only
            // the first matching opponent in seat order gets a move, flagged 0x40.
            final int opposingValue = head.value & 0x7F,
                    object = CellUtil.colorOf(head);
            for (int ii = 0, l = spec.seats.size; ii < l; ++ii) {
                if (ii == activePlayer)
                    continue;
                ChainNode f = firstLayer.slots[secondSlots[ii]];

                if (f == null)
                    continue;
                if (!((f.value & 0x7F) == opposingValue + 1
                        || (f.value & 0x7F) == opposingValue - 1))
                    continue;
                if (CellUtil.colorOf(f) != object)
                    continue;

                addChanged(slotView.withValues4(head.index, secondSlots[ii],
                        0, 0x40));
                break;
            }
        }

        // The first-to-second move and the special action, offered only when the first slot is
        // empty and the second is not, are added after the sort, so it does not reorder them.
        flush();
        changed.sort();

        // pion du premier emplacement vers le deuxième
        if (!firstLayer.isSlotEmpty(firstSlots[activePlayer]))
            addPawn(firstLayer.slots[firstSlots[activePlayer]], secondSlots[activePlayer]);

        // premier emplacement vide : action spéciale
        if (firstLayer.isSlotEmpty(firstSlots[activePlayer])
                && !firstLayer.isSlotEmpty(secondSlots[activePlayer]))
            addChanged(targetMask);

    }

    /**
     * A seat scores the pawns in every other seat's first and second slots; with two seats holding
     * 4+3 and 5+4, seat 0 scores 9 and seat 1 scores 7.
     */
    public final void updateScores() {
        for (int i = 0; i < spec.seats.size; i++) {
            int score = 0;
            for (int j = 0; j < spec.seats.size; j++)
                if (i != j)
                    score += firstLayer.slotSize(firstSlots[j])
                            + firstLayer.slotSize(secondSlots[j]);
            scoreTable.setValue(i, score, false);
        }
    }

}
