package app.games;

import ai.Computation;
import com.badlogic.gdx.utils.IntArray;

/**
 * Orders moves by score, highest first. game rates the moves (a MoveRanker); kind tells which
 * player built the comparator.
 */
public final class ScoreComparator {

	public final int kind;
	public final Computation game;
	public int[] target;

	public ScoreComparator(Computation source, int tag) {
		kind = tag;
		game = source;
	}

	/**
	 * Orders by the source's rating, highest first.
	 */
	public int compare(int a, int b) {
		return ((MoveRanker) game).rankMove(b) - ((MoveRanker) game).rankMove(a);
	}

	/**
	 * Index of the best of the first moves.size moves (the smallest under compare), found by
	 * quickselect; the array is reordered in place. A size of 0 gives -1 and a size of 1 gives 0.
	 */
	public final int select(IntArray moves) {
		target = moves.items;
		return 1 >= moves.size ? moves.size - 1 : partitionSelect(0, moves.size - 1, 1);
	}

	// Quickselect: returns the index of the k-th smallest value (1-based) in [left, right].
	private int partitionSelect(final int left, final int right, final int k) {
		if (left == right)
			return left;
		int lvalue = target[left];
		int m = (left + right) / 2;
		int mvalue = target[m];
		int rvalue = target[right];
		// median of three
		if (compare(lvalue, mvalue) > 0) {
			if (compare(mvalue, rvalue) <= 0) {
				if (compare(lvalue, rvalue) > 0)
					m = right;
				else
					m = left;
			}
		} else if (compare(lvalue, rvalue) <= 0) {
			if (compare(mvalue, rvalue) > 0)
				m = right;
		} else {
			m = left;
		}
		final int pivotValue = target[m];
		// The pivot is parked at right so the scan over [left, right) never moves it.
		swap(right, m);
		int storeIndex = left;
		for (int i = left; i < right; i++) {
			if (compare(target[i], pivotValue) < 0) {
				swap(storeIndex, i);
				storeIndex++;
			}
		}
		swap(right, storeIndex);
		final int nleft = storeIndex - left + 1;
		if (nleft != k) {
			if (k < nleft)
				storeIndex = partitionSelect(left, storeIndex - 1, k);
			else
				storeIndex = partitionSelect(storeIndex + 1, right, k - nleft);
		}
		return storeIndex;
	}

	private void swap(int i, int j) {
		int tmp = target[i];
		target[i] = target[j];
		target[j] = tmp;
	}

	/** Same as select: index of the best move (the smallest under compare). */
	public final int indexOfMin(IntArray moves) {
		return select(moves);
	}
}
