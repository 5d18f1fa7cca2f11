package paths;

import app.game.ChainNode;
import com.badlogic.gdx.utils.Array;
import org.welvidex.bgl.ui.widgets.NodeCollector;

/** Collects the actors of the dragged pawn and of the pawns stacked on it (up through next), which move with it. */
public final class ChainActorCollector implements NodeCollector {
    @Override
    public void collect(ChainNode fromNode, Array output) {
        for (ChainNode node = fromNode; node != null; node = node.next) output.add(node.payload);
    }
}
