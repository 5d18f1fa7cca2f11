/*
 * Slot handler that, when cleared, deals the top item of slot 5 in the game's first layer to each
 * player slot in turn.
 */
package app.games;

import app.game.FieldSlot;
import app.game.PackedSlotMap;

public final class ColumnFiller extends FieldSlot {
    public final OhHellGame game;

    public final int mode;

    public ColumnFiller(OhHellGame game, ResultNotifier receiver, int mode) {
        super(receiver);
        this.game = game;
        this.mode = mode;
    }


    @Override
    public void clearSlot(int selected) {
        // Mode 2 serves five player slots and other modes serve four; each pass marks the moved
        // item with value 1, and passes do nothing once slot 5 is empty.
        final int len = mode == 2 ? 5 : 4;
        for (int j = 0; j < len; j++) {
            OhHellGame s = this.game;
            if (!s.firstLayer.isSlotEmpty(5)) {
                final PackedSlotMap layer = s.firstLayer;
                layer.setValue(layer.slots[5], 1);
                layer.move(layer.slots[5], OhHellGame.playerSlots[j]);
            }
        }
    }
}
