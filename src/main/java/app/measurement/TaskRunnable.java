/*
 * Deferred action over a target and a payload. Kind 22 calls decrement on a YahtzeeBoard's
 * animation, and every other kind opens a game by name on a menu screen.
 */
package app.measurement;

import app.carousel.CarouselItem;
import app.carousel.MenuScreen;

import org.welvidex.bgl.ui.games.ClickAndKeyListener;
import org.welvidex.bgl.ui.games.YahtzeeBoard;

/**
 * Runnable whose work is chosen by {@code kind}.
 */
public final class TaskRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public Object payload;
    
    public TaskRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }
    /**
     * Builds the same fields as the other constructor; only the argument order differs, with
     * payload first and kind last.
     */
    public TaskRunnable(Object payload, Object target, int kind)
    {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    @Override
    public final void run()
    {
        int kind = this.kind;
        switch (kind) {
            case 22:
            {
                YahtzeeBoard widget = (YahtzeeBoard)this.target;
                widget.animation.decrement();
                return;
            }
            default:
                ((MenuScreen)((ClickAndKeyListener)this.target).getExtra()).openGame(((CarouselItem)this.payload).item.name);
                return;
        }
    }
}
