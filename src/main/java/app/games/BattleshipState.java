package app.games;

import app.game.ChainNode;
import app.game.GameSetup;
import app.game.Lifecycle;
import app.game.ObservedIntArray;
import app.game.PackedSlotMap;
import app.game.PawnGroup;
import app.game.Pile;
import app.game.ReadOnlyPawnView;
import com.badlogic.gdx.math.MathUtils;

/**
 * Battleship logic. Each of the two seats hides its fleet in its own 10x10 waters (slots 0-99 for seat 0,
 * 100-199 for seat 1, cell = row * 10 + column), then the seats fire pegs from their reserve (slot 200 + seat)
 * at the other's waters in turn. The first seat to sink the whole enemy fleet wins.
 * <p>
 * Pawns: items 0-39 are the ships, whose id (ChainNode.slot) is ((seat * 5 + type) << 2) | copy, a ship
 * standing on its head cell with its direction (index into DIRECTIONS) in ChainNode.count; ships not in the
 * fleet stay in the reserve. Items 40-259 are the pegs, 110 per seat, whose id is PEG_TYPES[seat].
 * <p>
 * While placing (pending[2] != 3, both seats active) a seat may move or turn any of its ships, or end its
 * placing (lookup, GameAction kind 1); then seat 0 fires first.
 */
public final class BattleshipState extends PawnGroup {
    public static final int SIZE = 10;
    public static final int CELLS = SIZE * SIZE;
    /** Slot of seat 0's reserve; seat 1's is RESERVE + 1. */
    public static final int RESERVE = 2 * CELLS;
    /** Length of each ship type. */
    public static final int[] LENGTHS = {5, 4, 3, 3, 2};
    /** Ship type of each line of a fleet, per "fleet.type". */
    public static final int[][] FLEETS = {{0, 1, 2, 3, 4}};
    /** Column and row steps of the four directions. */
    public static final int[][] DIRECTIONS = {{1, 0}, {0, -1}, {-1, 0}, {0, 1}};
    /** Peg id of each seat. */
    public static final int[] PEG_TYPES = {40, 41};
    /** Same as PEG_TYPES: the pieces a seat puts on the other's waters. */
    public static final int[] SIDE_TYPES = PEG_TYPES;
    public static final int SHIP_COUNT = 40;
    public static final int PEGS_PER_SEAT = 110;

    /** 0, 1: hits taken by the fleet of seat 0, 1; 2: one bit per seat that has ended its placing. */
    public final ObservedIntArray pending;
    /** End of placing, one move per seat (GameAction kind 1). */
    public final GameAction lookup;
    /** Ship and peg moves (= slotView). */
    public final Pile moveCodec;
    public final int[][] lanes = FLEETS;
    public final int laneIndex;

    public BattleshipState(GameSetup setup) {
        // A reserve holds up to 20 ships and 110 pegs.
        super(setup, RESERVE + 2, 256, new ObservedIntArray(3));
        pending = getModule(ObservedIntArray.class);
        lookup = new GameAction(this, slotBinder);
        moveCodec = slotView;
        laneIndex = Math.min(setup.options.getInteger(0, "fleet.type"), FLEETS.length - 1);
        PackedSlotMap map = firstLayer;
        for (int code = 0; code < SHIP_COUNT; code++)
            map.add(new ChainNode(code), RESERVE + seatOfShip(code));
        for (int seat = 0; seat < 2; seat++)
            for (int i = 0; i < PEGS_PER_SEAT; i++)
                map.add(new ChainNode(PEG_TYPES[seat]), RESERVE + seat);
        for (int seat = 0; seat < 2; seat++)
            shuffleFleet(seat);
        // Both seats place their fleets at once.
        activeMask = fullMask;
    }

    @Override
    public Pile createView() {
        // Field 3 (2 bits) carries a ship's direction.
        return new Pile(slotBinder, firstLayer, 2, 0);
    }

    @Override
    public ReadOnlyPawnView getView() {
        return new ReadOnlyPawnView(this, new BattleshipState(spec));
    }

    /** Seat owning a ship id. */
    public static int seatOfShip(int code) {
        return (code >> 2) / 5;
    }

