/*
 * Applies and describes encoded dice actions by writing into YahtzeeLogic.diceState. Type 0 locks
 * or unlocks one die, type 1 scores a line and moves on to the next player, and any other type
 * records a roll. Action fields are read with extract, using the per-type array (null for type 2)
 * that the constructor hands to FieldSlot.
 */
package app.games;

import app.game.FieldSlot;
import app.game.ObservedIntArray;
import text.Strings;

public final class DiceAction extends FieldSlot {
    public final int type;
    public final YahtzeeLogic logic;

    public DiceAction(YahtzeeLogic logic, int type) {
        super(logic.rollCommand, type == 1 ? new int[]{4} : type == 2 ? null : new int[]{3, 1});
        this.type = type;
        this.logic = logic;
    }

    @Override
    public final void clearSlot(int action) {
        int type = this.type;
        YahtzeeLogic logic = this.logic;
        int k = 0;
        switch (type) {
            case 0:
                {
                    // Register 1 is a bit mask of locked dice, one bit per die index. For example,
                    // locked 0b0101 becomes 0b0111 when die 1 is locked, and returns to 0b0101
                    // when it is unlocked.
                    int locked = logic.diceState.values[1];
                    boolean lock = arg(action, 1) == 1;
                    ObservedIntArray registers = logic.diceState;
                    if (lock) {
                        registers.setIfChanged(1, 1 << arg(action, 0) | locked);
                    } else {
                        registers.setIfChanged(1, ~(1 << arg(action, 0)) & locked);
                    }
                    return;
                }
            case 1:
                {
                    int current = Integer.numberOfTrailingZeros(logic.activeMask);
                    int register = arg(action, 0) + (current * 13 + 13);
                    int score = logic.scoreFor(current, arg(action, 0));
                    ObservedIntArray registers = logic.diceState;
                    registers.setIfChanged(register, score);
                    // Turn reset: the lock mask and register 0, which each roll increments, go to
                    // 0, and the die registers 2 to 6 go to -1 before advance.
                    registers.setIfChanged(1, 0);
                    registers.setIfChanged(0, 0);
                    for (; k < 5; k++) {
                        registers.setIfChanged(k + 2, -1);
                    }
                    logic.advance();
                    return;
                }
            default:
                for (int die = 0; die < 5; die++) {
                    int value = arg(action, die);
                    // A value of 0 leaves that die unchanged, so locked dice keep their face.
                    if (value > 0) {
                        logic.diceState.setIfChanged(die + 2, value);
                    }
                }
                logic.diceState.add(0, 1);
                return;
        }
    }

    @Override
    public final String describe(int action) {
        int type = this.type;
        switch (type) {
            case 0:
                return Strings.format("%08x [Lock dice %d to %b]", action, arg(action, 0), arg(action, 1) == 1);
            case 1:
                return Strings.format("%08x [Mark line %d]", action, arg(action, 0));
            default:
                return Strings.format("%08x [Rolled %d %d %d %d %d]", action, arg(action, 0), arg(action, 1), arg(action, 2), arg(action, 3), arg(action, 4));
        }
    }

    /** Field i of the action. */
    private int arg(int action, int i) {
        return extract(action, i);
    }
}
