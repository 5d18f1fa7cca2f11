package org.welvidex.bgl.ui.games;

import app.game.ChainNode;
import app.game.PackedSlotMap;
import com.badlogic.gdx.utils.Array;
import org.welvidex.bgl.ui.widgets.NodeCollector;

/**
 * Drag collector chosen per slot of the dragged pawn: each slot starts with the single pawn's actor, and a
 * board may set another collector for some slots (for example the whole stack above the pawn).
 */
public final class SlotNodeCollector implements NodeCollector {
    public final PackedSlotMap map;
    public final NodeCollector[] data;

    public SlotNodeCollector(PackedSlotMap map) {
        this.map = map;
        this.data = new NodeCollector[map.slots.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = (node, output) -> output.add(node.payload);
        }
    }

    @Override
    public void collect(ChainNode fromNode, Array output) {
        data[map.slotOf(fromNode.index)].collect(fromNode, output);
    }
}
