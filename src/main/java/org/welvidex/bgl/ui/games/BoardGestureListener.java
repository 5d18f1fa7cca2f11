/*
 * Routes flings and arrow keys on a FoundationGameWidget to one of CrapetteGame4's four
 * foundations, and calls setZoomMode on that foundation. Both inputs act only when the screen has
 * the game's activeMask flag and the foundation passes hasChanged. Fling sectors and keys agree:
 * RIGHT and angles near 0 pick foundationA, LEFT and near 180 pick B, DOWN and near 90 pick C, and
 * UP and near 270 pick D.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

public final class BoardGestureListener extends com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener {
    public final FoundationGameWidget screen;

    public BoardGestureListener(FoundationGameWidget screen) {
        this.screen = screen;
    }

    @Override
    public void fling(InputEvent event, float velocityX, float velocityY, int button) {
        FoundationGameWidget screen = this.screen;
        app.games.CrapetteGame4 game = (app.games.CrapetteGame4) screen.world;
        if (!screen.hasFlag(game.activeMask)) return;
        // The screen's selection3 vector is overwritten with the fling velocity so that angleDeg
        // can give its direction, from 0 up to 360 degrees.
        final Vector2 selection3 = ((Vector2) screen.selection3).set(velocityX, velocityY);
        float angle = selection3.angleDeg();
        // Each sector is 50 degrees wide around an axis, and the gaps between sectors do nothing.
        // For example, velocity (0, -10) has angle 270 and picks foundationD, while an angle of 45
        // picks none.
        if (angle < 25f || angle > 335f) {
            if (game.hasChanged(game.foundationA)) {
                screen.setZoomMode(game.foundationA, true, false);
            }
        } else if (65f < angle && angle < 115f) {
            if (game.hasChanged(game.foundationC)) {
                screen.setZoomMode(game.foundationC, true, false);
            }
        } else if (155f < angle && angle < 205f) {
            if (game.hasChanged(game.foundationB)) {
                screen.setZoomMode(game.foundationB, true, false);
            }
        } else if (245f < angle && angle < 295f) {
            if (game.hasChanged(game.foundationD)) {
                screen.setZoomMode(game.foundationD, true, false);
            }
        }
    }

    @Override
    public boolean handle(com.badlogic.gdx.scenes.scene2d.Event event) {
        FoundationGameWidget screen = this.screen;
        app.games.CrapetteGame4 game = (app.games.CrapetteGame4) screen.world;
        // Returning false while inactive also keeps the gesture detection in super.handle from
        // running.
        if (!screen.hasFlag(game.activeMask)) return false;
        if (event instanceof InputEvent ie) {
            // keyboard event type
            if (ie.getType() == InputEvent.Type.keyDown) {
                if (ie.getKeyCode() == Keys.DOWN && game.hasChanged(game.foundationC)) {
                    screen.setZoomMode(game.foundationC, true, false);
                    // A matched arrow key consumes the event and skips super.handle; other keys
                    // and event types fall through to it.
                    return true;
                }
                if (ie.getKeyCode() == Keys.UP && game.hasChanged(game.foundationD)) {
                    screen.setZoomMode(game.foundationD, true, false);
                    return true;
                }
                if (ie.getKeyCode() == Keys.LEFT && game.hasChanged(game.foundationB)) {
                    screen.setZoomMode(game.foundationB, true, false);
                    return true;
                }
                if (ie.getKeyCode() == Keys.RIGHT && game.hasChanged(game.foundationA)) {
                    screen.setZoomMode(game.foundationA, true, false);
                    return true;
                }
            }
        } else {
            return false;
        }
        return super.handle(event);
    }

    @Override
    public void tap(InputEvent event, float x, float y, int count, int button) {
        FoundationGameWidget screen = this.screen;
        // A tap clears the zoom listener only while interaction is allowed and event.isHandled() is false.
        if (screen.hasFlag(((app.games.CrapetteGame4) screen.world).activeMask) && !event.isHandled()) {
            screen.setZoomListener(null);
        }
    }
}
