/*
 * Input listener for a game screen whose behaviour depends on the type number given to its
 * constructor. Back handling first notifies the background, then either asks a guest in a network
 * lobby to confirm leaving or leaves the game. Keys and touches that a type doesn't handle go to
 * the InputListener defaults.
 */
package org.welvidex.fpack.games;

import channel.DispatchTask;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import app.lobby.GuestLobbyHandler;
import app.lobby.NetworkManager;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import app.lobby.DiscardDialog;

/**
 * Type 1 handles the back keys. Type 0 calls event.handle() on touch down and returns false.
 */
public final class GameKeyListener extends InputListener {
    public final int type;
    public final GameScreen screen;

    public GameKeyListener(GameScreen gameScreen, int i) {
        this.type = i;
        this.screen = gameScreen;
    }

    @Override
    public final boolean keyDown(InputEvent inputEvent, int keycode) {
        switch (this.type) {
            case 1:
                if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
                    GameScreen gameScreen = screen;
                    gameScreen.context.background.handleBack();
                    app.game2.GameScreen context = gameScreen.context;
                    NetworkManager cState = context.networkManager;
                    // A guest in a network lobby gets a DiscardDialog instead of leaving right
                    // away; the DispatchTask with code 11 is the action the dialog receives.
                    if (cState != null && cState.state instanceof GuestLobbyHandler) {
                        DispatchTask optionsAction = new DispatchTask(this, 11);
                        DiscardDialog.show(context, gameScreen.stage, optionsAction);
                        return true;
                    }

                    // With no game widget, or while the world reports a stage, the screen fades to
                    // black; otherwise it returns to the main menu.
                    if (gameScreen.gameWidget == null || ((AnimatedGroup) gameScreen.gameWidget).world.hasStage()) {
                        gameScreen.fadeToBlack();
                    } else {
                        GameScreen.showMainMenu(gameScreen);
                    }
                    // Returning true consumes the key, so no other listener reacts to the same
                    // back press.
                    return true;
                }
                return super.keyDown(inputEvent, keycode);
            default:
                return super.keyDown(inputEvent, keycode);
        }
    }

    @Override
    public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        switch (this.type) {
            case 0:
                // Marking the event handled lets the stage report the touch as consumed, while
                // returning false keeps this listener from getting touch-up or drag events for it.
                event.handle();
                return false;
            default:
                return super.touchDown(event, x, y, pointer, button);
        }
    }
}
