// Stands for the missing vendored chess engine: sliding piece directions.
package squares;

import java.util.Arrays;
import java.util.List;

/** The directions the sliding pieces move along. */
public final class SlideDirections {
    public static final List<Direction> rook = Arrays.asList(North.INSTANCE, East.INSTANCE, South.INSTANCE, West.INSTANCE);
    public static final List<Direction> bishop = Arrays.asList(NorthEast.INSTANCE, SouthEast.INSTANCE, SouthWest.INSTANCE, NorthWest.INSTANCE);
    public static final List<Direction> queen = Arrays.asList(North.INSTANCE, NorthEast.INSTANCE, East.INSTANCE, SouthEast.INSTANCE,
            South.INSTANCE, SouthWest.INSTANCE, West.INSTANCE, NorthWest.INSTANCE);

    private SlideDirections() {
    }
}
