/*
 * One click listener serves three modes fixed at construction. Mode 0 toggles hints on a game
 * options bar and tints its highlight while pressed. Mode 1 applies a chosen dice definition and
 * swaps the dice in an actor tree through refreshDice. Any other mode checks a typed player name
 * and then creates and saves a new player. The touch overrides act only in mode 0, and obj1, obj2
 * and panel hold different types per mode, so each branch casts them to what its constructor
 * supplied.
 */
package org.welvidex.bgl.ui.games;

import app.game2.GameScreen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

public final class GameActionListener extends ClickListener {

    /**
     * Selects the branch in every override: 0 for the options bar, 1 for dice selection, any other
     * value for name entry.
     */
    public final int mode;

    public final WidgetGroup owner;
    public final Object obj2;
    /**
     * In mode 0 obj2 is the pressed tint (alpha 0.25) and obj1 the idle tint (alpha 0.15); in
     * other modes obj2 is the GameScreen and obj1 the selection group or the text field.
     */
    public final Object obj1;
    /**
     * A dialog in mode 0, the dice definition this listener stands for in mode 1, and the name
     * entry panel otherwise.
     */
    public final Disposable panel;

    @Override
    public void clicked(InputEvent event, float x, float y) {
        switch (mode) {
            case 0:
                GameOptionsBar bar = (GameOptionsBar) owner;
                bar.gameView.clickSound.play();
                // Hints toggle only while the match is unfinished, but the click sound plays
                // either way.
                if (!((rules.MatchGame) bar.gameView.model).isFinished()) {
                    bar.gameView.hintsVisible ^= true;
                }
                break;
            case 1:
                ((GameScreen) obj2).clickSound.play();
                Actor selected = ((org.welvidex.fpack.widgets.SelectionGroup) obj1).selected;
                // The click applies only when the group's selected actor carries this listener's
                // dice definition; otherwise event.c is stored as the group's lastTarget and
                // nothing else changes.
                if (selected == null || selected.getUserObject() != (org.welvidex.bgl.ui.widgets.DiceDefinition) panel) {
                    ((org.welvidex.fpack.widgets.SelectionGroup) obj1).lastTarget = event.c;
                    return;
                }

                final org.welvidex.bgl.ui.widgets.DiceDefinition dice = (org.welvidex.bgl.ui.widgets.DiceDefinition) ((org.welvidex.fpack.widgets.SelectionGroup) obj1).selected.getUserObject();
                final org.welvidex.bgl.ui.widgets.DiceSet diceSet = ((GameScreen) obj2).diceSet;
                // The selected definition is looked up in the dice set by identity, and its index
                // i is written to state.choices[1] before refreshDice runs, because refreshDice
                // reads the definition from that slot.
                for (int i = 0; i < diceSet.dice.length; i++)
                    if (dice == diceSet.dice[i]) {
                        if (!((GameScreen) obj2).premium.isUnlocked()) {
                            // Without premium, only indices 0 to 2 are free: a match at i = 4
                            // shows the unlock prompt and keeps the old choice.
                            if (i >= 3) {
                                org.welvidex.fpack.widgets.UnlockPrompt.show((GameScreen) obj2, event.a);
                                return;
                            }
                        }
                        ((GameScreen) obj2).state.choices[1] = i;
                        // Must refresh players's dice
                        refreshDice(event.a.e);
                        // A null analytics service just skips the event log.
                        services.Analytics api = ((GameScreen) obj2).analytics;
                        if (api != null) {
                            ((tracking.EventTracker) api).logEvent("skinning", "dice", "");
                        }
                        ((org.welvidex.bgl.ui.widgets.DiceSelectionPanel) owner).close();
                        return;
                    }

                // Reached only when the selected definition is not in the dice set.
                throw new GdxRuntimeException("Invalid dice definition");
            default:
                ((GameScreen) obj2).clickSound.play();
                view.MessageDialog dlg;
                String userName = ((TextField) obj1).getText();
                // The name is trimmed before the length check, so "  ab " counts as 2 characters
                // and is rejected, while 3 or more pass.
                userName = kotlin.text.StringsKt.trim((CharSequence) userName).toString();
                if (userName.length() < 3) {
                    // cancel() clears this listener's pressed state before the error dialog opens
                    // over it.
                    cancel();
                    // The error dialog holds one centred label and one OK button wired to
                    // DialogButtonListener with code 1, and is shown on the entry panel's stage.
                    dlg = new view.MessageDialog(((GameScreen) obj2).skin, ((GameScreen) obj2).bundle.get("invalid.name.title"), ((GameScreen) obj2).skin.getDrawable("dark-gray"), ((GameScreen) obj2).dialogStyle);
                    Label label = new controls.WrappedLabel(((GameScreen) obj2).bundle.get("invalid.name"), ((GameScreen) obj2).skin);
                    label.setAlignment(Align.center);
                    ((Table) dlg.content).add(label).colspan(2).pad(2).row();
                    Actor actionNode = org.welvidex.fpack.widgets.ButtonFactory.create(((GameScreen) obj2).buttonSkin, ((GameScreen) obj2).bundle, "icon-ok", "ok");
                    actionNode.addListener(new listeners.DialogButtonListener((GameScreen) obj2, dlg, 1));
                    ((Table) dlg.content).add(actionNode).center().expand();
                    dlg.show(((org.welvidex.fpack.widgets.NameEntryPanel) panel).getStage());
                } else {
                    ((org.welvidex.fpack.widgets.NameEntryPanel) panel).clear();
                    // A valid name builds a Player with the skin path chosen in the selector and
                    // adds it to the store. It is set as player 0, the panel is locked against
                    // touches, and the state is marked inactive with phase 14. The state is saved
                    // before the panel closes.
                    engine.Player player = new engine.Player();
                    player.skinPath = ((org.welvidex.fpack.widgets.SkinSelector) owner).getSelectedSkinPath();
                    player.name = userName;
                    player.skin = ((GameScreen) obj2).skin;
                    ((engine.PlayerStore) ((GameScreen) obj2).playerData.store).add(player);
                    ((GameScreen) obj2).state.setPlayer(null, 0, player);
                    ((org.welvidex.fpack.widgets.NameEntryPanel) panel).setTouchable(Touchable.disabled);
                    ((GameScreen) obj2).state.active = false;
                    ((GameScreen) obj2).state.phase = 14;
                    ((GameScreen) obj2).saveState();
                    ((org.welvidex.fpack.widgets.NameEntryPanel) panel).close();
                }
                break;
        }
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        switch (mode) {
            case 0:
                // The super call runs first so that isPressed() already reflects this touch when
                // the tint is picked.
                boolean touchDown = super.touchDown(event, x, y, pointer, button);
                ((GameOptionsBar) owner).highlight.setColor(isPressed() ? (Color) obj2 : (Color) obj1);
                return touchDown;
            default:
                return super.touchDown(event, x, y, pointer, button);
        }
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        switch (mode) {
            case 0:
                // Dragging off the actor makes isPressed() false, so the highlight falls back to
                // the idle tint, and dragging back restores the pressed one.
                super.touchDragged(event, x, y, pointer);
                ((GameOptionsBar) owner).highlight.setColor(isPressed() ? (Color) obj2 : (Color) obj1);
                break;
            default:
                super.touchDragged(event, x, y, pointer);
                break;
        }
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        switch (mode) {
            case 0:
                // After release isPressed() is false, so the highlight returns to the idle tint.
                super.touchUp(event, x, y, pointer, button);
                ((GameOptionsBar) owner).highlight.setColor(isPressed() ? (Color) obj2 : (Color) obj1);
                break;
            default:
                super.touchUp(event, x, y, pointer, button);
                break;
        }
    }