    /** Length of the ship with this id. */
    public static int lengthOf(int code) {
        return LENGTHS[(code >> 2) % 5];
    }

    /** Seat whose waters hold this slot. */
    public static int getCellPlayer(int slot) {
        return slot / CELLS;
    }

    /** True for a slot outside the waters (a reserve). */
    public static boolean isSentinel(int slot) {
        return slot >= RESERVE;
    }

    public static int rowOf(int slot) {
        return slot % CELLS / SIZE;
    }

    /** Id of the ship on line `line` of seat's fleet. */
    public int neighborAt(int line, int seat) {
        int[] fleet = FLEETS[laneIndex];
        int type = fleet[line], copy = 0;
        for (int i = 0; i < line; i++)
            if (fleet[i] == type) copy++;
        return ((seat * 5 + type) << 2) | copy;
    }

    /** Same as neighborAt. */
    public int getCell(int line, int seat) {
        return neighborAt(line, seat);
    }

    public boolean isPlacing() {
        return pending.values[2] != 3;
    }

    /** One bit per seat still placing its fleet; 0 once both have ended their placing. */
    public int placingSeats() {
        return isPlacing() ? 3 & ~pending.values[2] : 0;
    }

    /** The seas are shown once both fleets are placed; while placing only the fleet shuffle and end of placing are. */
    public boolean isBoardVisible() {
        return !isPlacing();
    }

    /** The AI may answer at once: while placing, its only move is to keep the fleet as dealt. */
    public boolean isFastPath() {
        return isPlacing();
    }

    public boolean isValid(int move) {
        return hasChanged(move);
    }

    /** Head cell of a ship, or -1 while it is in the reserve. */
    public int headOf(ChainNode ship) {
        int slot = firstLayer.slotOf(ship.index);
        return isSentinel(slot) ? -1 : slot;
    }

    /** True when the ship's cells all lie in its seat's waters and touch none of its other ships. */
    public boolean fits(ChainNode ship, int head, int direction) {
        int seat = seatOfShip(ship.slot);
        if (getCellPlayer(head) != seat) return false;
        int col = head % SIZE, row = rowOf(head);
        int[] step = DIRECTIONS[direction];
        for (int k = 0, n = lengthOf(ship.slot); k < n; k++, col += step[0], row += step[1]) {
            if (col < 0 || col >= SIZE || row < 0 || row >= SIZE) return false;
            ChainNode other = getShipAt(seat * CELLS + row * SIZE + col);
            if (other != null && other != ship) return false;
        }
        return true;
    }

    /** The ship covering a cell of the waters, or null. */
    public ChainNode getShipAt(int slot) {
        int seat = getCellPlayer(slot);
        int col = slot % SIZE, row = rowOf(slot);
        for (int code = seat * 20; code < seat * 20 + 20; code++) {
            ChainNode ship = firstLayer.getItem(code);
            int head = headOf(ship);
            if (head < 0) continue;
            int[] step = DIRECTIONS[ship.count];
            int dc = col - head % SIZE, dr = row - rowOf(head);
            int k = step[0] != 0 ? dc * step[0] : dr * step[1];
            if (k >= 0 && k < lengthOf(ship.slot) && dc == k * step[0] && dr == k * step[1]) return ship;
        }
        return null;
    }

    public boolean hasShipAt(int slot) {
        return getShipAt(slot) != null;
    }

    /** A cell of the waters that a ship of its seat covers: a peg there is a hit. */
    public boolean isLocalPiece(int slot) {
        return hasShipAt(slot);
    }

    /** True when a peg was fired at this cell. */
    public boolean isFired(int slot) {
        for (ChainNode node = firstLayer.slots[slot]; node != null; node = node.prev)
            if (node.slot >= SHIP_COUNT) return true;
        return false;
    }

    /** A ship all of whose cells were fired at. */
    public boolean isSunk(ChainNode ship) {
        int head = headOf(ship);
        if (head < 0) return false;
        int col = head % SIZE, row = rowOf(head), base = head - head % CELLS;
        int[] step = DIRECTIONS[ship.count];
        for (int k = 0, n = lengthOf(ship.slot); k < n; k++, col += step[0], row += step[1])
            if (!isFired(base + row * SIZE + col)) return false;
        return true;
    }

