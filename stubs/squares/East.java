// Stands for the missing vendored chess engine: board directions.
package squares;

public final class East extends Direction {
    public static final East INSTANCE = new East();

    private East() {
        super(1, 0);
    }
}
