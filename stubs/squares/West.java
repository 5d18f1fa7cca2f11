// Stands for the missing vendored chess engine: board directions.
package squares;

public final class West extends Direction {
    public static final West INSTANCE = new West();

    private West() {
        super(-1, 0);
    }
}
