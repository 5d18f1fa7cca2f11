/*
 * Keeps nodes in per-slot doubly linked chains, where slots[s] holds the top node, prev leads down
 * to position 0, and each node's index packs its slot and position. Moves (link, unlink, detach,
 * relocate, move, swap, shuffleSlot) keep positions consecutive from 0. Then, when
 * listenersEnabled is set and listeners exist, they report affected nodes to every PawnListener
 * with their previous index and count. Nodes registered through add form items, whose order fixes
 * where each node's state sits in the int record that writeState fills and readState rebuilds the
 * chains from.
 */
package app.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.Arrays;
import java.util.Random;

/**
 * Chains of nodes kept per slot. A packed index holds the slot in its high bits
 * and the position within the slot in its low bits.
 */
public final class PackedSlotMap implements SyncModule {
    /**
     * Per slot, the top node, the one with the highest position, or null for an empty slot;
     * following prev from it leads to position 0.
     */
    public final ChainNode[] slots;
    /** The same array as slots, under the name the klondike board reads it by. */
    public final ChainNode[] nodes;
    /** The same array as slots, as the poker solitaire board reads it. */
    public final ChainNode[] pawns;
    public final int elementBits;
    public final int totalBits;
    public final int slotMask;
    public final int elementMask;
    /**
     * Covers slot and position bits together; readState masks a record entry with it to get the
     * index back, and the bits from totalBits up hold the count.
     */
    public final int totalMask;
    /**
     * Every node registered through add, in registration order; entry i here is entry offset + i
     * of a state record.
     */
    public final Array items;
    public final int slotBits;
    /**
     * Gates every listener notification; setEnabled switches it, and no notification is sent while
     * it is false.
     */
    public boolean listenersEnabled = true;
    public final Array listeners = new Array();

    public PackedSlotMap(int slotCount, int elementsPerSlot) {
        if (slotCount < 0)
            throw new GdxRuntimeException("Minimum is 1 slot");
        if (elementsPerSlot < 0)
            throw new GdxRuntimeException("Minimum is 1 element per slot");
        // Zero is raised to one so the bit widths below are computed for at least one slot and one
        // element.
        if (slotCount == 0)
            slotCount = 1;
        if (elementsPerSlot == 0)
            elementsPerSlot = 1;
        slots = new ChainNode[slotCount];
        nodes = slots;
        pawns = slots;
        // Bits needed to hold slotCount - 1: 8 slots need 3 bits (0..7), while a single slot needs
        // 0 because numberOfLeadingZeros(0) is 32.
        slotBits = 32 - Integer.numberOfLeadingZeros(slotCount - 1);
        // Same for positions: 13 elements per slot give 12, which needs 4 bits, so elementMask is
        // 15; a position packs and unpacks intact only while it stays within elementMask.
        elementBits = 32 - Integer.numberOfLeadingZeros(elementsPerSlot - 1);
        slotMask = (1 << slotBits) - 1;
        elementMask = (1 << elementBits) - 1;
        totalBits = slotBits + elementBits;
        totalMask = (1 << totalBits) - 1;
        items = new Array();
    }

    /**
     * Exchanges the whole chains of two slots: getLast gives the bottom node, and detaching it
     * empties the slot while its successors stay linked to it.
     */
    public final void swap(int slotA, int slotB) {
        if (slotA == slotB)
            return;
        ChainNode head = getLast(slotA);
        ChainNode sibling = getLast(slotB);
        // With one slot empty, relocate carries the other chain across and does its own reporting;
        // with both empty nothing happens.
        if (head == null || sibling == null) {
            if (head == null && sibling != null) {
                relocate(sibling, slotA, null);
            } else if (head != null) {
                relocate(head, slotB, null);
            }
            return;
        }
        // The bottom indices are taken before relinking so listeners get each node's old index;
        // the walk below adds one per step because positions are consecutive.
        int headIndex = head.index;
        int siblingIndex = sibling.index;
        detach(head);
        detach(sibling);
        link(head, slotB);
        link(sibling, slotA);
        if (!listenersEnabled || listeners.size <= 0)
            return;
        // Walks both moved chains in step, reporting one node from each per round until both run
        // out, so chains of different lengths are handled.
        while (true) {
            ChainNode currentHead = head;
            ChainNode currentSibling = sibling;
            if (currentHead == null && currentSibling == null)
                break;
            if (currentHead != null) {
                for (int i = 0; i < listeners.size; i++) {
                    ((PawnListener) listeners.get(i)).onPawnEvent(currentHead, headIndex, currentHead.count, null);
                }
                head = currentHead.next;
                headIndex++;
            }
            if (currentSibling != null) {
                for (int j = 0; j < listeners.size; j++) {
                    ((PawnListener) listeners.get(j)).onPawnEvent(currentSibling, siblingIndex, currentSibling.count, null);
                }
                sibling = currentSibling.next;
                siblingIndex++;
            }
        }
    }

