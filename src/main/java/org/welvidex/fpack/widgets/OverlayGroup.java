/*
 * A full-screen group that ignores touches, so actors placed in it draw over the stage without
 * taking input; its constructor arguments are not kept.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

import app.game2.GameScreen;
import app.game.GameSetup;

public final class OverlayGroup extends WidgetGroup {

    public int slot;

    public OverlayGroup(GameScreen game, GameSetup settings) {
        new Vector2();
        setFillParent(true);
        setTouchable(Touchable.disabled);
    }
}
