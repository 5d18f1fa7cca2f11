/*
 * Field slot that packs two small numbers into one int, renders the packed int as text, and lists
 * all six rolls of a die. The constructor taking a BitLayout builds the dice form (variant 1),
 * whose width comes from the bits needed for the face count. The constructor taking a notifier
 * builds variant 0, which swaps the two withValue arguments and labels its fields as validation
 * mask and cause.
 */
package app.games;

import app.game.BitLayout;
import app.game.FieldSlot;
import com.badlogic.gdx.utils.IntArray;
import text.Strings;

public final class DiceRoll extends FieldSlot {
    public final int variant;

    public DiceRoll(BitLayout shift, int faces) {
        super(shift, BitLayout.bitsFor(faces), 3);
        this.variant = 1;
    }

    @Override
    public int withValue(int wrap, int value) {
        switch (variant) {
            // Variant 0 passes the arguments in reverse order, so both forms store the same field
            // positions differently.
            case 0: return super.withValue(value, wrap);
            default: return super.withValue(wrap, value);
        }
    }

    @Override
    public String describe(int complex) {
        switch (variant) {
            case 0:
                return Strings.format("%08x [Draw with validation mask: %d, cause: %d]",
                                      complex, extract(complex, 1), extract(complex, 0));
            default:
                return Strings.format("%08x [Dice #%d roll with %d result (6 face dice)]",
                                      complex, extract(complex, 0), extract(complex, 1));
        }
    }

    /**
     * Adds six packed values in ascending result order; for die 2 these are withValue(2, 1)
     * through withValue(2, 6).
     */
    public void collectValues(int wrap, IntArray handSlot) {
        handSlot.add(withValue(wrap, 1));
        handSlot.add(withValue(wrap, 2));
        handSlot.add(withValue(wrap, 3));
        handSlot.add(withValue(wrap, 4));
        handSlot.add(withValue(wrap, 5));
        handSlot.add(withValue(wrap, 6));
    }


    public DiceRoll(ResultNotifier settings) {
        super(settings, 2, 2);
        this.variant = 0;
    }

    /** Same as collectValues: offers die wrap's throws. */
    public void addMoves(int wrap, IntArray handSlot) {
        collectValues(wrap, handSlot);
    }
}