    /**
     * Constructor for mode 0: the dialog goes into panel, and two white colours with alpha 0.25
     * and 0.15 serve as the pressed and idle tints.
     */
    public GameActionListener(GameOptionsBar owner, view.BaseDialog dlg) {
        this.mode = 0;
        this.owner = owner;
        this.panel = dlg;
        this.obj2 = new Color(1, 1, 1, 0.25f);
        this.obj1 = new Color(1, 1, 1, 0.15f);
    }

    /**
     * Constructor for every other mode, where obj2 is the GameScreen.
     */
    public GameActionListener(GameScreen screen, Actor obj1, Disposable panel, WidgetGroup owner, int mode) {
        this.mode = mode;
        this.obj2 = screen;
        this.obj1 = obj1;
        this.panel = panel;
        this.owner = owner;
    }

    /**
     * Applies the definition at state.choices[1] to an actor tree. Dice areas get new physics
     * bodies, dice widgets get the new model, and groups update themselves if they are dice views
     * or previews and then recurse into each child.
     */
    public final void refreshDice(Actor actor) {
        final org.welvidex.bgl.ui.widgets.DiceSet diceSet = ((GameScreen) obj2).diceSet;
        final org.welvidex.bgl.ui.widgets.DiceDefinition dice = diceSet.dice[((GameScreen) obj2).state.choices[1]];

        if (actor instanceof org.welvidex.bgl.ui.widgets.DiceArea) {
            org.welvidex.bgl.ui.widgets.DiceArea dc = (org.welvidex.bgl.ui.widgets.DiceArea) actor;
            // Each entry's body is replaced by one created in its area's world, which copies the
            // old transform and passes on the old linear and angular velocities through the shared
            // tmp vector.
            for (int j = 0; j < dc.entries.size; j++) {
                org.welvidex.bgl.ui.widgets.DiceEntry db = dc.getEntry(j);
                org.welvidex.bgl.ui.widgets.DiceArea p = db.area;
                physics.DiceBody body = dice.createInstance(((org.welvidex.bgl.ui.widgets.DiceArea) p).world);
                body.setBodyTransform(db.body.instance.transform);
                body.applyForce(db.body.tmp.set(db.body.activeBody.linearVelocity));
                body.moveBody(db.body.tmp.set(db.body.activeBody.angularVelocity));
                org.welvidex.bgl.ui.widgets.DiceScene sb = p.scene;
                // The old body leaves the scene (matched by identity) before it is disposed, then
                // the new body is added and stored in the entry.
                sb.bodies.removeValue(db.body, true);
                db.body.dispose();
                sb.bodies.add(body);
                db.body = body;
            }
        } else if (actor instanceof org.welvidex.bgl.ui.widgets.DiceWidget) {
            org.welvidex.bgl.ui.widgets.DiceWidget dw = (org.welvidex.bgl.ui.widgets.DiceWidget) actor;
            // A widget anywhere inside the selection group obj1 is left unchanged; the loop climbs
            // parents until it reaches null.
            if (dw.getParent() != null) {
                Actor wnd = dw.getParent();
                while (wnd != null) {
                    if (wnd == (org.welvidex.fpack.widgets.SelectionGroup) obj1)
                        return;
                    wnd = wnd.getParent();
                }
            }
            dw.dice = dice;
            // The model is fetched from the definition's assets by its modelName key.
            dw.model = (render.DiceModel) dice.assets.get(dice.modelName);
        } else if (actor instanceof Group) {
            Group gr = (Group) actor;
            if (gr instanceof DiceGameView) {
                ((DiceGameView) gr).setDice(dice);
            }
            if (gr instanceof DicePreview) {
                DicePreview wgi = (DicePreview) gr;
                wgi.dice = dice;
                wgi.rebuild();
                DiceFace.refresh(wgi.faceOne);
                DiceFace.refresh(wgi.faceTwo);
                DiceFace.refresh(wgi.faceThree);
            }
            // Recursion covers all children, including those of dice views and previews.
            Array<Actor> ch = gr.getChildren();
            for (int i = 0, n = ch.size; i < n; i++)
                refreshDice(ch.get(i));
        }

    }

}
