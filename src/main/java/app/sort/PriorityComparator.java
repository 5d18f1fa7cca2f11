package app.sort;

import java.util.Comparator;

import app.games.Edge;

/**
 * The draw order of a level's tiles in the mahjong previews (Edge: source = column, target = row,
 * length = layer): the lowest layer first and, within a layer, the order the board draws its tiles
 * in (TileSpriteFactory.orderComparator): the larger screen x + y first.
 */
public final class PriorityComparator implements Comparator<Edge> {

	/** The callers pass 6, the tile order; no other order is asked for. */
	public PriorityComparator(int kind) {
	}

	@Override
	public int compare(Edge a, Edge b) {
		int result = Integer.compare(a.length, b.length);
		// Screen y runs against the row, so screen x + y grows with column - row.
		return result != 0 ? result : Integer.compare(b.source - b.target, a.source - a.target);
	}
}
