/*
 * A FieldSlot whose single field is an index into a list of move sequences, each an IntArray of
 * packed move words from the same layout. newEmpty hands out the next index and reuses arrays that
 * reset moved to freeLists. clearSlot replays a sequence by passing each step to the layout, which
 * dispatches the step to its own slot.
 */
package app.game;

import app.games.ResultNotifier;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;

import text.Strings;

public class CompositeAction extends FieldSlot {

	public final Array<IntArray> children = new Array<IntArray>();
	public final Array<IntArray> freeLists = new Array<IntArray>();

	/**
	 * The one field is wide enough for indices below maxActions: 10 gives 4 bits.
	 */
	public CompositeAction(ResultNotifier layout, int maxActions) {
		super(layout, BitLayout.bitsFor(maxActions));
	}

	@Override
	public final int newEmpty() {//start a new action sequence
		// Indices are handed out in order 0, 1, 2 and are counted from children, so they restart
		// at 0 after reset.
		int index = children.size;
		if (freeLists.size == 0)
			children.add(new IntArray());
		else {
			IntArray actions = freeLists.pop();
			// A recycled array keeps its old steps until it is cleared here.
			actions.clear();
			children.add(actions);
		}
		return getValue(index);
	}

	@Override
	public void clearSlot(int data) {
		BitLayout layoutRef = layout;
		// step is declared outside the loop so the catch block can report which step failed.
		int step = 0;
		IntArray actionz = childrenOf(data);
        try {
            for (int j = actionz.size; step < j; step++) {
                layoutRef.clearSlotAt(actionz.get(step));
            }
        } catch (GdxRuntimeException geex) {
            StringBuilder message = new StringBuilder();
            message.append("Failed to execute action sequence at step #");
            message.append(step + 1).append("/").append(actionz.size);
            message.append(": ").append(Strings.format("%08x [Composite action #%d with %d moves] {\n", data, extract(data,  0), this.childrenOf(data).size));
            for (int sd = 0; sd < this.childrenOf(data).size; sd++) {
                if(step == sd)
                    message.append(" >> ");
                if(step != sd)
                    message.append("    ");
                message.append(Strings.format("%02d: %s", sd, layoutRef.describeAt(this.childrenOf(data).get(sd))));
                if(step == sd)
                    message.append(" <<");
                message.append("\n");
            }
            message.append("}");
            throw new GdxRuntimeException(message.toString(), geex);
        }
    }

    @Override
    public final String describe(final int data) {
    	int childZ = extract(data, 0);
    	// A word whose index was never handed out, or was issued before reset, names no sequence
    	// and gets a short text instead of the listing.
    	if (childZ >= children.size) return "[invalid Composite #" + childZ + "/" + children.size;
		StringBuilder message = new StringBuilder();
		message.append(Strings.format("%08x [Composite action #%d with %d moves] {\n",data,extract(data,  0), this.childrenOf(data).size));
		for (int sd = 0; sd < this.childrenOf(data).size; sd++) {
			message.append("    ");
			message.append(Strings.format("%02d: %s", sd, layout.describeAt(this.childrenOf(data).get(sd))));
			message.append("\n");
		}
		message.append("}");
		return message.toString() ;
    }
	
	public final void reset() {//recycle all action sequences
		// The arrays are emptied only when newEmpty reuses them.
		freeLists.addAll(children);
		children.clear();
	}
	public final IntArray childrenOf(int data) {
		int index = extract(data,  0);
		return index >= children.size ? null : children.get(index);
	}


	/** Same as isActive: data names one of this codec's move sequences. */
	public final boolean hasMapping(int data) {
		return isActive(data);
	}

	/** Same as childrenOf: the steps of a move sequence. */
	public final IntArray getMapping(int data) {
		return childrenOf(data);
	}
}