    // Each entry holds the packed index in the low bits and the count above them.
    @Override
    public final void writeState(int offset, int[] record) {
        // count must fit in the 32 - totalBits bits above the index for readState to get it back
        // unchanged.
        for (int i = 0; i < items.size; i++) {
            ChainNode cell = (ChainNode) items.get(i);
            record[offset + i] = cell.index | (cell.count << totalBits);
        }
    }

    @Override
    public final int getStateSize() {
        return items.size;
    }

    /**
     * The node is linked before it is registered, and its place in items fixes its offset in every
     * state record from then on.
     */
    public final void add(ChainNode chainNode, int slotIndex) {
        link(chainNode, slotIndex);
        items.add(chainNode);
    }

    /**
     * Restores the nodes from the given state and rebuilds the slot chains. With listeners
     * present, the previous values are written back into the state (index in the low 16 bits,
     * count above) and listeners are told of every node that changed.
     */
    @Override
    public final void readState(int offset, int[] record) {
        // All chains are rebuilt from the record alone, inserting nodes one at a time in items
        // order, so old links are ignored.
        Arrays.fill(slots, null);
        for (int nodeIndex = 0; nodeIndex < items.size; nodeIndex++) {
            ChainNode node = (ChainNode) items.get(nodeIndex);
            if (listenersEnabled && listeners.size > 0) {
                // The record entry is overwritten with the node's previous index and count, which
                // the second pass reads back for comparison.
                int oldState = node.index | (node.count << 16);
                int newState = record[nodeIndex + offset];
                node.index = newState & totalMask;
                node.count = newState >>> totalBits;
                record[nodeIndex + offset] = oldState;
            } else {
                int newState = record[nodeIndex + offset];
                node.index = newState & totalMask;
                node.count = newState >>> totalBits;
            }
            int groupId = slotOf(node.index);
            int elementIndex = node.index & elementMask;
            // left is the current top of the node's slot; the node goes on top when its position
            // is higher, otherwise it walks down until the node below has a position no greater
            // than its own.
            ChainNode left = slots[groupId];
            if (left == null) {
                node.prev = null;
                node.next = null;
            } else if (elementIndex <= (left.index & elementMask)) {
                // Example: a slot holds positions 0 and 3 with 3 on top, and the node has 1; the
                // first step sets next to 3 and prev to 0, and 0 is not above 1, so the node sits
                // between them.
                do {
                    node.next = left;
                    left = (node.prev = left.prev);
                } while (left != null && (left.index & elementMask) > elementIndex);
            } else {
                node.prev = left;
                node.next = null;
            }
            if (node.prev != null) {
                node.prev.next = node;
            }
            // A node with no next is the highest so far and becomes the slot's top.
            if (node.next != null) {
                node.next.prev = node;
            } else {
                slots[groupId] = node;
            }
        }
        if (listenersEnabled && listeners.size > 0) {
            // Runs only after all chains are whole: each slot is walked bottom-up, and a node is
            // reported only if its index or count differs from the old values stored in the
            // record.
            for (int slotIndex = 0; slotIndex < slots.length; slotIndex++) {
                ChainNode cell = slots[slotIndex];
                if (cell != null) {
                    while (cell.prev != null) {
                        cell = cell.prev;
                    }
                    while (cell != null) {
                        boolean hasChanged;
                        // indexOf searches items by identity to find the node's record entry, so
                        // this pass grows with the square of the number of items.
                        int oldState = record[items.indexOf(cell, true) + offset];
                        int oldIndex = oldState & 65535;
                        int oldCount = oldState >>> 16;
                        if (oldIndex != cell.index || oldCount != cell.count) {
                            hasChanged = true;
                        } else {
                            hasChanged = false;
                        }
                        if (hasChanged) {
                            for (int i = 0; i < listeners.size; i++) {
                                ((PawnListener) listeners.get(i)).onPawnEvent(cell, oldIndex, oldCount, null);
                            }
                        }
                        cell = cell.next;
                    }
                }
            }
        }
    }

    public final void addListener(PawnListener pawnListener) {
        listeners.add(pawnListener);
    }

    @Override
    public final void setEnabled(boolean listenersEnabled) {
        this.listenersEnabled = listenersEnabled;
    }

    // Appends the chain starting at chainNode to the slot and renumbers it.
    public final void link(ChainNode chainNode, int slotIndex) {
        // An empty slot starts the chain at position 0; otherwise numbering continues after the
        // top, so a top at position 4 gives the appended nodes 5, 6 and so on.
        int packedIndex;
        ChainNode tail = slots[slotIndex];
        if (tail == null) {
            packedIndex = packIndex(slotIndex, 0);
        } else {
            tail.next = chainNode;
            chainNode.prev = tail;
            packedIndex = tail.index + 1;
        }
        ChainNode head = chainNode;
        // The slot entry is overwritten at every step, so it ends on the chain's last node, which
        // becomes the new top.
        do {
            slots[slotIndex] = head;
            head.index = packedIndex;
            head = head.next;
            packedIndex++;
        } while (head != null);
    }

