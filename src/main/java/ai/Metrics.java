package ai;

/**
 * A sink for timestamped records. MultiProvider makes record and flush no-ops.
 */
public interface Metrics {

	public void record(long timestamp, int t_minus_Y, int v_minus_Bmin, int w_minus_T, int h_minus_Y);

	public void flush();

	public int getLevel();

	public int getFlags();

	public abstract int getMode();

	public boolean isExpired(long currentTime);

	public abstract int getState();
}
