/*
 * Touch and key listener whose integer mode picks the behaviour. Mode 0 lets human players drag
 * mallets on a GoalPanel, mode 1 lets them drag the nearest puck on an AbstractGameBoard3, mode 2
 * marks touch-downs as handled, and mode 3 moves a SnapScrollPane's snap target with navigation
 * keys. Touch positions become world units centred on the board, at 64 pixels per unit. On a hit,
 * touchDown passes the touch to the body's agent and returns true, so scene2d sends that pointer's
 * drags and release here. Drags steer only bodies whose pointerId matches the pointer, and release
 * clears that id.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;
import app.games.HockeyGame;
import app.games.HockeyTable;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.fpack.widgets.SnapScrollPane;
import app.physics.PhysicsActor;
import app.games2.PasseTrappeScreen;


public final class WidgetInputListener extends InputListener {
    /**
     * Public and not final, so other code may change the mode after construction. target must have
     * the type that the current mode casts it to.
     */
    public int mode;
    public final WidgetGroup target;

    public WidgetInputListener(GoalPanel game) {
        this(game, 0);
    }

    public WidgetInputListener(PasseTrappeScreen game) {
        this(game, 1);
    }

    public WidgetInputListener(WidgetGroup g, int mode) {
        this.mode = mode;
        this.target = g;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        switch (mode) {
            case 0 -> {
                org.welvidex.bgl.ui.games.GoalPanel w = (org.welvidex.bgl.ui.games.GoalPanel) target;
                // On a 640-pixel-wide board, a touch at x 384 becomes (384 - 320) / 64 = 1 unit
                // right of centre.
                x = (x - w.board.getWidth() * 0.5f) / 64f;
                y = (y - w.board.getHeight() * 0.5f) / 64f;
                for (int i = 0; i < 2; i++) {
                    // When playerIsFirst is set, mallet 0 belongs to player 1 and mallet 1 to
                    // player 0. Only mallets of human players can be grabbed.
                    int n = ((HockeyTable) w.world).playerIsFirst ? 1 - i : i;
                    if (((HockeyTable) w.world).spec.getPlayer(n).isHuman()) {
                        PhysicsActor mallet = ((HockeyTable) w.world).mallets[i];
                        final float dx = mallet.center.x - x;
                        final float dy = mallet.center.y - y;
                        final float d2 = dy * dy + dx * dx;
                        // The touch must be strictly inside the mallet's radius; a touch exactly
                        // on the rim misses.
                        if (d2 < mallet.radiusSquared) {
                            ((HockeyTable) w.world).malletAgents[i].touchDown(x, y, pointer);
                            return true;
                        }
                    }
                }
                return false;
            }
            case 1 -> {
                AbstractGameBoard3 w = (AbstractGameBoard3) target;
                x = (x - w.wheel.getWidth() * 0.5f) / 64f;
                y = (y - w.wheel.getHeight() * 0.5f) / 64f;
                int select = -1;
                float minD = Float.MAX_VALUE;
                for (int i = 0; i < 10; i++) {
                    // Pucks below y 0 are side 0. With firstPlayer false they belong to player 0
                    // and the rest to player 1; setting firstPlayer swaps this.
                    int side = ((HockeyGame) w.world).pucks[i].center.y < 0 ? 0 : 2;
                    boolean flipped = ((HockeyGame) w.world).firstPlayer;
                    int n = (side == 2 ? !flipped : flipped) ? 1 : 0;
                    final float d2 = Vector2.len2(((HockeyGame) w.world).pucks[i].center.x - x, ((HockeyGame) w.world).pucks[i].center.y - y);
                    // Keeps the nearest puck owned by a human player. On equal distance the lower
                    // index stays, because the test is strict.
                    if (((HockeyGame) w.world).spec.getPlayer(n).isHuman() && d2 < minD) {
                        minD = d2;
                        select = i;
                    }
                }
                if (select >= 0) {
                    float scaledRadius = ((HockeyGame) w.world).pucks[select].radius * 1.2f;
                    // The touch must fall within 1.2 times the puck radius. A radius of 0.5 gives
                    // a limit of 0.6, so squared distances up to 0.36 pass.
                    if (minD <= scaledRadius * scaledRadius) {
                        ((HockeyGame) w.world).views[select].touchDown(x, y, pointer);
                        return true;
                    }
                }
                return false;
            }
            // Marks the event handled but returns false, so this listener receives no drag or
            // release for that pointer.
            case 2 -> {event.handle(); return false;}
        }
        // Reached only for modes other than 0, 1 and 2.
        return super.touchDown(event, x, y, pointer, button);
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        switch (mode) {
            case 0 -> {
                org.welvidex.bgl.ui.games.GoalPanel w = (org.welvidex.bgl.ui.games.GoalPanel) target;
                for (int i = 0; i < 2; i++) {
                    // A release frees any agent following this pointer. touchDragged ignores
                    // agents whose pointerId no longer matches.
                    if (((HockeyTable) w.world).malletAgents[i].pointerId == pointer) {
                        ((HockeyTable) w.world).malletAgents[i].pointerId = -1;
                    }
                }
            }
            case 1 -> {
                AnimatedGroup w = (AbstractGameBoard3) target;
                for (int i = 0; i < 10; i++) {
                    if (((HockeyGame) w.world).views[i].pointerId == pointer) {
                        ((HockeyGame) w.world).views[i].pointerId = -1;
                    }
                }
            }
            default -> super.touchUp(event, x, y, pointer, button);
        }
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        switch (mode) {
            case 0 -> {
                org.welvidex.bgl.ui.games.GoalPanel w = (org.welvidex.bgl.ui.games.GoalPanel) target;
                x = (x - w.board.getWidth() * 0.5f) / 64f;
                y = (y - w.board.getHeight() * 0.5f) / 64f;
                for (int i = 0; i < 2; i++) {
                    if (((HockeyTable) w.world).malletAgents[i].pointerId == pointer) {
                        ((HockeyTable) w.world).malletAgents[i].setTarget(x, y);
                    }
                }
            }
            case 1 -> {
                AbstractGameBoard3 w = (AbstractGameBoard3) target;
                for (int i = 0; i < 10; i++) {
                    if (((HockeyGame) w.world).views[i].pointerId == pointer) {
                        // Converted inside the loop, with the same centring and scale that
                        // touchDown uses in mode 1.
                        float _x = (x - w.wheel.getWidth() * 0.5f) / 64f;
                        float _y = (y - w.wheel.getHeight() * 0.5f) / 64f;
                        ((HockeyGame) w.world).views[i].setTarget(_x, _y);
                    }
                }
            }
            default -> super.touchDragged(event, x, y, pointer);
        }
    }

    @Override
    public boolean keyDown(InputEvent event, int keycode) {
        // Key presses reuse keyTyped, which reads the key code from the event rather than the
        // character.
        return keyTyped(event, event.getCharacter());
    }

    @Override
    public boolean keyTyped(InputEvent event, char character) {
        switch (mode) {
            // Mode 3 needs the pane's content to be a Table with at least one child, because
            // first() is called on its children when nothing is centred.
            case 3:
                SnapScrollPane ssp = (SnapScrollPane) target;
                Array<Actor> ch = ((Table) ssp.getActor()).getChildren();
                float l = ssp.getVisualScrollX();
                Actor snapTarget = ssp.snapTarget;
                if (snapTarget == null) {
                    // With no pending snap target, pick the child whose horizontal span contains
                    // the viewport centre. A scroll of 300 and a width of 200 put the centre at
                    // 400, inside a child spanning 350 to 450.
                    for (int i = 0, n = ch.size; i < n; i++) {
                        Actor a = ch.get(i);
                        if (a.getX() <= l + 0.5f * ssp.getWidth() && l + 0.5f * ssp.getWidth() <= a.getX() + a.getWidth()) {
                            snapTarget = a; //Centered on this actor
                            break;
                        }
                    }
                }
                if (snapTarget == null) {
                    snapTarget = ch.first();
                    // If no child covers the centre and the pane is scrolled before the start (l <
                    // 0), use neighbour code 3, as Home does. Otherwise use code 2, as End does.
                    snapTarget = l < 0 ? ssp.findNeighbor(3, snapTarget) : ssp.findNeighbor(2, snapTarget);
                }

                switch (event.getKeyCode()) {
                    case Keys.HOME:
                        // Codes 3 and 2 serve Home and End; codes 1 and 0 step left and right from
                        // the current target.
                        ssp.snapTarget = ssp.findNeighbor(3, snapTarget);
                        return true;
                    case Keys.END:
                        ssp.snapTarget = ssp.findNeighbor(2, snapTarget);
                        return true;
                    case Keys.DPAD_LEFT:
                        ssp.snapTarget = ssp.findNeighbor(1, snapTarget);
                        return true;
                    case Keys.DPAD_RIGHT:
                        ssp.snapTarget = ssp.findNeighbor(0, snapTarget);
                        return true;
                    case Keys.PAGE_UP:
                        // The page keys take ten single steps in the same direction as the arrow
                        // keys.
                        for (int i = 0; i < 10; i++) {
                            snapTarget = ssp.findNeighbor(1, snapTarget);
                        }
                        ssp.snapTarget = snapTarget;
                        return true;
                    case Keys.PAGE_DOWN:
                        for (int i = 0; i < 10; i++) {
                            snapTarget = ssp.findNeighbor(0, snapTarget);
                        }
                        ssp.snapTarget = snapTarget;
                        return true;
                }
            // Keys not matched above fall through to here, as do all other modes.
            default:
                return super.keyTyped(event, character);
        }
    }
}
