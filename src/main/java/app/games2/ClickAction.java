/*
 * A single click listener whose behaviour is chosen by the integer type fixed at construction.
 * Types 0 to 3 act on a chess board: each plays a click through the owning chooser's game context,
 * then plays a move or sets the zoom mode. Any other type takes the default branch, which plays a
 * click and applies a player-count choice. owner and target are untyped fields that each branch
 * casts to what it expects.
 */
package app.games2;

import app.core4.SoundManager;
import app.games.ChessGame2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import org.welvidex.bgl.ui.games.ChessBoardWidget;
import org.welvidex.fpack.widgets.PlayerCountSelector;

public final class ClickAction extends ClickListener {

    /**
     * The first constructor fixes this at 4, so those listeners always reach the default branch.
     */
    public final int type;
    public final WidgetGroup owner;
    public final Object target;
    public final int index;

    /**
     * index selects the matching entries of the selector's playerCounts and flags arrays.
     */
    public ClickAction(SoundManager target, PlayerCountSelector owner, int index) {
        type = 4;
        this.target = target;
        this.owner = owner;
        this.index = index;
    }

    /**
     * For types 0 to 3 the owner must be a PieceSetChooser whose callback is a ChessGame;
     * otherwise the casts in clicked throw.
     */
    public ClickAction(PieceSetChooser owner, ChessBoardWidget target, int index, int type) {
        this.type = type;
        this.owner = owner;
        this.target = target;
        this.index = index;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        switch (type) {
            case 0:
                // The click sound is reached through the chooser's callback context, not through
                // target.
                SoundManager soundManager = ((ChessGame)((PieceSetChooser) owner).callback).context.sounds;
                soundManager.playClick();
                PieceSetChooser chooser = (PieceSetChooser)owner;
                // The chooser is hidden first, then the board plays move index.
                chooser.hide();
                ChessBoardWidget board = ((ChessBoardWidget) target);
                board.playMove(index);
                break;
            case 1:
                soundManager = ((ChessGame)((PieceSetChooser) owner).callback).context.sounds;
                soundManager.playClick();
                board = ((ChessBoardWidget) target);
                // Types 1 and 2 run the same steps: a click, then setZoomMode(index, true, false).
                board.setZoomMode(index, true, false);
                break;
            case 2:
                soundManager = ((ChessGame)((PieceSetChooser) owner).callback).context.sounds;
                soundManager.playClick();
                board = ((ChessBoardWidget) target);
                board.setZoomMode(index, true, false);
                break;
            case 3:
                soundManager = ((ChessGame)((PieceSetChooser) owner).callback).context.sounds;
                soundManager.playClick();
                board = ((ChessBoardWidget) target);
                // For type 3 the click always sounds, but the zoom only changes when the
                // ChessGame2 state reports that index can be selected.
                if (((ChessGame2)board.state).canSelect(index)) {
                    board.setZoomMode(index, true, false);
                }
                break;
            default:
               ((SoundManager)target).playClick();
               PlayerCountSelector selector = (PlayerCountSelector)owner;
               // Both arrays need at least index + 1 entries, or this throws.
               selector.selectPlayers(selector.playerCounts[index], selector.flags[index]);
        }
    }

}
