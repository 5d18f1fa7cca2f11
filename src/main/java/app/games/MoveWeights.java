/*
 * Holds a pair of weight bounds and an index list. The varargs array is stored as the caller
 * passed it.
 */
package app.games;

public final class MoveWeights {
    public final float minWeight;
    public final float maxWeight;
    public final int[] indexes;

    public MoveWeights(float min, float max, int...indexes) {
        this.minWeight = min;
        this.maxWeight = max;
        this.indexes = indexes;
    }
}
