/*
 * Carries an index and a mode and turns input into moves or a player count. Modes 0 to 3 play the
 * move at that index on different game views, and mode 4 plays it from a move confirmation. Mode 5
 * sets the player count on touch or when a touch enters the button. Other modes fall back to plain
 * ClickListener behaviour.
 */
package org.welvidex.bgl.ui.games;

import app.game2.GameScreen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class IndexedClickListener extends ClickListener {

    public final Object obj;

    public final int mode;
    /**
     * The move index in modes 0 to 4 and the player count in mode 5.
     */
    public final int toIndex;

    @Override
    public void clicked(InputEvent event, float x, float y) {
        switch (mode) {

            case 0:
                final org.welvidex.bgl.ui.games.TokenGameView tokenView = (TokenGameView) obj;
                // Modes 0 and 1 also refuse while the animator runs or when the model rejects the
                // move, whereas modes 2 and 3 check only the turn flag.
                if (tokenView.hasFlag(((rules.TokenGame) tokenView.model).turn) && !tokenView.animator.isAnimating()
                        && ((rules.TokenGame) tokenView.model).canMove(toIndex)) {
                    // Q0 and cancelSelection run before playMove in each of modes 0 to 3, so the
                    // selection is gone when the move starts.
                    tokenView.getStage().Q0(null, null);
                    tokenView.cancelSelection();
                    tokenView.playMove(toIndex, true, false);
                }
                break;
            case 1:
                final RouteGameView routeView = (RouteGameView) obj;
                if (routeView.hasFlag(((rules.RouteGame) routeView.model).turn) && !routeView.animator.isAnimating()
                        && ((rules.RouteGame) routeView.model).canMove(toIndex)) {
                    routeView.getStage().Q0(null, null);
                    routeView.cancelSelection();
                    routeView.playMove(toIndex, true, false);
                }
                break;

            case 2:
                final org.welvidex.bgl.ui.games.GridGameView gridView = (GridGameView) obj;
                if (gridView.hasFlag(((rules.GridGame) gridView.model).turn)) {
                    gridView.getStage().Q0(null, null);
                    gridView.cancelSelection();
                    gridView.playMove(toIndex, true, false);
                }
                break;

            case 3:
                final org.welvidex.bgl.ui.widgets.SimpleGameView simpleView = (org.welvidex.bgl.ui.widgets.SimpleGameView) obj;
                if (simpleView.hasFlag(((engine.SimpleGame) simpleView.model).turn)) {
                    simpleView.getStage().Q0(null, null);
                    simpleView.cancelSelection();
                    simpleView.playMove(toIndex, true, false);
                }
                break;

            case 4:
                final org.welvidex.bgl.ui.widgets.MoveConfirmation confirmation = (org.welvidex.bgl.ui.widgets.MoveConfirmation) obj;
                final engine.GameModel model = ((org.welvidex.bgl.ui.widgets.GameView) confirmation.view).model;
                // Mode 4 plays only when the active player is human, and it dismisses the
                // confirmation before the move plays.
                if (model.players.isHuman(model.activePlayer())) {
                    // With null arguments, touch focus is cancelled for every listener, so no
                    // other actor receives the rest of this touch.
                    event.getTarget().getStage().cancelTouchFocusExcept(null, null);
                    confirmation.dismiss();
                    confirmation.view.playMove(toIndex, true, false);
                }
                break;

            default:
                super.clicked(event, x, y);
                break;
        }
    }

    @Override
    public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
        switch (mode) {

            case 5:
                // Pointer -1 is libGDX's hover pointer, so mouse movement alone changes nothing;
                // only a touch or drag that enters the button sets the count.
                if (pointer != -1) {
                    app.GameState holder = ((GameScreen) ((menu.PlayerCountPanel) obj).screen).state;
                    holder.playerCount = toIndex;
                    // The human count is clamped to the new total: 3 humans with the player count
                    // set to 2 leaves 2 humans.
                    if (holder.humanCount > toIndex)
                        holder.humanCount = toIndex;
                }
                break;

            default:
                super.enter(event, x, y, pointer, fromActor);
                break;
        }
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        switch (mode) {
            // Touching down plays the click sound and applies the same count and clamp, and it
            // returns true so this listener keeps the touch.
            case 5: {
                final menu.PlayerCountPanel panel = (menu.PlayerCountPanel) obj;
                ((GameScreen) panel.screen).clickSound.play();
                app.GameState holder = ((GameScreen) panel.screen).state;
                holder.playerCount = toIndex;
                if (holder.humanCount > toIndex)
                    holder.humanCount = toIndex;
                return true;
            }

            default:
                return super.touchDown(event, x, y, pointer, button);
        }
    }

    public IndexedClickListener(Object obj, int index, int mode) {
        this.mode = mode;
        this.obj = obj;
        this.toIndex = index;
    }
}
