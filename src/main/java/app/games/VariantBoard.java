/*
 * Models a jump race on a 17x17 grid of 289 cells, with six triangular home zones around a
 * hexagonal centre. The setup constructor maps seats to group bits, stamps each cell's mask with
 * zone, centre and target bits, and places pieces. refresh adds single steps and extendPath jump
 * chains for the lowest active seat; applyMove commits once all that seat's pieces stand on target
 * cells. evaluateGroup and distanceGain score with hexDistance.
 */
package app.games;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import java.util.Arrays;

import layout.Alignment;
import app.game.CompositeAction;
import app.game.PackedSlotMap;
import app.game.PawnGroup;
import app.game.ReadOnlyPawnView;
import app.game.GameSetup;
import app.game.Cell2;
import app.game.ChainNode;

public final class VariantBoard extends PawnGroup {
	/**
	 * Reference cell (x, y) per group, indexed by the trailing zeros of a piece value shifted
	 * right once, so group bit 1<<1 uses row 0 and bit 1<<6 uses row 5.
	 */
	public static final int[][] ZONES = {{+4, +16}, {+12, +12}, {+16, +4}, {+12+0, +0}, {+4, +4}, {+0, +12}};
	/// Neighbour offsets on the 17x17 grid.
	public final int[] paths = {+1, -1, 15+2, -15-2, -16, +16};
	public final Array[] moves;
	/**
	 * Per cell, bit 0 marks the centre and bit s+1 marks zone s, while bit 9+(s+3)%6 marks zone s
	 * as the target of zone (s+3)%6's pieces, so a piece's home bit shifted left by 8 finds it.
	 */
	public final int[] masks;
	public final int[] groupMasks;
	public final CompositeAction table;
	public final int variant;
	public final IntArray path = new IntArray();
	public final IntArray pending = new IntArray();
	/** The pieces map (= firstLayer), as the board reads it. */
	public final PackedSlotMap slots = firstLayer, cells = firstLayer;

	public VariantBoard(VariantBoard other) {
		super(other.setup, 289, 1);
		variant = other.variant;
		// A copy has no CompositeAction, so extendPath records only direct start-to-landing
		// actions and mapIndex returns indices unchanged.
		table = null;

		masks = new int[289];
		groupMasks = new int[setup.seats.size];
		System.arraycopy(other.groupMasks, 0, groupMasks, 0, groupMasks.length);
		System.arraycopy(other.masks, 0, masks, 0, masks.length);
		for (int n = 0; n < other.firstLayer.items.size; n++) {
			this.firstLayer.add(new ChainNode(other.firstLayer.getItem(n).value), n);
		}

		moves = new Array[setup.seats.size];
		for (int s = 0; s < setup.seats.size; s++) {
			moves[s] = new Array();
			for (int n = 0, size = firstLayer.items.size; n < size; n++) {
				ChainNode slot = firstLayer.getItem(n);
				if ((slot.value & groupMasks[s]) != 0) {moves[s].add(slot);
			}	}
		}
	}

