/*
 * Describes one kind of packed move: up to five bit fields laid out from bit 0 upwards, registered
 * with a BitLayout that adds the slot's index above them. The withValue family ORs field values
 * into a word and adds the index, and extract reads one field back. BitLayout calls clearSlot and
 * describe, which subclasses override, on words that carry this slot's index.
 */
package app.game;

import text.Strings;

public class FieldSlot {
	//even index = start bit, odd index = bitmask
	public final int[] masks;
	public final BitLayout layout;
	public final int bitCount;
	public final int layoutIndex;

	/**
	 * A slot with no fields and zero data bits, as BitLayout.newSlot creates; masks is null, so
	 * extract and the withValue methods cannot be used on it.
	 */
	public FieldSlot(BitLayout layout) {
		this.bitCount = 0;
		this.masks = null;
		this.layoutIndex = layout.register(this);
		this.layout = layout;
	}

	public int getValue(int data){
		return layout.combine(layoutIndex,data);
	}

	/**
	 * Sets field 1. Values are ORed in unmasked, so field 1 must be zero in _current_data, and
	 * this_data must fit its width or it spills into the next field. Needs at least two fields.
	 */
	public int withValue(int _current_data,int this_data){
		return layout.combine(layoutIndex,_current_data|(this_data << masks[ 2]));
	}
	/**
	 * withValues3, 4 and 5 set fields 1 and up under withValue's rules and need at least 3, 4 and
	 * 5 fields, since they read masks up to index 4, 6 and 8.
	 */
	public int withValues3(int _current_data,int _data1, int _data2){
		return layout.combine(layoutIndex,_current_data|(_data1 << masks[2])|(_data2 << masks[4]));
	}
	public int withValues4(int _current_data,int _data1, int _data2, int _data3){
		return layout.combine(layoutIndex,_current_data|(_data1 << masks[2])|(_data2 << masks[4])|(_data3 << masks[6]));
	}
	public final int withValues5(int _current_data,int _data1, int _data2, int _data3, int _data4){
		return layout.combine(layoutIndex,_current_data|(_data1 << masks[2])|(_data2 << masks[4])|(_data3 << masks[6])|(_data4 << masks[8]));
	}
	public int newEmpty(){
		return layout.combine(layoutIndex,0);
	}

	public FieldSlot(BitLayout layout, int slotBits0) {
		masks = new int[2];
		masks[0] = 0;
		masks[1] = BitLayout.mask(slotBits0, 0);
		bitCount = slotBits0;
		// bitCount is assigned before register because register reads it to widen the layout's
		// maxBits.
		this.layoutIndex = layout.register(this);
		this.layout = layout;
	}

	public FieldSlot(BitLayout layout, int slotBits0, int slotBits1) {
		masks = new int[4];
		masks[0] = 0;
		masks[1] = BitLayout.mask(slotBits0, 0);
		masks[2] = slotBits0;
		// Field 1 starts at slotBits0: widths 4 and 2 give masks {0, 0xF, 4, 0x30}.
		masks[3] = BitLayout.mask(slotBits1, slotBits0);
		bitCount = slotBits0 + slotBits1;
		this.layoutIndex = layout.register(this);
		this.layout = layout;
	}

	public FieldSlot(BitLayout layout, int slotBits0, int slotBits1, int slotBits2) {
		masks = new int[6];
		masks[0] = 0;
		masks[1] = BitLayout.mask(slotBits0, 0);
		masks[2] = slotBits0;
		masks[3] = BitLayout.mask(slotBits1, slotBits0);
		masks[4] = slotBits0 + slotBits1;
		masks[5] = BitLayout.mask(slotBits2, slotBits0 + slotBits1);
		bitCount = slotBits0 + slotBits1 + slotBits2;
		this.layoutIndex = layout.register(this);
		this.layout = layout;
	}

	public FieldSlot(BitLayout layout,int slotBits0, int slotBits1, int slotBits2, int slotBits3) {
		masks = new int[8];
		masks[0] = 0;
		masks[1] = BitLayout.mask(slotBits0, 0);
		masks[2] = slotBits0;
		masks[3] = BitLayout.mask(slotBits1, slotBits0);
		masks[4] = slotBits0 + slotBits1;
		masks[5] = BitLayout.mask(slotBits2, slotBits0 + slotBits1);
		masks[6] = slotBits0 + slotBits1 + slotBits2;
		masks[7] = BitLayout.mask(slotBits3, slotBits0 + slotBits1 + slotBits2);
		bitCount = slotBits0 + slotBits1 + slotBits2 + slotBits3;
		this.layoutIndex = layout.register(this);
		this.layout = layout;
	}

	/**
	 * One field per entry of widths, packed from bit 0 upwards: widths {6, 6} give masks
	 * {0, 0x3F, 6, 0xFC0}. Null widths give five 3-bit fields.
	 */
	public FieldSlot(BitLayout layout, int[] widths) {
		if (widths == null) widths = new int[] {3, 3, 3, 3, 3};
		masks = new int[widths.length * 2];
		int start = 0;
		for (int i = 0; i < widths.length; i++) {
			masks[2 * i] = start;
			masks[2 * i + 1] = BitLayout.mask(widths[i], start);
			start += widths[i];
		}
		bitCount = start;
		this.layoutIndex = layout.register(this);
		this.layout = layout;
	}

	public FieldSlot(BitLayout layout, Object unused) {// five 3-bit fields
		masks = new int[10];
		masks[0] = 0;
		masks[1] = BitLayout.mask(3, 0);
		masks[2] = 3;
		masks[3] = BitLayout.mask(3, 3);
		masks[4] = 6;
		masks[5] = BitLayout.mask(3, 6);
		masks[6] = 9;
		masks[7] = BitLayout.mask(3, 9);
		masks[8] = 12;
		masks[9] = BitLayout.mask(3, 12);
		bitCount = 3 * 5;
		this.layoutIndex = layout.register(this);
		this.layout = layout;
	}

	public final int extract(int data, int datSel) {
		// The mask covers only the field, so the slot index bits drop out. With widths {6, 6},
		// extract(0xC5, 1) = (0xC5 & 0xFC0) >> 6 = 3.
		return (data & masks[datSel * 2 + 1]) >> masks[datSel * 2];
	}

	public void clearSlot(int data) {

	}
	public final boolean isActive(int data) {
		// Decodes the index bits the same way BitLayout.clearSlotAt does and compares them with
		// this slot's registration index.
		return (data & layout.fullMask) >> layout.maxBits == this.layoutIndex;
	}

	public String describe(int data) {
		return Strings.format("%08x", data);
	}

	/** Same as isActive: the move belongs to this slot. */
	public final boolean accepts(int data) {
		return isActive(data);
	}

	/** Same as newEmpty: this slot's move with no data. */
	public final int allocate() {
		return newEmpty();
	}

	/** Same as withValue: field 0 and field 1. */
	public final int withValues2(int _current_data, int this_data) {
		return withValue(_current_data, this_data);
	}
}
