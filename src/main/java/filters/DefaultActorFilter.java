package filters;

import com.badlogic.gdx.utils.Array;

import app.game.ChainNode;
import org.welvidex.bgl.ui.widgets.ActorFilter;

/**
 * The default drag strategy: a pawn may be dragged when it has at least one move to drop.
 */
public final class DefaultActorFilter implements ActorFilter {

    @Override
    public boolean accepts(ChainNode hover, Array items) {
        return items.size > 0;
    }
}