	public VariantBoard (GameSetup setup) {
		super(setup, 289, 1);
		table = new CompositeAction(slotBinder, 1024);
		// Figure out players.
		int option = setup.options.getInteger(0, "variant");
		int size = setup.seats.size;
		// More than three seats force option 0, and three seats cannot use option 4; combinations
		// with no branch below, such as five seats, leave every group mask zero.
		if (size > 3) {option = 0;}
		if (size == 3 && option == 4) {option = 0;}
		variant = option;

		groupMasks = new int[size];
		if (size == 2 && (option == 0 || option == 2)) {
			groupMasks[0] = 1 << 1;
			groupMasks[1] = 1 << 4;
		} else if (size == 2 && option == 3) {
			groupMasks[0] = 1 << 2 | 1 << 6;
			groupMasks[1] = 1 << 3 | 1 << 5;
		} else if (size == 2 && option == 4) {
			groupMasks[0] = 1 << 1 | 1 << 2 | 1 << 6;
			groupMasks[1] = 1 << 3 | 1 << 4 | 1 << 5;
		} else if (size == 3 && (option == 0 || option == 2)) {
			groupMasks[0] = 1 << 1;
			groupMasks[1] = 1 << 3;
			groupMasks[2] = 1 << 5;
		} else if (size == 3 && option == 3) {
			groupMasks[0] = 1 << 1 | 1 << 4;
			groupMasks[1] = 1 << 2 | 1 << 5;
			groupMasks[2] = 1 << 3 | 1 << 6;
		} else if (size == 4) {// 4-player, one side each.
			groupMasks[0] = 1 << 2;
			groupMasks[1] = 1 << 3;
			groupMasks[2] = 1 << 5;
			groupMasks[3] = 1 << 6;
		} else if (size == 6) {// 6-player, one side each.
			for (int i = 0; i < 6; i++) {groupMasks[i] = 1 << (i+1);}
		}
		int auxMask = 0;// Union of the masks of all groups in play.
		for (int m: groupMasks) {auxMask |= m;}

		// Moves and paths layer.
		masks = new int[289];
		Arrays.fill(masks, 0);
		final int[][] offsets = {{+4, -8}, {-5, -4}, {-5, 0 +1}, {-5, 0 +5}, {+4, +1}, {+4, -4}};
		final int inside = 1;
		final int middle = 2 << 8;
		for (int s = 0; s < 6; s++) {
			int awayMask = 2 << s;
			int mask2 = awayMask | inside;
			// Variant 2 uses five-row triangles of 15 cells and the others use four rows of 10; at
			// depth 5, sides 2 and 4 get extra shifts.
			int depth = variant == 2 ? 5 : 4;
			int extX = 0, extY = 0;
			if (depth == 5) {
				if (s == 2) {
					extX = 1;
					extY = -1;
				} else if (s == 4) {
					extY = -1;
			}	}
			for (int y = 0; y < depth; y++) {
				for (int x = 0; x <= y; x++) {
					int i;
					if (s % 2 == 0) {
						i = (8+extX+x - y) + offsets[s][0] + (8+extY+y) * 17 + offsets[s][1] * 17;
					} else {
						i = (depth - y + 8+extX) + offsets[s][0] + (4-depth + 8+extY+x) * 17 + offsets[s][1] * 17;
					}
					masks[i] |= awayMask;
					// Target bit of the opposite side.
					masks[i] |= middle << ((s+3) % 6);
					// Pieces go only on zones whose bit some seat owns; for example, two seats
					// with option 0 fill zones 0 and 3.
					if ((auxMask & mask2) != 0) {Alignment.setCell(mask2, firstLayer, i);}
		}	}	}
		// Centre.
		for (int y = 8 - 4; y <= 8 + 4; y++) {
			// Row 4 spans x 8..12, row 8 spans x 4..12 and row 12 spans x 4..8, giving a hexagon
			// of 61 cells.
			int start = y < 8 ? 8+4-y : 8-4, end = y >= 8 ? 8+4+8-y : 8+4;
			for (int x = start; x <= end; x++) {
				masks[y * 17 + x] |= inside;
		}	}

		moves = new Array[setup.seats.size];
		for (int s = 0; s < setup.seats.size; s++) {
			moves[s] = new Array();
			for (int n = 0, count = firstLayer.items.size; n < count; n++) {
				ChainNode slot = firstLayer.getItem(n);
				if ((slot.value & groupMasks[s]) != 0) {moves[s].add(slot);
			}	}
		}
	}

	@Override
	public final ReadOnlyPawnView getView() {
		return new ReadOnlyPawnView(this, new VariantBoard(setup));
	}

	@Override public final void applyMove(int move) {
		// Determine player number.
		int pn = Integer.numberOfTrailingZeros(activeMask);
		super.applyMove(move);
		Array pawns = moves[pn];
		for (int i = 0, size = pawns.size; i < size; i++) {
			ChainNode pawn2 = (ChainNode) pawns.get(i);
			int mask = ~1;// Ignore the inside bit.
			// Clearing the centre bit leaves the home bit; for example, value 3 gives 2 and then
			// 512, the target bit stamped on the opposite zone.
			int awayMask = (pawn2.value & mask) << 8;
			int index2 = firstLayer.slotOf(pawn2.index);
			if ((masks[index2] & awayMask) == 0) {// Pawn not yet in its target zone => game goes on.
				advance();
				setDirty(true);
				return;
		}	}
		// All pawns arrived.
		commit(1 << pn);
	}

	@Override public final int mapIndex(int index) {
		// A composite action maps to one plain action from its first hop's start to its last hop's
		// target, and plain indices pass through.
		if (table != null && table.isActive(index)) {
			IntArray changes = table.childrenOf(index);
			if (changes != null) {
				int t = slotView.computeBase(slotView.getPosition(changes.first()), slotView.getTarget(changes.peek()), false);
				return t;
			} else {
				return index;
		}	}
		return index;
	}

