/*
 * Reads and writes a bit stream over a growable byte array, plus whole big-endian ints at byte
 * positions. The three index fields mean different things in each direction. When reading,
 * bitIndex holds the current byte and bitBuffer the next bit position in it, with 8 meaning a new
 * byte must be loaded. When writing, bitIndex is the bit position and bitBuffer the partly built
 * byte. Bits fill each byte from bit 0 upward, while readBits and writeBits treat the first bit as
 * the value's most significant, so the two round-trip.
 */
package app.game;

import app.storage.BitArray;

public final class BitStream {
    public final BitArray buffer;

    // Mode 0 starts positioned for reading; mode 1 is reset on creation.
    public final int mode;

    public int byteIndex;
    public int bitIndex;
    public int bitBuffer;

    public BitStream(BitArray buffer, int i) {
        this.mode = i;
        switch (i) {
        default:
        case 0:
            this.buffer = buffer;
            this.reset();
            break;
        case 1:
            this.buffer = buffer;
            this.reset();
            break;
        }
    }

    public final void reset() {
        switch (this.mode) {
        case 0:
            this.byteIndex = 0;
            this.bitIndex = 0;
            this.bitBuffer = 8;
            break;
        default:
            this.byteIndex = 0;
            this.bitBuffer = 0;
            this.bitIndex = 0;
            break;
        }
    }

    public final int readBit() {
        // A bit position of 8 means the current byte is used up, so the next byte is loaded and
        // read from its bit 0.
        if (bitBuffer == 8) {
            bitIndex = buffer.get(byteIndex);
            byteIndex += 1;
            bitBuffer = 0;
        }
        final int bit = (bitIndex >> bitBuffer) & 1;
        bitBuffer += 1;
        return bit;
    }

    public final int readBits(int count) {
        int result = 0x00;
        for (int i = 0; i < count; i++) {
            // Shifting before each read puts the first bit read at the top: bits 1, 0, 1 give 5.
            result = (result << 1) | readBit();
        }
        return result;
    }

    public final int readInt() {
        // Only allowed on a byte boundary, where the next read would load a fresh byte.
        if (bitBuffer != 8) {
            throw new RuntimeException("Unimplemented");
        }
        int value = readIntAt(byteIndex);
        byteIndex += 4;
        return value;
    }

    public final void writeBit(int bit) {
        if (bit < 0 || bit > 1) {
            throw new IllegalArgumentException("Illegal bit: " + bit);
        }
        while (buffer.size <= byteIndex) {
            buffer.append((byte) 0);
        }
        // The whole byte is rewritten from the accumulated value on every bit, so any bits above
        // the current position that were already in that byte are cleared.
        buffer.set(byteIndex, (byte) (bitBuffer += bit << bitIndex));
        bitIndex += 1;
        if (bitIndex == 8) {
            bitIndex = 0;
            bitBuffer = 0;
            byteIndex += 1;
        }
    }

    public final void writeBits(int value, int count) {
        // Writes from the high bit down, so writeBits(5, 3) emits 1, 0, 1.
        for (int i = count - 1; i >= 0; i--) {
            writeBit((value >> i) & 1);
        }
    }

    public final void writeInt(int value) {
        if (bitIndex != 0) {
            throw new RuntimeException();
        }
        int offset = byteIndex;
        byteIndex += 4;
        writeIntAt(offset, value);
    }

    public final int readIntAt(int offset) {
        switch (mode) {
        default:
        case 0:
            // The masks undo the sign extension of the signed bytes; bytes 0x12 0x34 0x56 0x78
            // give 0x12345678.
            return (buffer.get(offset) << 24) & 0xff000000 |
                    (buffer.get(offset + 1) << 16) & 0xff0000 |
                    (buffer.get(offset + 2) << 8) & 0xff00 |
                    buffer.get(offset + 3) & 0xff;
        case 1:
            return (buffer.get(offset) << 24) & 0xff000000 |
                    (buffer.get(offset + 1) << 16) & 0x00ff0000 |
                    (buffer.get(offset + 2) << 8) & 0x0000ff00 |
                    buffer.get(offset + 3) & 0x000000ff;
        }
    }

    public final void writeIntAt(int offset, int value) {
        // Pads with zero bytes so all four positions exist before they are set.
        while (buffer.size < offset + 4) {
            buffer.append((byte) 0);
        }
        buffer.set(offset + 0, (byte) (value >>> 24 & 0xff));
        buffer.set(offset + 1, (byte) (value >>> 16 & 0xff));
        buffer.set(offset + 2, (byte) (value >>> 8 & 0xff));
        buffer.set(offset + 3, (byte) (value & 0xff));
    }

    public final void seekBit(int pos) {
        final int byteIndex = pos / 8;
        final int bitIndex = pos & 7;
        if (bitIndex != 0) {
            this.byteIndex = byteIndex;
            this.bitIndex = bitIndex;
            // Keeps only the low bits already in that byte, so the next writeBit continues from
            // there; pos 11 gives byte 1, bit 3 and that byte's low three bits.
            this.bitBuffer = buffer.get(byteIndex) & ((1 << bitIndex) - 1);
        }
        else {
            this.byteIndex = byteIndex;
            this.bitBuffer = this.bitIndex = 0;
        }
    }
}
