package ai;

/**
 * A table of search results keyed by position hash. An empty table (EmptyTable) stores nothing.
 */
public interface Metrics {

	/**
	 * A true result makes the getters below report the matched entry.
	 */
	public boolean probe(long hash);

	public void store(long hash, int depth, int bound, int score, int move);

	public void incrementAge();

	public int getDepth();

	public int getBound();

	public int getBestMove();

	public int getScore();
}
