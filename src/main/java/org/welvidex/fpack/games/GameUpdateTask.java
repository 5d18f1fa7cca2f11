/*
 * Serves as a listener whose action is chosen by mode. Mode 1 refreshes a player panel from a
 * hockey game on each act. Mode 4 keeps a change listener attached to a world's value module until
 * release. Modes 2 and 3 only undo an asset load or a world listener on release, and any other
 * mode does nothing.
 */
package org.welvidex.fpack.games;

import text.Strings;
import app.core4.AssetRequest;
import app.games2.GameFactory;
import app.game.BaseLifecycle;
import app.game.ChangeListener;
import app.game.SlotGroup;
import app.game.SyncState;
import app.games.HockeyGame;

import org.welvidex.bgl.ui.games.AbstractGameBoard3;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.EmptyListener;
import org.welvidex.fpack.widgets.PlayerPanel;
import org.welvidex.fpack.widgets.SelectionAdapter;

public final class GameUpdateTask extends EmptyListener {
    /**
     * Mode 1 is the only one act handles; modes 2, 3 and 4 are the only ones release handles.
     */
    public int mode;
    public final Object source;
    public final Object target;

    public GameUpdateTask(int mode, Object source, Object target) {
        this.mode = mode;
        this.source = source;
        this.target = target;
    }

    @Override
    public final void release() {
        // The release modes undo registrations: 2 unloads an asset, 3
        // detaches a world listener, and 4 removes the listener added by the constructor.
        switch (mode) {
            case 2:
                ((AssetRequest) target).unload(((GameFactory) source).context.assets);
                break;
            case 3:
                ((PlayerPanel) source).host.world.removeListener((BaseLifecycle) target);
                break;
            case 4:
                AnimatedGroup g = (AnimatedGroup) target;
                g.world.getValueModule().listeners.removeValue((ChangeListener) source, true);
                break;
            default:
                break;
        }
    }

    @Override
    public final void act(float delta) {
        switch (mode) {
            case 1:
                AnimatedGroup w = (AbstractGameBoard3) source;
                String scoreText = Strings.formatTime(((HockeyGame) w.world).timer);
                final PlayerPanel p = (PlayerPanel) target;
                SyncState ge1 = w.world;
                // Tile 0 shows the side-2 count, " - " and the formatted timer, so a count of 3
                // gives "3 - " before the timer text; tile 1 shows the side-0 count alone.
                p.setTileText(0, Integer.toString(((HockeyGame) ge1).countOnSide(2)) + " - " + scoreText);
                SyncState ge = w.world;
                p.setTileText(1, Integer.toString(((HockeyGame) ge).countOnSide(0)));
                break;
            default:
                break;
        }
    }

    public GameUpdateTask(AnimatedGroup aw, PlayerPanel panel) {
        // Wraps the panel in a SelectionAdapter and takes the mode 4 path.
        this(aw, new SelectionAdapter(aw, panel));
    }

    public GameUpdateTask(AnimatedGroup aw, ChangeListener listener) {
        mode = 4;
        target = aw;
        source = listener;
        SyncState world = aw.world;
        SlotGroup slots = world.getValueModule();
        slots.listeners.add(listener);
        int n = world.spec.seats.size;
        // onChange is called once for each seat index, 0 through seats.size - 1, so the listener
        // starts in step with the current values.
        for (int i = 0; i < n; i++) {
            listener.onChange(i);
        }
    }

    public GameUpdateTask(AbstractGameBoard3 source, PlayerPanel target) {
        mode = 1;
        this.source = source;
        this.target = target;
    }
}
