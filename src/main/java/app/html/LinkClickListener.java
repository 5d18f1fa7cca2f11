package app.html;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/** Opens the link under a click on an HtmlWidget (ClickDispatcher's HtmlWidget kind, un-merged). */
public final class LinkClickListener extends ClickListener {
    public final HtmlWidget widget;

    public LinkClickListener(HtmlWidget widget) {
        this.widget = widget;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // Only the first link in list order that contains the point opens.
        for (ActorCounter link : widget.renderContext.links) {
            if (link.bounds.contains(x, y)) {
                Gdx.net.openURI(link.target);
                break;
            }
        }
    }
}
