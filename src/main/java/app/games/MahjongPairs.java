package app.games;

import app.game.FieldSlot;

/**
 * Mahjong's pair removal: fields are the first tile, its side, the second tile and its side; both
 * tiles go to their parking slots (4760 + tile).
 */
public final class MahjongPairs extends FieldSlot {
    public final MahjongBoard board;

    public MahjongPairs(MahjongBoard board) {
        super(board.layout, 8, 2, 8, 2);
        this.board = board;
    }

    @Override
    public void clearSlot(int action) {
        int first = extract(action, 0);
        int second = extract(action, 2);
        board.firstLayer.move(board.firstLayer.getItem(first), first + 4760);
        board.firstLayer.move(board.firstLayer.getItem(second), second + 4760);
    }
}
