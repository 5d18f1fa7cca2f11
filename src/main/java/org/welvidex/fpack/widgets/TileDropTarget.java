/*
 * Drop target over a ShaderGroup that accepts every drag. On drop it selects the player count and
 * flag stored at its index in the board's arrays.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;

public final class TileDropTarget extends DragAndDrop.Target {
    public final PlayerCountSelector board;
    public final int index;

    public TileDropTarget(ShaderGroup group, PlayerCountSelector board, int index) {
        super(group);
        this.board = board;
        this.index = index;
    }

    @Override
    public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
        // Always accepting means the red valid-drag actor appears over any target.
        return true;
    }

    @Override
    public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
        board.selectPlayers(board.playerCounts[index], board.flags[index]);
    }
}
