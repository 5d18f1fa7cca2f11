package app.games;

import app.game.FieldSlot;
import text.Strings;

/**
 * Shisensho's pair removal. Fields 0 and 1 hold cells as column + 16 * row, field 2 the
 * orientation of the path and field 3 its position, stored plus one. Both tiles go to slot 144.
 */
public final class ShisenshoPairs extends FieldSlot {
    public final WideDealGame game;

    public ShisenshoPairs(WideDealGame game) {
        super(game.layout, 8, 8, 1, 5);
        this.game = game;
    }

    /** The fourth value is stored one higher, and describe subtracts 1 again. */
    @Override
    public int withValues4(int first, int second, int third, int fourth) {
        return super.withValues4(first, second, third, fourth + 1);
    }

    @Override
    public void clearSlot(int action) {
        int first = extract(action, 0);
        int second = extract(action, 1);
        game.firstLayer.move(game.firstLayer.slots[first], 144);
        game.firstLayer.move(game.firstLayer.slots[second], 144);
    }

    @Override
    public String describe(int action) {
        return Strings.format("[%d,%d] -> %s at %d -> [%d,%d]", extract(action, 0) % 16, extract(action, 0) / 16,
                extract(action, 2) == 1 ? "V" : "H", extract(action, 3) - 1, extract(action, 1) % 16, extract(action, 1) / 16);
    }
}
