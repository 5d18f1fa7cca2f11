/*
 * Builds a button drawn with the skin's "invisible" style, holding a 32-pixel background icon with
 * a localized caption five pixels to its right.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import app.game2.GameScreen;
import app.carousel.MenuScreen;
import org.welvidex.fpack.games.ClickAction;
import app.font.PixelSnapLabel;

/**
 * A button for selecting the background
 */
public final class IconSelectButton extends Button {

    public static final int STATE_NORMAL = 0;

    public IconSelectButton(GameScreen game, MenuScreen menu) {
        super(game.skin, "invisible");

        var assets = game.assets;
        var colorIcon = WidgetFactory.createIconPanel(assets, "icon-background");

        var icon = colorIcon.findActor("icon");
        icon.setSize(32, 32);

        add(colorIcon).size(32);

        add(new PixelSnapLabel(game.strings.get("select.background"), game.skin))
                .padLeft(5);

        // Clicks are routed through ClickAction with code 4, which receives this button, the game
        // and the menu and decides the response.
        addListener(new ClickAction(this, game, menu, 4));
    }
}
