/*
 * Runs a one- or two-deck card layout on firstLayer. Slot 5 is the stock, playerSlots hold four or
 * five piles, and slot 6 takes discards. The constructor gathers and shuffles the stock and deals
 * one card to each pile. refresh offers discards, moves into empty piles and a deal from the
 * stock, and applyMove scores discards and, when no move is left, commits a won or lost result.
 * The variant option, read through getVariant, chooses the deck setup and the pile count in all
 * three.
 */
package app.games;

import app.game.PackedSlotMap;
import app.game.CellUtil;
import app.game.GameSetup;
import app.game.ChainNode;
import app.game.PawnGroup;
import app.game.PersistentState;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import app.game.SyncModule;
import icons.GameIcon;

public final class OhHellGame extends PawnGroup {
    public static final int[] playerSlots = {0, 1, 2, 3, 4};
    public final int score;

    public OhHellGame(GameSetup setup) {
        super(setup, 7, 104, new SyncModule[]{new SlotGroup(new PersistentState[]{new PersistentState(new GameIcon[]{((AcesUpGame) setup.mode).icon})})});
        int variant = this.getVariant();
        // Variant 0 adds one deck of type 0, variant 1 adds two such decks, and variant 2 adds one
        // deck of type 3, each with last argument 5; any other value adds none.
        if (variant != 0) {
            if (variant == 1) {
                CellUtil.addDeck(0, firstLayer, 0, 5);
                CellUtil.addDeck(0, firstLayer, 1, 5);
            } else if (variant == 2) {
                CellUtil.addDeck(3, firstLayer, 0, 5);
            }
        } else {
            CellUtil.addDeck(0, firstLayer, 0, 5);
        }

        ResultNotifier actions = slotBinder;
        ColumnFiller dealBatch = new ColumnFiller(this, actions, variant);
        // score holds the id returned by newEmpty; refresh offers it through addChanged while the
        // stock is not empty.
        this.score = dealBatch.newEmpty();

        // Every item is gathered into slot 5 with value 0 before shuffling, so the deal starts
        // from the whole deck.
        for (int i = 0; i < firstLayer.items.size; ++i) {
            firstLayer.move(firstLayer.getItem(i), 5);
            firstLayer.setValue(firstLayer.getItem(i), 0);
        }

        firstLayer.shuffleSlot(5);

        // Deals the top of slot 5 to each of the first 4 piles, or 5 in variant 2, setting its
        // value to 1 before the move.
        for (int i = 0; i < (variant == 2 ? 5 : 4); ++i) {
            firstLayer.setValue(firstLayer.slots[5], 1);
            firstLayer.move(firstLayer.slots[5], playerSlots[i]);
        }
    }

    @Override
    public final ReadOnlyPawnView getView() {
        return new ReadOnlyPawnView(this, new OhHellGame(this.setup));
    }

    @Override
    public final void applyMove(int move) {
        super.applyMove(move);
        // Only an active move that targets slot 6 scores: 2600 divided by the item count with
        // integer division, so 50 with 52 items and 25 with 104.
        if (this.slotView.isActive(move)) {
            if (this.slotView.getTarget(move) == 6) {
                SlotGroup scores = this.getModule(SlotGroup.class);
                scores.addValue(0, 2600 / this.firstLayer.items.size, true);
            }
        }

        // When no changes are offered, play ends and commit receives 1 or 0; otherwise play
        // advances and listeners are told.
        if (!this.hasChanges()) {
            int pileCount;
            if (this.getVariant() == 2) {
                pileCount = 5;
            } else {
                pileCount = 4;
            }

            // Won when every pile holds exactly one card of the lowest rank.
            int won = 1;
            for (int i = 0; i < pileCount; ++i) {
                if (this.firstLayer.slotSize(playerSlots[i]) != 1) {
                    won = 0;
                }

                // Only the low seven bits of the pile's top value are tested.
                if ((this.firstLayer.slots[playerSlots[i]].value & 127) != 0) {
                    won = 0;
                }
            }

            this.commit(won);
        } else {
            this.advance();
            this.notifyListeners();
        }
    }

    @Override
    public final void onUndo() {
        SlotGroup scores = this.getModule(SlotGroup.class);
        // Undo takes back up to 100 points but never drives the score below zero: 250 becomes 150,
        // and 60 becomes 0.
        scores.addValue(0, -Math.min(100, scores.getValue(0)), true);
    }

    public final int getVariant() {
        return this.setup.options.getInt(0, "variant");
    }

    @Override
    public final void refresh() {
        int variant = this.getVariant();
        int pileCount;
        if (variant == 2) {
            pileCount = 5;
        } else {
            pileCount = 4;
        }

        boolean movedToEmpty = false;
        PackedSlotMap cells = this.firstLayer;

        for (int pile = 0; pile < pileCount; ++pile) {
            ChainNode card = cells.slots[playerSlots[pile]];
            if (card != null) {
                // Variant 2 reads ranks with deck type 3, matching the deck it added; the other
                // variants use type 0.
                int rank = variant == 2 ? CellUtil.rank(card, 3) : CellUtil.rank(card, 0);
                int suit = CellUtil.suit(card);
                boolean discardAdded = false;

                // A top card may be discarded when another pile shows a higher card of the same suit,
                // or, with two decks, the same card.
                for (int other = 0; other < pileCount; ++other) {
                    ChainNode otherCard = cells.slots[playerSlots[other]];
                    if (pile != other && otherCard != null && CellUtil.suit(otherCard) == suit) {
                        int otherRank = variant == 2 ? CellUtil.rank(otherCard, 3) : CellUtil.rank(otherCard, 0);
                        if ((variant == 1 && otherRank == rank) || otherRank > rank) {
                            // discardAdded limits each card to one discard move, however many
                            // piles qualify.
                            if (!discardAdded) {
                                this.addPawn(card, 6);
                                discardAdded = true;
                            }
                        }
                    }
                }

                // The top card gets one move to each empty pile.
                for (int other = 0; other < pileCount; ++other) {
                    if (pile != other && cells.isSlotEmpty(playerSlots[other])) {
                        this.addPawn(card, playerSlots[other]);
                        movedToEmpty = true;
                    }
                }
            }
        }

        // Moves into empty piles only block dealing while some pile still has more than one card.
        if (movedToEmpty) {
            movedToEmpty = false;

            for (int pile = 0; pile < pileCount; ++pile) {
                if (cells.slotSize(playerSlots[pile]) > 1) {
                    movedToEmpty = true;
                }
            }
        }

        // The deal from slot 5 is offered only when no empty-pile move was found, or no pile holds
        // more than one card, and the stock still has cards.
        if (!movedToEmpty) {
            if (!cells.isSlotEmpty(5)) {
                this.addChanged(this.score);
            }
        }

    }
}
