// Stands for the missing vendored chess engine (chess4j): board directions.
package squares;

public final class South extends Direction {
    public static final South INSTANCE = new South();

    private South() {
        super(0, -1);
    }
}
