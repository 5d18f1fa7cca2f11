// Stands for the missing vendored chess engine: board directions.
package squares;

public final class South extends Direction {
    public static final South INSTANCE = new South();

    private South() {
        super(0, -1);
    }
}
