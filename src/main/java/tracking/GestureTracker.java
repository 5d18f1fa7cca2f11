package tracking;

/**
 * Tracks a pointer's moves for the touch gesture handler: the last move (deltaX/deltaY) and the
 * mean velocity over the last sampleSize moves, for flings. The same as libGDX's package-private
 * GestureDetector.VelocityTracker.
 */
public final class GestureTracker {
    public final int sampleSize;
    public float lastX, lastY;
    public float deltaX, deltaY;
    public long lastTime;
    public int numSamples;
    public final float[] meanX;
    public final float[] meanY;
    public final long[] meanTime;

    public GestureTracker(int sampleSize) {
        this.sampleSize = sampleSize;
        meanX = new float[sampleSize];
        meanY = new float[sampleSize];
        meanTime = new long[sampleSize];
    }

    public void start(float x, float y, long timeStamp) {
        lastX = x;
        lastY = y;
        deltaX = 0;
        deltaY = 0;
        numSamples = 0;
        for (int i = 0; i < sampleSize; i++) {
            meanX[i] = 0;
            meanY[i] = 0;
            meanTime[i] = 0;
        }
        lastTime = timeStamp;
    }

    public void update(float x, float y, long currTime) {
        deltaX = x - lastX;
        deltaY = y - lastY;
        lastX = x;
        lastY = y;
        long deltaTime = currTime - lastTime;
        lastTime = currTime;
        int index = numSamples % sampleSize;
        meanX[index] = deltaX;
        meanY[index] = deltaY;
        meanTime[index] = deltaTime;
        numSamples++;
    }

    /** Pixels per second along x over the recorded moves (event times are in nanoseconds). */
    public float getVelocityX() {
        float time = average(meanTime) / 1000000000.0f;
        return time == 0 ? 0 : average(meanX) / time;
    }

    public float getVelocityY() {
        float time = average(meanTime) / 1000000000.0f;
        return time == 0 ? 0 : average(meanY) / time;
    }

    private float average(float[] values) {
        int n = Math.min(sampleSize, numSamples);
        if (n == 0) return 0;
        float sum = 0;
        for (int i = 0; i < n; i++) sum += values[i];
        return sum / n;
    }

    private float average(long[] values) {
        int n = Math.min(sampleSize, numSamples);
        if (n == 0) return 0;
        long sum = 0;
        for (int i = 0; i < n; i++) sum += values[i];
        return (float) sum / n;
    }
}
