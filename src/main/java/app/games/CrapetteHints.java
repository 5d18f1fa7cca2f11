package app.games;

import app.game.FieldSlot;

/**
 * Crapette's hint move: turns up the hidden top card of a slot (GameAction kind 2 un-merged).
 */
public final class CrapetteHints extends FieldSlot {
    public final CrapetteGame2 game;

    public CrapetteHints(CrapetteGame2 game) {
        super(game.slotBinder, 7);
        this.game = game;
    }

    public int moveFor(int slot) {
        return getValue(slot);
    }

    @Override
    public void clearSlot(int action) {
        int slot = extract(action, 0);
        game.slotMap.setValue(game.slotMap.slots[slot], 1);
    }

    @Override
    public String describe(int action) {
        return "Turn card in slot #" + extract(action, 0);
    }
}