    public final ChainNode getItem(int index) {
        return (ChainNode) items.get(index);
    }

    /**
     * Linear search over items comparing the slot field from Cell2; returns the first match, or
     * null when none matches.
     */
    public final ChainNode findItem(int userId) {
        for (int i = 0; i < items.size; i++) {
            ChainNode item = (ChainNode) items.get(i);
            if (item.slot == userId) {
                return item;
            }
        }
        return null;
    }

    public final ChainNode getPacked(int index) {
        return getAt(slotOf(index), index & elementMask);
    }

    /**
     * Walks down from the top: with the top at position 4, position 1 takes 3 prev steps. A
     * position above the top, or an empty slot, gives null.
     */
    public final ChainNode getAt(int slotIndex, int position) {
        ChainNode curr = slots[slotIndex];
        if (curr == null) {
            return null;
        }
        int i = curr.index & elementMask;
        if (position > i) {
            return null;
        }
        for (int count = i - position; count > 0; count--) {
            curr = curr.prev;
        }
        return curr;
    }

    /**
     * Follows prev from the top down to position 0 and returns that bottom node, or null for an
     * empty slot.
     */
    public final ChainNode getLast(int slotIndex) {
        ChainNode curr = slots[slotIndex];
        if (curr == null) {
            return null;
        }
        while (true) {
            ChainNode tempItem = curr;
            ChainNode prev = tempItem.prev;
            if (prev != null) {
                curr = prev;
            } else {
                return tempItem;
            }
        }
    }

    public final int slotSize(int idx) {
        ChainNode curr = slots[idx];
        if (curr == null) {
            return 0;
        }
        // The top holds the highest position and positions run from 0, so the size is that
        // position + 1.
        return (curr.index & elementMask) + 1;
    }

    /**
     * Puts the slot above the position bits: with elementBits 4, slot 2 and position 3 give 35.
     */
    public final int packIndex(int a, int b) {
        return (a << elementBits) | b;
    }

    /** packIndex under the name the klondike board calls it by. */
    public final int nodeIndex(int a, int b) {
        return packIndex(a, b);
    }

    public final int slotOf(int index) {
        // Takes the slot part back out: 35 >> 4 is 2, then masked by slotMask.
        return (index >> elementBits) & slotMask;
    }

    public final boolean isSlotEmpty(int i) {
        return slots[i] == null;
    }

    /**
     * Moves just entry and not the nodes above it: unlink closes the gap in the source slot, and
     * link puts entry alone on the target's top.
     */
    public final void move(ChainNode entry, int targetSlot) {
        int idx = entry.index;
        // Taken before unlink, because unlink clears entry.next.
        ChainNode succ = entry.next;
        if (slotOf(idx) != targetSlot) {
            unlink(entry);
            link(entry, targetSlot);
        }
        // Listeners are told even when entry was already in targetSlot. Successors are reported only
        // when entry left its slot, with index + 1 because unlink moved them down by one.
        if (listenersEnabled && listeners.size > 0) {
            for (int i = 0; i < listeners.size; i++) {
                ((PawnListener) listeners.get(i)).onPawnEvent(entry, idx, entry.count, null);
            }
            while (succ != null && slotOf(idx) != targetSlot) {
                for (int i2 = 0; i2 < listeners.size; i2++) {
                    ((PawnListener) listeners.get(i2)).onPawnEvent(succ, succ.index + 1, succ.count, null);
                }
                succ = succ.next;
            }
        }
    }

    /**
     * Moves item together with every node above it onto the target's top; if item is already in
     * that slot nothing moves, but all of them are still reported.
     */
    public final void relocate(ChainNode item, int targetSlot, Object data) {
        int idx = item.index;
        if (slotOf(idx) != targetSlot) {
            detach(item);
            link(item, targetSlot);
        }
        // Reports item and its successors in order; idx starts at item's old index and rises by
        // one, matching their old consecutive positions. data reaches listeners unchanged.
        ChainNode succ = item;
        if (listenersEnabled && listeners.size > 0) {
            while (succ != null) {
                for (int i = 0; i < listeners.size; i++) {
                    ((PawnListener) listeners.get(i)).onPawnEvent(succ, idx, succ.count, data);
                }
                succ = succ.next;
                idx++;
            }
        }
    }

