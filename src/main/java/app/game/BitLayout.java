/*
 * Gives each registered FieldSlot an index and packs that index above the slot's data bits in one
 * int; clearSlotAt and describeAt decode the index to send a word back to the slot that made it.
 * Each registration recomputes maxBits and fullMask.
 */
package app.game;

import com.badlogic.gdx.utils.Array;

/**
 * Packs a slot index above the data bits of registered field slots in an int.
 */
public class BitLayout {
	public static int mask(int bitsCount, int startBit) {
		return ((1 << bitsCount) - 1) << startBit;
	}
	public static int bitsFor(int n) {
		// Bits needed for indices 0..n-1: n=5 gives 32-29=3 bits, and n=1 gives 0.
		return 32 - Integer.numberOfLeadingZeros(n - 1);
	}
	public int maxBits;
	public int fullMask;
	public final Array<FieldSlot> slots = new Array<FieldSlot>();
	public final int newSlot() {
		new FieldSlot(this);
		return slots.size - 1;
	}
	public final int register(FieldSlot slot) {
		slots.add(slot);
		this.maxBits=Math.max(maxBits, slot.bitCount);
		this.fullMask=mask(bitsFor(slots.size), maxBits);
		return slots.size - 1;
	}
	public final int combine(int index, int data) {
		return (index << maxBits) | data;
	}
	public void clearSlotAt(int data) {
		int index = (data & fullMask) >> maxBits;
		FieldSlot slot = slots.get(index);
		slot.clearSlot(data);
	}
	public final String describeAt(int data){
		int index = (data & fullMask) >> maxBits;
		FieldSlot slot = slots.get(index);
		return slot.describe(data);
	}
}
