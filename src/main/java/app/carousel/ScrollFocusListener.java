/*
 * Redirects focus from the watched actor to the carousel's scroll panel. When scroll focus or
 * keyboard focus is gained, the stage's focus of that kind moves to carousel.scroll so input
 * reaches the panel. Losing focus changes nothing.
 */
package app.carousel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener.FocusEvent;

public final class ScrollFocusListener extends FocusListener {
    public final CarouselWidget carousel;

    public ScrollFocusListener(CarouselWidget carouselWidget) {
        this.carousel = carouselWidget;
    }

    @Override
    public final void scrollFocusChanged(FocusEvent event, Actor actor, boolean focused) {
        if (focused) {
            event.getStage().setScrollFocus(this.carousel.scroll);
        }
    }

    @Override
    public final void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
        if (focused) {
            event.getStage().setKeyboardFocus(this.carousel.scroll);
        }
    }
}
