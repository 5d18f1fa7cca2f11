/*
 * Keeps the players' score and time labels on a PlayerPanel current as the owner's world timer
 * runs. The constructor may register a FlagToggleListener on the world's value module and always
 * schedules a FlushTask, so release must be called to unregister it and cancel the task. Each act
 * redraws only the labels whose bit is set in dirtyMask, and a change in whole seconds sets every
 * bit. The label text depends on the slotIndex of the GameOptionsPanel this object must be.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.utils.Timer;

import app.games.MahjongBoard;
import app.games.SudokuGame;
import app.games.WideDealGame;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.EmptyListener;
import app.games2.GameOptionsPanel;
import app.games2.MahjongGame;
import text.Strings;

public abstract class ScoreLabelUpdater extends EmptyListener {

    public final FlagToggleListener observer;

    public final PlayerPanel scoreLabel;

    public final AnimatedGroup owner;
    public final Timer.Task refreshTask;
    /**
     * Whole seconds last seen; starting at 0, nothing is redrawn during the first second unless
     * dirtyMask is set elsewhere.
     */
    public int lastValue = 0;
    /**
     * Bit i set means player i's label is out of date; -1 marks all of them.
     */
    public int dirtyMask;

    public ScoreLabelUpdater(AnimatedGroup owner, PlayerPanel scoreLabel, boolean addObserver) {
        this.owner = owner;
        this.scoreLabel = scoreLabel;
        if (addObserver && owner.world.getValueModule() != null) {
            observer = new FlagToggleListener(this);
            owner.world.getValueModule().listeners.add(observer);
        } else {
            observer = null;
        }
        // Fires first after 0.5 s and then every second until cancelled, requesting a frame each
        // time.
        refreshTask = Timer.schedule(new FlushTask(), 0.5f, 1.0f);
    }

    @Override
    public final void release() {
        if (observer != null) {
            ((AnimatedGroup) this.owner).world.getValueModule().listeners.removeValue(observer, true);
        }
        refreshTask.cancel();
    }

    @Override
    public final void act(float delta) {
        final var owner = (AnimatedGroup) this.owner;
        final float ticks = owner.world.timer;
        // The cast truncates, so a timer going from 59.9 to 60.0 changes the value once and the
        // labels redraw once per second.
        var currentTime = (int) ticks;
        var lastTime = lastValue;
        if (lastTime != currentTime) {
            lastValue = currentTime;
            dirtyMask = -1;
        }

        if (dirtyMask != 0) {
            final String timeString = Strings.formatTime(ticks);
            final int size = owner.world.spec.players.size;
            for (int i = 0; i < size; i++) {
                // one bit per player label that needs refreshing
                if ((dirtyMask & (1 << i)) != 0) {
                    final var game = ((GameOptionsPanel) this).game;
                    final var actor = ((GameOptionsPanel) this).gameUi;
                    final var s = scoreLabel;
                    // Slots 0 and 1 write only tile 0, as the remaining count joined to the time
                    // by " - ", or the time alone once nothing remains; other slots write tile i
                    // with the empty-cell count, that player's value and the time.
                    switch (((GameOptionsPanel) this).slotIndex) {
                        case 0 -> {
                            final var remainingCount = ((MahjongBoard) ((AnimatedGroup) actor).world).countRemaining();
                            if (remainingCount > 0) {
                                s.setTileText(0,
                                        game.context.strings.format("mahjong.remaining", remainingCount) + " - " + timeString);
                            } else {
                                s.setTileText(0, timeString);
                            }
                        }
                        case 1 -> {
                            final var remainingCount = ((WideDealGame) ((AnimatedGroup) actor).world).countRemaining();
                            if (remainingCount > 0) {
                                s.setTileText(0,
                                        game.context.strings.format("mahjong.remaining", remainingCount) + " - " + timeString);
                            } else {
                                s.setTileText(0, timeString);
                            }
                        }
                        default ->
                                s.setTileText(i, game.context.strings.format("sudoku.score.complete", ((SudokuGame) ((AnimatedGroup) actor).world).countEmpty(), ((SudokuGame) ((AnimatedGroup) actor).world).getValueModule().getValue(i), timeString));
                    }
                }
            }
            // Cleared after the loop so later frames skip the work until a second passes or a bit
            // is set again.
            dirtyMask = 0;
        }
    }
}