    /** Same as isSunk: a sunk ship is shown and its cells are known. */
    public boolean isMovable(ChainNode ship) {
        return isSunk(ship);
    }

    /** A peg on a ship, or a sunk ship. */
    public boolean isHit(ChainNode pawn) {
        if (pawn.slot < SHIP_COUNT) return isSunk(pawn);
        int slot = firstLayer.slotOf(pawn.index);
        return !isSentinel(slot) && isLocalPiece(slot);
    }

    /** Cells of a whole fleet. */
    public int fleetCells() {
        int n = 0;
        for (int type : FLEETS[laneIndex]) n += LENGTHS[type];
        return n;
    }

    /** Deals seat's fleet again at random places. */
    public void shuffleFleet(int seat) {
        PackedSlotMap map = firstLayer;
        for (int code = seat * 20; code < seat * 20 + 20; code++) {
            ChainNode ship = map.getItem(code);
            if (headOf(ship) >= 0) map.move(ship, RESERVE + seat);
        }
        for (int line = 0; line < FLEETS[laneIndex].length; line++) {
            ChainNode ship = map.findItem(neighborAt(line, seat));
            int head, direction;
            do {
                head = seat * CELLS + MathUtils.random(CELLS - 1);
                direction = MathUtils.random(3);
            } while (!fits(ship, head, direction));
            map.move(ship, head);
            map.setValue(ship, direction);
        }
    }

    @Override
    public void refresh() {
        PackedSlotMap map = firstLayer;
        if (isPlacing()) {
            for (int seat = 0; seat < 2; seat++) {
                if ((activeMask & 1 << seat) == 0 || (pending.values[2] & 1 << seat) != 0) continue;
                addChanged(lookup.getValue(seat));
                for (int line = 0; line < FLEETS[laneIndex].length; line++) {
                    ChainNode ship = map.findItem(neighborAt(line, seat));
                    int current = headOf(ship);
                    for (int cell = seat * CELLS; cell < seat * CELLS + CELLS; cell++)
                        for (int d = 0; d < 4; d++)
                            if ((cell != current || d != ship.count) && fits(ship, cell, d))
                                addChanged(slotView.computeValue(ship.index, cell, d, false));
                }
            }
            return;
        }
        int seat = Integer.numberOfTrailingZeros(activeMask);
        if (seat > 1) return;
        // The top peg of the reserve (ships put back by a shuffle may lie on the pegs).
        ChainNode peg = map.slots[RESERVE + seat];
        while (peg != null && peg.slot < SHIP_COUNT) peg = peg.prev;
        if (peg == null) return;
        int target = (1 - seat) * CELLS;
        for (int cell = target; cell < target + CELLS; cell++)
            if (!isFired(cell)) addChanged(slotView.computeFor(peg, cell, false));
    }

    @Override
    public void applyMove(int move) {
        ChainNode pawn = slotView.isActive(move) ? slotView.getPawn(move) : null;
        int direction = pawn != null ? slotView.getFlags(move) : 0;
        int shooter = Integer.numberOfTrailingZeros(activeMask);
        super.applyMove(move);
        if (pawn != null && pawn.slot < SHIP_COUNT) {
            firstLayer.setValue(pawn, direction);
        } else if (pawn != null) {
            int cell = firstLayer.slotOf(pawn.index);
            int target = getCellPlayer(cell);
            if (isLocalPiece(cell)) {
                pending.increment(target);
                if (pending.values[target] >= fleetCells()) {
                    commit(1 << shooter);
                    return;
                }
            }
            advance();
        }
        // The listeners (board, computer players) hear of the new position.
        notifyListeners();
    }

    /** Same as updateMoves. */
    public void collectMoves() {
        updateMoves();
    }

    /** Rebuilds the moves if the state changed. */
    public void flushPending() {
        flush();
    }

    /** Same as addListener (the AI hears of each change). */
    public void register(Lifecycle listener) {
        addListener(listener);
    }

    /** Same as removeListener. */
    public void removeScorer(Lifecycle listener) {
        removeListener(listener);
    }
}
