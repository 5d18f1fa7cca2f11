package ai;

/**
 * A search table that holds no entries, for searches run without the memory for a TranspositionTable.
 */
public final class EmptyTable implements Metrics {

	@Override
	public boolean probe(long hash) {
		return false;
	}

	@Override
	public void store(long hash, int depth, int bound, int move, int score) {
	}

	@Override
	public void incrementAge() {
	}

	@Override
	public int getDepth() {
		return 0;
	}

	@Override
	public int getBound() {
		return 0;
	}

	@Override
	public int getBestMove() {
		return -1;
	}

	@Override
	public int getScore() {
		return -1;
	}
}
