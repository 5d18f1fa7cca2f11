package org.welvidex.fpack.widgets;

import dnd.CellNode;

public final class TileDropTarget extends com.badlogic.gdx.scenes.scene2d.utils.j_2 {
    public final PlayerCountSelector board;
    public final int index;

    public TileDropTarget(ShaderGroup group, PlayerCountSelector board, int index) {
        super(group);
        this.board = board;
        this.index = index;
    }

    @Override
    public boolean a(com.badlogic.gdx.scenes.scene2d.utils.i_2 source, CellNode payload, float x, float y) {
        // Returns true for every source, payload and position.
        return true;
    }

    @Override
    public void b(com.badlogic.gdx.scenes.scene2d.utils.i_2 source, CellNode payload, float x, float y) {
        // index must be valid in both playerCounts and flags.
        board.selectPlayers(board.playerCounts[index], board.flags[index]);
    }
}
