package app.games2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.game.PlayerProfile;

import org.welvidex.fpack.widgets.AvatarSelector;
import org.welvidex.fpack.widgets.SelectionCallback;

/**
 * Shows the domino options' separator and "hide dominoes" toggle only while two or more humans
 * share the device, the only case where hiding the hands matters.
 */
public final class MultiSelectVisibility implements SelectionCallback {

    public final Actor separator;
    public final Actor option;
    public final Table table;
    public Array<PlayerProfile> items;

    public MultiSelectVisibility(Actor separator, Actor option, Table table) {
        this.separator = separator;
        this.option = option;
        this.table = table;
    }

    /** Applies the current selection at once, as a change would. */
    public void attach(AvatarSelector selector) {
        onSelected(selector);
    }

    @Override
    public void onSelected(AvatarSelector selector) {
        // items is handed back to collectPlayers on each call and replaced by its result.
        items = selector.collectPlayers(items);
        int humans = 0;
        for (int i = 0; i < items.size; i++) {
            if (items.get(i).isHuman()) {
                humans++;
            }
        }
        boolean visible = humans > 1;
        separator.setVisible(visible);
        option.setVisible(visible);
        table.invalidateHierarchy();
    }
}
