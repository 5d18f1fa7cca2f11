package ai;

public abstract class SearchAi extends BitMaskBase {

    /**
     * Search duration in milliseconds; ThreadedAi schedules its timeout with it.
     */
    public final int timeLimit;
    /**
     * Set by abort and cleared by ThreadedAi before each new search.
     */
    public boolean aborted;

    public SearchAi(int shift, int timeLimit) {
        super(shift);
        this.timeLimit = timeLimit;
    }

    /**
     * Loads the current configuration of the game before a search
     */
    public abstract void reset();

    /**
     * Calculate best move for the configuration of the game given by the last call of reset();
     */
    public abstract int findBestMove();

    /**
     * Flags the on-going search as aborted
     */
    public void abort() {
        aborted = true;
    }

    /**
     * Stops the search, by default through abort()
     */
    public void halt() {
        abort();
    }
}
