package app.games;

/**
 * The four klotski tile shapes: 1x1, vertical 2x1, horizontal 1x2 and 2x2.
 */
public enum TileShape {
    TILE_1, TILE_2V, TILE_2H, TILE_4
}
