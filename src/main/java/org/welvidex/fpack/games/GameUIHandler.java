/*
 * Reacts to game events for a `GameScreen`. A selection flagged as new records a snapshot in the
 * screen's state stack. A change in the pending count first checks an inactive online session:
 * watchers and moves made out of turn get a notification toast and nothing else. Otherwise the
 * counter drives two hints: a pulse of the options icon every fifth count and, when enabled in the
 * config, the rules every tenth.
 */
package org.welvidex.fpack.games;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;


import app.font.PixelSnapLabel;

import app.game.SyncState;



import history.StateStack;

import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.EmptyListener;

public final class GameUIHandler extends EmptyListener {

    public final GameScreen screen;
    public GameUIHandler(GameScreen screen) { this.screen = screen; }
    @Override
    public final void onSelected(int source, boolean isNew) {
        // A snapshot is recorded only for new selections, and not at all when the screen has no
        // session.
        StateStack v = screen.gameSession;// append snapshot
        if (v!=null&&isNew) {
            v.record();
        }
    }
    @Override
    public final void onPendingChanged(int i) {
        // These checks run only when a game widget exists and its online session reports itself
        // inactive.
        if (screen.gameWidget != null && !((AnimatedGroup)screen.gameWidget).world.session.isActive()) {
            SyncState world = ((AnimatedGroup)screen.gameWidget).world;
            // A non-participant gets a watching notice, and the return skips the icon pulse and
            // the rules hint.
            if (!world.session.isParticipant()) {
                app.game2.GameScreen context = screen.context;
                Table table = new Table();
                Skin skin = context.skin;
                table.setBackground(skin.getDrawable("dark-gray"));
                table.setName("Watch only notification");
                table.add(new Image(skin.getDrawable("icon-eye"), Scaling.fit)).pad(8f).left();
                table.add(new PixelSnapLabel(context.strings.get("online.notification.watching"), skin)).pad(8f).left();
                table.pack();
                context.notifications.addNotification(table);
                return;
            }
            // A participant acting while it is not the current player's turn gets a wrong-turn
            // notice and likewise returns early.
            if (!world.session.isTurnOf(world.getCurrentPlayer())) {
                app.game2.GameScreen context = screen.context;
                Table table = new Table();
                Skin skin = context.skin;
                table.setBackground(skin.getDrawable("dark-gray"));
                table.setName("Wrong turn notification");
                // two opposite arrows drawn on top of each other
                Stack icons = new Stack();
                Actor first = new Image(skin.getDrawable("icon-back"));
                first.setSize(64f, 64f);
                first.setPosition(6f, 10f);
                icons.addActor(first);
                Actor second = new Image(skin.getDrawable("icon-back"));
                second.setRotation(180f);
                second.setSize(64f, 64f);
                second.setOrigin(Align.center);
                second.setPosition(-6f, -10f);
                icons.addActor(second);
                table.add(icons).size(64f).pad(8f).left();
                table.add(new PixelSnapLabel(context.strings.get("online.notification.wrong.turn"), skin)).pad(8f).left();
                table.pack();
                context.notifications.addNotification(table);
                return;
            }
        }
        // On multiples of five, including zero, the options icon starts at 2.25x scale and eases
        // back over one second: 1+1.25*(1-percent) gives 2.25 at 0, 1.625 at 0.5 and 1 at the end.
        if (i%5==0) {
            TemporalAction action = new TemporalAction () {
                @Override protected void begin() { getActor().setScaleX(2.25f); getActor().setScaleY(2.25f); }
                @Override protected void update(float percent) { getActor().setScale(1f+1.25f*(1f-percent)); }
            };
            action.setDuration(1f); action.setInterpolation(Interpolation.pow2Out); screen.optionsIcon.addAction(action);
        }
        // Every multiple of ten is also a multiple of five, so the rules show together with a
        // pulse, and only when the config enables the rules hint.
        if (i%10==0 && screen.config.isRulesHintEnabled())  GameScreen.showRules(screen);
    }
}
