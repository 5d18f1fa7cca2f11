package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.game2.GameScreen;
import app.physics.SwitchableBody;
import org.welvidex.bgl.ui.widgets.DiceRollerWidget;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.bgl.ui.widgets.PawnPlacement;
import org.welvidex.bgl.ui.widgets.SkinSpec;
import org.welvidex.fpack.widgets.LockedOverlayListener;
import org.welvidex.fpack.widgets.SnapScrollPane;

/**
 * A dice skin preview of the dice chooser (GameActionListener mode 1): a first tap snaps the
 * chooser to it, a tap on the snapped preview selects its skin and gives it to the dice on the
 * stage.
 */
public final class DiceSkinListener extends ClickListener {

    public final GameScreen screen;
    public final SnapScrollPane selector;
    public final SkinSpec spec;
    public final ModalBackground dialog;

    public DiceSkinListener(GameScreen screen, SnapScrollPane selector, SkinSpec spec, ModalBackground dialog) {
        this.screen = screen;
        this.selector = selector;
        this.spec = spec;
        this.dialog = dialog;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        screen.sounds.playClick();
        if (selector.lastSnapped != event.getListenerActor()) {
            selector.snapTarget = event.getListenerActor();
            return;
        }
        final SkinSpec[] palettes = screen.diceSkins.palettes;
        for (int i = 0; i < palettes.length; i++)
            if (palettes[i] == spec) {
                // Without the full version only skins 0 to 2 can be chosen; a higher one shows the
                // locked panel and leaves the choice as it was.
                if (i >= 3 && !screen.preferences.hasFullVersion()) {
                    LockedOverlayListener.createLockedPanel(screen, event.getStage());
                    return;
                }
                screen.settings.diceFaces[1] = i;
                refreshDice(event.getStage().getRoot());
                if (screen.tracker != null)
                    screen.tracker.logEvent("skinning", "dice", "");
                dialog.hideWithFade();
                return;
            }
        // Reached only when the spec is none of the stage's dice skins.
        throw new GdxRuntimeException("Invalid dice definition");
    }

    /**
     * Walks the actor tree, skipping the chooser, and gives every die of a dice roller a body of
     * the chosen skin that takes over the old one's transform and velocities, so rolling dice keep
     * moving.
     */
    public final void refreshDice(Actor actor) {
        if (actor == selector) {
            return;
        }
        if (actor instanceof DiceRollerWidget) {
            final DiceRollerWidget roller = (DiceRollerWidget) actor;
            for (int j = 0; j < roller.dice.size; j++) {
                final PawnPlacement die = roller.dice.get(j);
                final SwitchableBody old = die.instance, body = spec.createInstance(roller.world);
                body.setBodyTransform(old.modelInstance.transform);
                body.applyForce(old.tmpVector.set(old.activeBody.angularVelocity));
                body.moveBody(old.tmpVector.set(old.activeBody.linearVelocity));
                // A parked die has no body on the board; it shows the new one when placed.
                if (roller.boardView.bodies.removeValue(old, true)) {
                    roller.boardView.bodies.add(body);
                }
                old.dispose();
                die.instance = body;
            }
        } else if (actor instanceof Group) {
            final Array<Actor> children = ((Group) actor).getChildren();
            for (int i = 0, n = children.size; i < n; i++) {
                refreshDice(children.get(i));
            }
        }
    }
}
