// Stands for the missing vendored chess engine: board directions.
package squares;

public final class North extends Direction {
    public static final North INSTANCE = new North();

    private North() {
        super(0, 1);
    }
}
