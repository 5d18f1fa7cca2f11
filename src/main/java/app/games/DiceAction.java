package app.games;

import engine.ActionType;
import engine.Registers;
import text.Strings;

public final class DiceAction extends ActionType {
    public final int type;
    public final DiceLogic logic;

    public DiceAction(DiceLogic logic, int type) {
        // Type 0 encodes a die index and a lock flag, type 1 a line, and type 2 the five rolled
        // values.
        super(logic.actionTypes, type == 1 ? new int[]{4} : type == 2 ? null : new int[]{3, 1});
        this.type = type;
        this.logic = logic;
    }

    @Override
    public final int limit(int index) {
        switch (type) {
            case 1:
                return super.limit(index);
            default:
                return super.limit(index);
        }
    }

    @Override
    public final void execute(int action) {
        int type = this.type;
        DiceLogic logic = this.logic;
        int k = 0;
        switch (type) {
            case 0:
                {
                    // Register 1 is a bitmask of locked dice. Example: 0b0101 with die 1 locked
                    // becomes 0b0111.
                    int locked = logic.registers.values[1];
                    boolean lock = arg(action, 1) == 1;
                    Registers registers = logic.registers;
                    if (lock) {
                        registers.set(1, 1 << arg(action, 0) | locked);
                    } else {
                        registers.set(1, ~(1 << arg(action, 0)) & locked);
                    }
                    return;
                }
            case 1:
                {
                    // Player index from the one-bit turn mask: turn 4 gives 2.
                    int current = Integer.numberOfTrailingZeros(logic.turn);
                    int register = arg(action, 0) + (current * 13 + 13);
                    int score = logic.score(current, arg(action, 0));
                    Registers registers = logic.registers;
                    registers.set(register, score);
                    // Clears locks and the roll count, and sets the dice registers 2 to 6 to -1.
                    registers.set(1, 0);
                    registers.set(0, 0);
                    for (; k < 5; k++) {
                        registers.set(k + 2, -1);
                    }
                    logic.commitTurn();
                    return;
                }
            default:
                for (int die = 0; die < 5; die++) {
                    int value = arg(action, die);
                    // A zero leaves the previous value of that die unchanged.
                    if (value > 0) {
                        logic.registers.set(die + 2, value);
                    }
                }
                logic.registers.add(0, 1);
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
}
