package future;

import app.game2.DominoSkin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.WidgetFactory;

/**
 * Builds the draw and pass buttons that the domino boards put in the hand of the seat to play
 * (kind 4: domino, kind 5: mexican train).
 */
public final class TaggedValue {
    public final GameScreenFactory factory;
    public final DominoSkin skin;
    public final int kind;

    public TaggedValue(GameScreenFactory factory, DominoSkin skin, int kind) {
        this.factory = factory;
        this.skin = skin;
        this.kind = kind;
    }

    /** false: the draw button, a fan of tiles from the stock; true: the pass button. */
    public WidgetGroup createIcon(boolean pass) {
        if (!pass) {
            return WidgetFactory.createCardFan(factory.context.assets, skin, null, 64f, false);
        }
        Table button = new Table();
        button.add(WidgetFactory.createIconPanel(factory.context.assets, "icon-forward")).size(64f);
        return button;
    }

    public WidgetGroup createButton(boolean pass) {
        return createIcon(pass);
    }
}
