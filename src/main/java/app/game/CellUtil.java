package app.game;

import java.util.Locale;

/**
 * Statics over the codes that pawns carry (ChainNode.value) and over the boards' cells.
 * <p>
 * A card code keeps its rank in bits 0-6 (0 is the ace, 12 the king), its suit in bits 7-11 (0
 * spade, 1 heart, 2 diamond, 3 club, 4 the tarot trumps), its deck in bits 12-16 and its type in
 * bits 17-21 (0 the standard deck, 1 memory cards, 3 tarot).
 * <p>
 * A domino code keeps one pip in bits 0-3 and the other in bits 4-7; an open end of a domino line
 * is the domino code shifted left by 8 with the open side in bit 0.
 * <p>
 * A pawn's count is its state on the board: 0 face down (hidden, not yet played), anything else
 * face up.
 */
public final class CellUtil {
    private CellUtil() {
    }

    /** The eight neighbours of a grid cell, as (dx, dy). */
    public static final int[][] DIRECTIONS = {
            {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
    public static final int[][] directions = DIRECTIONS;

    /**
     * The lines of a 5x5 alquerque-style board: a cell whose x + y is even joins all eight
     * neighbours, the others only the four orthogonal ones.
     */
    public static final int[][] EVEN_CELL_DIRECTIONS = DIRECTIONS;
    public static final int[][] ODD_CELL_DIRECTIONS = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
    public static final int[][] evenDirections = EVEN_CELL_DIRECTIONS;
    public static final int[][] oddDirections = ODD_CELL_DIRECTIONS;

    /** Rank names of the standard deck, indexed by rank 0..12. */
    public static final String[] RANKS = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
    public static final String[] ranks = RANKS;
    /** Rank names of a tarot suit, indexed by rank 0..13. */
    public static final String[] extendedRanks = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "C", "Q", "K"};
    /** Suit names, indexed by suit 0..4. */
    public static final String[] suits = {"Spades", "Hearts", "Diamonds", "Clubs", "Trumps"};

    /** Faces of the six dice sets. */
    public static final int[] sizes = {4, 6, 8, 10, 12, 20};
    public static final int[] diceSizes = sizes;

    /** The ISO 3166 country codes. */
    public static final String[] countryCodes = Locale.getISOCountries();

    // ---- building card codes ----

    public static int pack(int type, int deck, int suit, int rank) {
        return type << 17 | deck << 12 | suit << 7 | rank;
    }

    public static int pack(int deck, int suit, int rank) {
        return pack(0, deck, suit, rank);
    }

    public static int cellId(int deck, int suit, int rank) {
        return pack(0, deck, suit, rank);
    }

    public static int cardOf(int type, int deck, int suit, int rank) {
        return pack(type, deck, suit, rank);
    }

    public static int create(int type, int deck, int suit, int rank) {
        return pack(type, deck, suit, rank);
    }

    public static int encode(int type, int deck, int suit, int rank) {
        return pack(type, deck, suit, rank);
    }

    public static int encode(int deck, int suit, int rank) {
        return pack(0, deck, suit, rank);
    }

    public static int encode(int suit, int rank) {
        return pack(0, 0, suit, rank);
    }

    public static int make(int suit, int rank) {
        return pack(0, 0, suit, rank);
    }

    public static int simpleCardOf(int suit, int rank) {
        return pack(0, 0, suit, rank);
    }

    // ---- reading card codes ----

    public static int typeOf(int code) {
        return code >> 17 & 0x1f;
    }

    public static int kindOf(ChainNode node) {
        return typeOf(node.value);
    }

    public static int suit(int code) {
        return code >> 7 & 0x1f;
    }

    public static int suit(ChainNode node) {
        return suit(node.value);
    }

    public static int suitOf(ChainNode node) {
        return suit(node.value);
    }

    public static int getSuit(ChainNode node) {
        return suit(node.value);
    }

    public static int suitIndex(ChainNode node) {
        return suit(node.value);
    }

    public static int getGroup(ChainNode node) {
        return suit(node.value);
    }

    public static int groupKey(ChainNode node) {
        return suit(node.value);
    }

    /** The suit; the colour index of a tarot-type pawn (4 for the trumps). */
    public static int colorOf(ChainNode node) {
        return suit(node.value);
    }

    /** The rank for mode 1 (a king pile tile's value), else the suit. */
    public static int getPart(ChainNode node, int mode) {
        return mode == 1 ? rank(node.value, 1) : suit(node.value);
    }

    /** The suit, for ordering a hand by suit. */
    public static int getEndState(ChainNode node) {
        return suit(node.value);
    }

    /** The rank under the valuation mode, for ordering a hand by rank. */
    public static int getSortValue(ChainNode node, int mode) {
        return rank(node.value, mode);
    }

    /** The card's colour: true for red. */
    public static boolean getColor(ChainNode node) {
        return isRed(node);
    }

    public static boolean isRed(ChainNode node) {
        int suit = suit(node.value);
        return suit == 1 || suit == 2;
    }

    /** A red-suit pawn of the tarot-type deck (KingPile's orange). */
    public static boolean isOrange(ChainNode node) {
        return isRed(node);
    }

    /** A black-suit pawn (spade or club), KingPile's white; trumps are neither. */
    public static boolean isWhite(ChainNode node) {
        int suit = suit(node.value);
        return suit == 0 || suit == 3;
    }

    /**
     * The rank under a valuation: mode 1 counts the ace low (ace 0, king 12), mode 0 counts it
     * high (two 0, ace 12); any other mode gives the rank as stored.
     */
    public static int rank(int code, int mode) {
        int rank = code & 0x7f;
        return mode == 0 ? (rank + 12) % 13 : rank;
    }

    public static int rank(ChainNode node, int mode) {
        return rank(node.value, mode);
    }

    public static int rankOf(ChainNode node, int mode) {
        return rank(node.value, mode);
    }

    public static int getRank(ChainNode node, int mode) {
        return rank(node.value, mode);
    }

    public static int getRank(int code, int mode) {
        return rank(code, mode);
    }

    public static int cardRank(ChainNode node, int mode) {
        return rank(node.value, mode);
    }

    public static int valueAt(ChainNode node, int mode) {
        return rank(node.value, mode);
    }

    public static int rankIndex(ChainNode node, int mode) {
        return rank(node.value, mode);
    }

    public static int value(ChainNode node, int mode) {
        return rank(node.value, mode);
    }

    public static int fieldOf(ChainNode node, int mode) {
        return rank(node.value, mode);
    }

    public static int decode(int code, int mode) {
        return rank(code, mode);
    }

    /** Whether the chain from top down through prev holds the card (suitA, rankA) or (suitB, rankB). */
    public static boolean containsEither(ChainNode top, int suitA, int rankA, int suitB, int rankB) {
        for (ChainNode node = top; node != null; node = node.prev) {
            int suit = suit(node.value), rank = node.value & 0x7f;
            if (suit == suitA && rank == rankA || suit == suitB && rank == rankB) return true;
        }
        return false;
    }

    /** containsEither under the name the klondike board calls it by. */
    public static boolean canStack(ChainNode top, int suitA, int rankA, int suitB, int rankB) {
        return containsEither(top, suitA, rankA, suitB, rankB);
    }

    // ---- dominoes ----

    public static int dominoId(int first, int second) {
        return first | second << 4;
    }

    public static int of(int first, int second) {
        return dominoId(first, second);
    }

    public static int pack(int first, int second) {
        return dominoId(first, second);
    }

    public static int cell(int first, int second) {
        return dominoId(first, second);
    }

    /** The open end of a domino line: the domino with the side left open. */
    public static int combine(int domino, int side) {
        return domino << 8 | side;
    }

    /** Pip of side 0 (bits 0-3) or side 1 (bits 4-7). */
    public static int pipOf(int domino, int side) {
        return side == 0 ? domino & 0xf : domino >> 4 & 0xf;
    }

    public static int pipAt(int domino, int side) {
        return pipOf(domino, side);
    }

    public static int otherPip(int domino) {
        return domino >> 4 & 0xf;
    }

    public static int secondPip(int domino) {
        return otherPip(domino);
    }

    public static int rightValue(int domino) {
        return otherPip(domino);
    }

    public static int secondHalf(int domino) {
        return otherPip(domino);
    }

    public static int weightOf(int domino) {
        return otherPip(domino);
    }

    public static int baseOf(int domino) {
        return otherPip(domino);
    }

    public static int rankOf(int domino) {
        return otherPip(domino);
    }

    /**
     * The open pip of the last domino of a line: side 1 (attached by its bits 0-3) leaves bits
     * 4-7 open, side 0 leaves bits 0-3 open.
     */
    public static int colorOf(int domino, int side) {
        return side == 1 ? otherPip(domino) : domino & 0xf;
    }

    public static boolean isDouble(int domino) {
        return (domino & 0xf) == otherPip(domino);
    }

    /** A double lies across its line. */
    public static boolean isWide(int domino) {
        return isDouble(domino);
    }

    // ---- a pawn's state ----

    public static boolean isFaceUp(ChainNode node) {
        return node.count != 0;
    }

    public static boolean isVisible(ChainNode node) {
        return isFaceUp(node);
    }

    public static boolean isRevealed(ChainNode node) {
        return isFaceUp(node);
    }

    public static boolean isSelected(ChainNode node) {
        return isFaceUp(node);
    }

    public static boolean isFaceDown(ChainNode node) {
        return node.count == 0;
    }

    /** A face-down card is drawn turned over. */
    public static boolean isFlipped(ChainNode node) {
        return isFaceDown(node);
    }

    public static boolean isHidden(ChainNode node) {
        return isFaceDown(node);
    }

    public static boolean isPlayable(ChainNode node) {
        return isFaceDown(node);
    }

    /** A face-down card, which the player may turn over (Klondike column heads). */
    public static boolean isMovable(ChainNode node) {
        return isFaceDown(node);
    }

    /** A face-down card ends a face-up run. */
    public static boolean isTerminal(ChainNode node) {
        return isFaceDown(node);
    }

    /** The number of pawns from node up through next, node included. */
    public static int countCells(ChainNode node, int mode) {
        int n = 0;
        for (; node != null; node = node.next) n++;
        return n;
    }

    public static int chainLength(ChainNode node, int mode) {
        return countCells(node, mode);
    }

    // ---- dealing ----

    /**
     * Adds one deck of the given type to the slot: 52 cards for the standard deck, 78 for tarot
     * (four suits of 14 and 22 trumps in suit 4).
     */
    public static void addDeck(int type, PackedSlotMap layer, int deck, int slot) {
        int suitSize = type == 3 ? 14 : 13;
        for (int suit = 0; suit < 4; suit++) addCard(type, layer, suit, deck, slot, suitSize);
        if (type == 3) addCard(type, layer, 4, deck, slot, 22);
    }

    public static void fill(int type, PackedSlotMap layer, int deck, int slot) {
        addDeck(type, layer, deck, slot);
    }

    public static void fillSlots(int type, PackedSlotMap layer, int deck, int slot) {
        addDeck(type, layer, deck, slot);
    }

    public static void setupLayer(int type, PackedSlotMap layer, int deck, int slot) {
        addDeck(type, layer, deck, slot);
    }

    public static void createCards(int type, PackedSlotMap layer, int deck, int slot) {
        addDeck(type, layer, deck, slot);
    }

    /** Adds the 13 cards of one suit to the slot. */
    public static void addCard(int type, PackedSlotMap layer, int suit, int deck, int slot) {
        addCard(type, layer, suit, deck, slot, 13);
    }

    static void addCard(int type, PackedSlotMap layer, int suit, int deck, int slot, int count) {
        for (int rank = 0; rank < count; rank++) layer.add(new ChainNode(pack(type, deck, suit, rank)), slot);
    }

    // ---- locale ----

    public static boolean matchesCountry(Locale locale, String country) {
        return country.equals(locale.getCountry());
    }

    public static boolean hasCountry(Locale locale, String country) {
        return matchesCountry(locale, country);
    }

    // ---- card faces (the card styles' names) ----

    /** A special card (bit 22 of the code): a slot marker drawn from the style's symbols, its symbol in the low 8 bits. */
    public static boolean isSpecial(ChainNode node) {
        return (node.value & 0x400000) != 0;
    }

    /** Black ink: a spade or a club. */
    public static boolean isLight(ChainNode node) {
        return isWhite(node);
    }

    /** Red ink: a heart or a diamond. */
    public static boolean isDark(ChainNode node) {
        return isRed(node);
    }

    /** Black ink on a tarot-type card: spades, clubs and the trumps. */
    public static boolean isActive(ChainNode node) {
        return !isRed(node);
    }

    /** A special card drawn solid (its symbol inked) rather than as a faint outline: one that is face up. */
    public static boolean isDimmed(ChainNode node) {
        return isFaceUp(node);
    }

    /** The tarot styles' name for isDimmed. */
    public static boolean isMarked(ChainNode node) {
        return isDimmed(node);
    }
}
