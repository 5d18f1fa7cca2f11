package app.carousel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * A click on a game box of the carousel (kind 1 of the merged fpack.games.ClickAction): a first
 * click only scrolls the box into the snap position; a click on the box already snapped records it
 * as the last played game, pauses the menu and opens the game once the carousel has faded out.
 */
public final class CarouselItemClickListener extends ClickListener {
    public final CarouselWidget carousel;
    public final CarouselItem item;
    public final MenuScreen screen;

    public CarouselItemClickListener(CarouselWidget carousel, CarouselItem item, MenuScreen screen) {
        this.carousel = carousel;
        this.item = item;
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        final CarouselWidget cw = carousel;
        cw.sounds.playClick();
        final CoverFlowPanel sp = cw.scroll;
        if (sp.lastSnapped == item) {
            final String id = item.item.name;
            cw.selection.lastPlayedGame = id;
            screen.pauseMenu();
            // The game opens only after the 0.5 second fade has finished.
            cw.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.run(() -> screen.openGame(id))));
        } else {
            sp.snapTarget = item;
        }
    }
}
