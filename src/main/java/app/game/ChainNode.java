/*
 * Cell2 with a packed index and prev/next links so nodes can form per-slot chains; copy and clone
 * build a node with the same fields.
 */
package app.game;

public class ChainNode extends Cell2 {
    public int index;
    public ChainNode prev;
    public ChainNode next;

    /**
     * The links are copied as references, so the copy points at the same neighbours, while those
     * neighbours still point at the original.
     */
    public ChainNode(ChainNode node) {
        super(node.slot, node.count);
        value = node.value;
        index = node.index;
        prev = node.prev;
        next = node.next;
    }

    public ChainNode copy() {
        return new ChainNode(this);
    }

    @Override
    public Object clone() {
        return copy();
    }

    public ChainNode(int slot) {
        super(slot);
    }

    public ChainNode(int slot, int count) {
        super(slot, count);
    }
}
