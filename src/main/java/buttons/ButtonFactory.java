package buttons;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.WidgetFactory;

/**
 * Makes the captioned buttons of a board's dialogs (the backgammon board: kind 9): the primary
 * (yes/accept) button shows the ok icon, the other one the cancel icon.
 */
public final class ButtonFactory {
    public final GameScreenFactory factory;
    public final int kind;

    public ButtonFactory(GameScreenFactory factory, int kind) {
        this.factory = factory;
        this.kind = kind;
    }

    public Table create(String caption, boolean primary) {
        return WidgetFactory.createIconWithCaption(factory.context.assets, primary ? "icon-ok" : "icon-cancel", caption);
    }
}
