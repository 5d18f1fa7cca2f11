/*
 * Holds placed pieces (members) and a shuffled pool of free ones, each Edge read as an x, y, z
 * triple through source, target and length. nextFreeNode moves pieces from pool to members one at
 * a time under placement checks built on isFlanked and isAdjacentTo, and recycleAll returns every
 * member to the pool.
 */
package app.games;

import com.badlogic.gdx.utils.Array;

public final class PieceGroup {
 public final Array<Edge> members = new Array<>();
 public final Array<Edge> pool = new Array<>(false, 16);
 public String label;
 public int minX, maxX, minY, maxY, minZ, maxZ;
 public float weight;

 public void computeBounds() {
	minX = minY = minZ = Integer.MAX_VALUE;
	// With no members the minimums stay Integer.MAX_VALUE; the x and y maxima are widened by 2,
	// the z maximum is not.
	maxX = maxY = maxZ = -Integer.MAX_VALUE;
	for (int i = 0; i < members.size; i++) {
	 Edge N = members.get(i);
	 if (N.source < minX) minX = N.source;
	 if (N.target < minY) minY = N.target;
	 if (N.length < minZ) minZ = N.length;
	 if (N.source > maxX) maxX = N.source;
	 if (N.target > maxY) maxY = N.target;
	 if (N.length > maxZ) maxZ = N.length;
	}
	maxX += 2;
	maxY += 2;
 }

 public static void recycleAll(PieceGroup G) {
	// Scores reset to -1 before the pieces rejoin the pool in random order.
	for (int i = 0, n = G.members.size; i < n; i++) G.members.get(i).score = -1;
	G.pool.addAll(G.members);
	G.pool.shuffle();
	G.members.clear();
 }

 // takes a free piece that is not covered from above, not flanked and not next to another free piece
 public static Edge nextFreeNode(PieceGroup G, Edge T) {
	outer:
	for (int i = 0, n = G.pool.size; i < n; i++) {
	 Edge c = G.pool.get(i);
	 if (c.length != 0) {
		for (int j = 0; j < G.pool.size; j++) {
		 Edge s = G.pool.get(j);
		 if (s.length == c.length - 1 && c.source - 1 <= s.source && s.source <= c.source + 1 && c.target - 1 <= s.target && s.target <= c.target + 1) {
			continue outer;
		 }
		}
	 }
	 if (G.isFlanked(c)) continue;
	 // Pushed first so the flank checks inside isAdjacentTo count it as placed; each rejection
	 // pops it again.
	 G.members.add(c);

	 if (T != null && G.isAdjacentTo(c, T)) {
		G.members.pop();
		continue;
	 }
	 for (int k = 0, n2 = G.pool.size; k < n2; k++) {
		if (k != i && G.isAdjacentTo(c, G.pool.get(k))) {
		 G.members.pop();
		 continue outer;
		}
	 }
	 G.pool.removeIndex(i);
	 return c;
	}
	return null;
 }

 public boolean isFlanked(Edge c) {
	int k = 0;
	for (int i = 0; i < members.size; i++) {
	 Edge s = members.get(i);
	 // Counts same-layer members within one row; returns true once one lies left of the piece and
	 // another at or right of it.
	 if (s.length == c.length && s.target >= c.target - 1 && s.target <= c.target + 1) {
		if (s.source < c.source) {
		 if (k == 2) return true;
		 k = 1;
		} else {
		 if (k == 1) return true;
		 k = 2;
		}
	 }
	}
	return false;
 }

 public boolean isAdjacentTo(Edge n, Edge other) {
	return other.target > n.target - 2
		&& other.target < n.target + 2
		&& (other.length == n.length - 1
		&& other.source >= n.source - 1 && other.source <= n.source + 1
		|| other.length == n.length && isFlanked(other));
 }
}