    /**
     * Starting from the bottom node, relocate carries the whole source chain onto the
     * destination's top; an empty source does nothing.
     */
    public final void moveFirst(int sourceSlot, int destSlot) {
        ChainNode e = getLast(sourceSlot);
        if (e == null)
            return;
        relocate(e, destSlot, null);
    }

    // Removes a single node from its chain and renumbers the nodes after it.
    public final void unlink(ChainNode entry) {
        int currentSlot = slotOf(entry.index);
        // If entry was the top, the node below it becomes the top.
        if (slots[currentSlot] == entry) {
            slots[currentSlot] = entry.prev;
        }
        if (entry.prev != null) {
            entry.prev.next = entry.next;
        }
        if (entry.next != null) {
            // Successors move down one position: an entry at 2 with nodes at 3 and 4 above leaves
            // them at 2 and 3. No listener is told here.
            int position = entry.index & elementMask;
            for (ChainNode currentSucc = entry.next; currentSucc != null; currentSucc = currentSucc.next) {
                currentSucc.index = packIndex(currentSlot, position);
                position++;
            }
            entry.next.prev = entry.prev;
        }
        entry.prev = null;
        entry.next = null;
    }

    public final void removeListener(PawnListener pawnListener) {
        listeners.removeValue(pawnListener, true);
    }

    // Cuts the chain before entry; entry and its successors leave the slot together.
    public final void detach(ChainNode entry) {
        int p = slotOf(entry.index);
        // The node below entry, or null, becomes the slot's top; entry keeps its next links, so
        // the cut-off chain can be passed to link.
        slots[p] = entry.prev;
        if (entry.prev != null) {
            entry.prev.next = null;
        }
        entry.prev = null;
    }

    /**
     * A count is stored and reported only when it actually changes, and listeners receive the old
     * count.
     */
    public final void setValue(ChainNode entry, int v) {
        int oldV = entry.count;
        if (oldV != v) {
            entry.count = v;
            if (listenersEnabled && listeners.size > 0) {
                for (int i = 0; i < listeners.size; i++) {
                    ((PawnListener) listeners.get(i)).onPawnEvent(entry, entry.index, oldV, null);
                }
            }
        }
    }

    /**
     * Walks from the top down, zeroing each count through setValue so each node that changes is
     * reported.
     */
    public final void resetSlot(int i) {
        ChainNode curr = slots[i];
        while (curr != null) {
            setValue(curr, 0);
            curr = curr.prev;
        }
    }

    public final void shuffleSlot(int slotIndex) {
        shuffleSlot(slotIndex, MathUtils.random);
    }

    public final void shuffleSlot(int slotIndex, Random rng) {
        int slotSize = slotSize(slotIndex);
        if (slotSize <= 1)
            return;
        // sides is filled from bottom to top by counting k down while following prev from the top.
        ChainNode[] sides = new ChainNode[slotSize];
        int[] indexes = new int[slotSize];
        int k = slotSize;
        ChainNode curr = slots[slotIndex];
        while (curr != null) {
            k--;
            sides[k] = curr;
            curr = curr.prev;
        }
        int lastIndex = slotSize - 1;
        // Fisher–Yates: each position i takes a random node from 0..i, so every order is equally
        // likely.
        for (int i = lastIndex; i >= 0; i--) {
            int j = rng.nextInt(i + 1);
            ChainNode tmpItem = sides[i];
            sides[i] = sides[j];
            sides[j] = tmpItem;
        }
        // The last array entry becomes the top; each node's old index is saved before it is
        // renumbered to its new position.
        slots[slotIndex] = sides[lastIndex];
        for (int idx = 0; idx < slotSize; idx++) {
            ChainNode currentSide = sides[idx];
            indexes[idx] = currentSide.index;
            currentSide.prev = idx == 0 ? null : sides[idx - 1];
            currentSide.next = idx == lastIndex ? null : sides[idx + 1];
            currentSide.index = packIndex(slotIndex, idx);
        }
        // Every node is reported with its old index, even one that landed at the same position.
        if (listenersEnabled && listeners.size > 0) {
            for (int i2 = 0; i2 < slotSize; i2++) {
                for (int j2 = 0; j2 < listeners.size; j2++) {
                    ((PawnListener) listeners.get(j2)).onPawnEvent(sides[i2], indexes[i2], sides[i2].count, null);
                }
            }
        }
    }

    /** Same as isSlotEmpty. */
    public final boolean isEmpty(int slotIndex) {
        return isSlotEmpty(slotIndex);
    }

    /** Same as slotSize: the number of nodes in the slot. */
    public final int count(int slotIndex) {
        return slotSize(slotIndex);
    }

    /** Same as getLast: the node at position 0, or null. */
    public final ChainNode bottom(int slotIndex) {
        return getLast(slotIndex);
    }

    /** Same as packIndex: the packed index of position in slot. */
    public final int locationOf(int slot, int position) {
        return packIndex(slot, position);
    }
}