	/// index = path.peek().
	public final void extendPath(int index, int mask) {
		for (int i = 0; i < 6; i++) {
			int nextIndex = index + paths[i];
			// A jump needs an occupied neighbour and an empty, not yet visited landing cell two
			// steps along the same offset.
			if (nextIndex < 0 || nextIndex >= 289 || firstLayer.isSlotEmpty(nextIndex)) {continue;}
			int dstIndex = nextIndex + paths[i];
			if (dstIndex < 0 || dstIndex >= 289 || path.contains(dstIndex) || !firstLayer.isSlotEmpty(dstIndex)) {continue;}
			CompositeAction table = this.table;
			IntArray actions = this.changed;
			if (table == null) {
				// Allowed landings become one start-to-landing action, and the search continues
				// only from landings not already recorded.
				if ((masks[dstIndex] & mask) != 0) {
					int action = slotView.computeBase(firstLayer.packIndex(path.first(), 0), dstIndex, false);
					flush();
					if (!actions.contains(action)) {
						addChanged(action);
						path.add(dstIndex);
						extendPath(dstIndex, mask);
						path.pop();
					}
				} else if ((masks[dstIndex] & 0xFF) != 0) {
					path.add(dstIndex);
					extendPath(dstIndex, mask);
					path.pop();
				}
			} else {// CompositeAction.
				boolean queue = (masks[dstIndex] & mask) != 0;
				if (queue) {// Allowed target: keep only the action of the shortest path.
					// pending holds triples of landing cell, path length when queued and action; a
					// longer earlier route is dropped, while an equal or shorter one blocks
					// re-queuing but still allows hopping through.
					for (int p = 0, size = pending.size; p < size; p += 3) {
						if (pending.get(p) == dstIndex) {
							if (pending.get(p+1) > path.size) {// Queued before by a longer path: remove it.
								flush();
								actions.removeValue(pending.get(p+2));
								pending.removeRange(p, p+2);
							} else {
								queue = false;
							}
							break;
					}	}
				}
				if (queue) {
					pending.add(dstIndex);
					pending.add(path.size);
					path.add(dstIndex);
					int action;
					// Path [a, b] yields the plain a-to-b action, and [a, b, c] yields a composite
					// whose children are a-to-b and b-to-c.
					if (path.size == 2) {// Direct.
						action = slotView.computeBase(firstLayer.packIndex(path.first(), 0), dstIndex, false);
					} else {// Composite.
						action = table.newEmpty();
						IntArray changes = table.childrenOf(action);
						for (int k = 0, end = path.size - 1; k < end; k++) {
							changes.add(slotView.computeBase(firstLayer.packIndex(path.get(k), 0), path.get(k+1), false));
						}
					}
					addChanged(action);
					pending.add(action);
					extendPath(dstIndex, mask);
					path.pop();
					continue;
				}
				if ((masks[dstIndex] & 0xFF) != 0) {// Hop on through this cell.
					path.add(dstIndex);
					extendPath(dstIndex, mask);
					path.pop();
			}	}
		}
	}

	public final int evaluateGroup(int group) {
		int result = 0;
		int gmask = groupMasks[group];
		for (int n = 0, size = firstLayer.items.size; n < size; n++) {
			ChainNode slot = firstLayer.getItem(n);
			int gmask2 = slot.value;
			int i = firstLayer.slotOf(slot.index);
			int idx = Integer.numberOfTrailingZeros(gmask2 >> 1);
			int x2 = ZONES[idx][0], y2 = ZONES[idx][1];
			int dist = hexDistance(i % 17, i / 17, x2, y2);
			// Own pieces subtract distance and others add it, so a higher result means the group's
			// pieces sit closer to their reference cells than the rest.
			if ((gmask2 & gmask) != 0) {
				result -= dist;
			} else {
				result += dist;
		}	}
		return result;
	}

	public static int hexDistance(int x, int y, int x2, int y2) {
		// Returns twice the step count: each offset in paths, for example (1,-1), gives 1 + 0 + 1
		// = 2.
		return Math.abs(y - y2) + Math.abs(y + x - y2 - x2) + Math.abs(x - x2);
	}

	@Override public final void refresh() {
		if (table != null) {table.reset();}
		int pn = Integer.numberOfTrailingZeros(activeMask);
		// Find moves.
		for (int i = 0, size = moves[pn].size; i < size; i++) {
			ChainNode pawn = (ChainNode) moves[pn].get(i);
			int mask = pawn.value;
			// Allowed cells are the centre, the piece's home zone and its target zone, reached
			// through the home bit shifted by 8.
			int awayMask = mask | (mask << 8);
			int pi = firstLayer.slotOf(pawn.index);
			for (int j = 0; j < 6; j++) {
				int ni = pi + paths[j];// Direct move.
				if (ni >= 0 && ni < 289 && (masks[ni] & awayMask) != 0) {
					if (!firstLayer.isSlotEmpty(ni)) {continue;}
					addPawn(pawn, ni);
			}	}
			// Jumps.
			path.clear();
			pending.clear();
			path.add(pi);
			extendPath(pi, awayMask);
		}
	}

	public final int distanceGain(int i) {
		int i2 = mapIndex(i);
		i = firstLayer.slotOf(slotView.getPosition(i2));
		i2 = slotView.getTarget(i2);
		int idx = Integer.numberOfTrailingZeros(firstLayer.slots[i].value >> 1);
		int x2 = ZONES[idx][0], y2 = ZONES[idx][1];
		int dist1 = hexDistance(i % 17, i / 17, x2, y2);
		int dist2 = hexDistance(i2 % 17, i2 / 17, x2, y2);
		// Positive when the move ends nearer; for example, going from 8 to 4 gives 4, which is two
		// steps.
		return dist1 - dist2;
	}
}
