package app.games2;

import com.badlogic.gdx.scenes.scene2d.Actor;

import org.welvidex.fpack.widgets.SnapScrollPane;

/**
 * The klotski layout chooser of the options panel: a row of layout previews, each carrying its
 * layout index as user object; the layout it settles on becomes the game's "board.type".
 */
public final class PlayerDialog extends SnapScrollPane {

    public final KlotskiGame game;

    public PlayerDialog(KlotskiGame game) {
        super();
        this.game = game;
    }

    @Override
    public void onSnap() {
        final Actor s = lastSnapped;
        if (s == null) {
            return;
        }
        game.gameDef.setVariable((Integer) s.getUserObject(), "board.type");
    }
}
