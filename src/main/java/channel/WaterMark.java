package channel;

public final class WaterMark {

	/**
	 * Low is 32 * 1024 = 32768 and high is 64 * 1024 = 65536.
	 */
	public static final WaterMark DEFAULT = new WaterMark(32 * 1024, 64 * 1024);

	/** Low water mark threshold. */
	public final int low;

	/** High water mark threshold. */
	public final int high;

    /**
     * Initialize the watermark. WARNING: The class does not validate the data
     * for correctness!
     *
     * @param low  The low watermark threshold
     * @param high The high watermark threshold
     */
    public WaterMark(final int low, final int high) {
        this.low = low;
        this.high = high;
    }

    /**
     *
     * @return A string in the format {@code WriteBufferWaterMark(low: <low>,
     * high: <high>)}.
     */
    @Override
    public final String toString() {
        // 55 is only the starting capacity; the builder grows if the text is longer.
        return new StringBuilder(55)
                .append("WriteBufferWaterMark(low: ").append(low)
                .append(", high: ").append(high)
                .append(")")
                .toString();
    }

}
