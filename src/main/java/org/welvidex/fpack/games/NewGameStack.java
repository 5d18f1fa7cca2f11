/*
 * Stack holding two button groups in the same space, with only one shown at a time. firstGroup
 * holds undo-style step buttons and secondGroup holds the new-game button, plus a step button when
 * undo is allowed. Each frame act compares world.hasStage() with cachedState and calls
 * refreshVisibility on any change, which cross-fades between the groups. Layout is vertical when
 * the control is zoomed and horizontal otherwise.
 */
package org.welvidex.fpack.games;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import org.welvidex.bgl.ui.games.ClickAndKeyListener;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.widgets.WidgetFactory;
import history.StateStack;

public final class NewGameStack extends Stack {

    public final ZoomControl gameUi;

    public final WidgetGroup secondGroup;

    public final WidgetGroup firstGroup;
    /**
     * Last hasStage() value acted on, so the fade only restarts when that value actually changes.
     */
    public boolean cachedState;

    public NewGameStack(app.game2.GameScreen context, ZoomControl ui, StateStack stateStack, GameScreen screen) {
        super();
        this.gameUi = ui;
        // Only the children take touches, so empty parts of the stack let taps through to the game
        // below.
        setTouchable(Touchable.childrenOnly);

        // New Game (second group)
        Actor newGameButton = WidgetFactory.createPlayerBadge(
                context.assets,
                context.strings,
                screen.config.gameDef,
                "options.new-game",
                true
        );

        // The listener with code 1 gives the new-game button its click and key handling.
        newGameButton.addListener(new ClickAndKeyListener(context, screen, 1));

        if (ui.isZoomed()) {
            // Zoomed => vertical
            firstGroup = new VerticalGroup();
            secondGroup = new VerticalGroup();
            // A game without undo shows only the new-game button, and firstGroup stays empty.
            if (!((AnimatedGroup) ui).world.spec.game.allowUndo) {
                secondGroup.addActor(newGameButton);
            } else {
                firstGroup.addActor(new StepButton(context, stateStack, 0));
                firstGroup.addActor(new StepButton(context, stateStack, 1));
                secondGroup.addActor(newGameButton);
                secondGroup.addActor(new StepButton(context, stateStack, 1));
            }
        } else {
            // Normal => horizontal
            firstGroup = new HorizontalGroup();
            secondGroup = new HorizontalGroup();
            if (!((AnimatedGroup) ui).world.spec.game.allowUndo) {
                secondGroup.addActor(newGameButton);
            } else {
                // In horizontal layout the step buttons are added in the reverse order of the
                // vertical layout, so their on-screen order differs between the two layouts.
                firstGroup.addActor(new StepButton(context, stateStack, 1));
                firstGroup.addActor(new StepButton(context, stateStack, 0));
                secondGroup.addActor(new StepButton(context, stateStack, 1));
                secondGroup.addActor(newGameButton);
            }
        }

        // The stack applies its own transform so it can be scaled as a whole; the groups skip
        // theirs, which keeps their drawing cheaper.
        setTransform(true);
        firstGroup.setTransform(false);
        secondGroup.setTransform(false);
        addActor(firstGroup);
        addActor(secondGroup);
        // Both groups start hidden at zero alpha, so whichever one refreshVisibility shows fades
        // in from fully transparent.
        secondGroup.getColor().a = 0.0f;
        secondGroup.setVisible(false);
        firstGroup.getColor().a = 0.0f;
        firstGroup.setVisible(false);

        refreshVisibility();
    }

    @Override
    public final void act(float delta) {
        // Only visible children are acted on, so a group that its fade sequence has hidden stops
        // running actions until it is shown again.
        Actor temp[] = getChildren().begin();
        for (int i = 0, n = getChildren().size; i < n; i++) {
            if (temp[i].isVisible()) temp[i].act(delta);
        }
        getChildren().end();

        // hasStage() is read every frame, and a change in either direction starts the cross-fade.
        boolean hasStage = ((AnimatedGroup) gameUi).world.hasStage();
        if (hasStage != cachedState) {
            refreshVisibility();
        }
    }

    /**
     * Cross-fades from one group to the other according to world.hasStage(), which is recorded in
     * cachedState.
     */
    public final void refreshVisibility() {
        cachedState = ((AnimatedGroup) gameUi).world.hasStage();
        // Clearing pending actions first stops a fade-out still running from an earlier change
        // from hiding a group that is being shown now.
        firstGroup.clearActions();
        secondGroup.clearActions();

        if (cachedState) {
            // The outgoing group stops taking touches at once, so taps during its 0.25 s fade-out
            // cannot reach its buttons.
            firstGroup.setTouchable(Touchable.disabled);
            firstGroup.addAction(
                    Actions.sequence(
                            Actions.fadeOut(0.25f),
                            Actions.hide()
                    )
            );
            secondGroup.setTouchable(Touchable.childrenOnly);
            secondGroup.setVisible(true);
            secondGroup.addAction(Actions.fadeIn(0.25f));
            // Bringing the incoming group to the front draws it over the fading one and gives it
            // first chance at touches.
            secondGroup.toFront();
        } else {
            secondGroup.setTouchable(Touchable.disabled);
            secondGroup.addAction(
                    Actions.sequence(
                            Actions.fadeOut(0.25f),
                            Actions.hide()
                    )
            );
            firstGroup.setVisible(true);
            firstGroup.setTouchable(Touchable.childrenOnly);
            firstGroup.addAction(Actions.fadeIn(0.25f));
            firstGroup.toFront();
        }
    }
}
