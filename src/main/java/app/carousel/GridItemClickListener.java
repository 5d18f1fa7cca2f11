package app.carousel;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * A click on a game card of the grid (kind 6 of the merged ClickAndKeyListener): the game becomes
 * the last played one, the menu pauses, the cards leave row by row, and the game opens once the
 * grid has faded out.
 */
public final class GridItemClickListener extends ClickListener {
    public final CardGridGroup grid;
    public final MenuScreen screen;

    public GridItemClickListener(CardGridGroup grid, MenuScreen screen) {
        this.grid = grid;
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        final CarouselItem item = (CarouselItem) event.getListenerActor();
        final CardGridGroup g = grid;
        g.sounds.playClick();
        final String id = item.item.name;
        g.profile.lastPlayedGame = id;
        g.selectedId = id;
        screen.pause2();
        final ShadowedGroup content = g.content;
        content.reversed = true;
        float delay = 0.05f;
        final SnapshotArray<Actor> allChildren = content.getChildren();
        final Rectangle cullingArea = content.getCullingArea();
        // Starting below any real y makes the first item open a new row.
        float minY = -Float.MAX_VALUE;
        float totalDelay = 0.0f;
        // Example with two visible rows of three items: the first row gets 0.05, 0.10 and 0.15,
        // the second 0.10, 0.15 and 0.20, so content.time is 0.4 + 0.20 = 0.6. Only the last
        // CarouselItem's delay sets the time, and children of other types are skipped. Rows
        // outside the culling area don't advance the stagger.
        for (int i = 0, s = allChildren.size; i < s; i++) {
            if (!(allChildren.get(i) instanceof CarouselItem)) continue;
            final CarouselItem child = (CarouselItem) allChildren.get(i);
            if (minY != child.getY()) {
                minY = child.getY();
                // A row counts as hidden when neither its bottom nor its top edge at x = 10 lies
                // in the culling area. With no culling area, every row counts as visible.
                if (cullingArea != null && !cullingArea.contains(10f, minY) && !cullingArea.contains(10f, child.getHeight() + minY)) {
                    totalDelay = delay;
                } else {
                    totalDelay = delay;
                    delay += 0.05f;
                }
            } else {
                totalDelay += 0.05f;
            }
        }
        content.time = 0.4f + totalDelay;
        // The game opens only after the 0.5 s fade completes.
        g.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.run(() -> screen.openGame(id))));
    }
}
