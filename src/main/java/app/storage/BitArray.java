package app.storage;

import com.badlogic.gdx.utils.Array;

/**
 * Growable byte list kept in fixed-size pages, so appending never copies what is stored.
 */
public final class BitArray {
    public final int pageShift;
    public final int pageSize;
    public final int pageMask;
    public final Array<byte[]> pages = new Array<>();
    public int size;

    public BitArray() {
        this(10);
    }

    public BitArray(int pageShift) {
        this.pageShift = pageShift;
        this.pageSize = 1 << pageShift;
        this.pageMask = pageSize - 1;
    }

    public byte get(int index) {
        if (index < 0 || index >= size) throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        return pages.get(index >> pageShift)[index & pageMask];
    }

    public void set(int index, byte value) {
        if (index < 0 || index >= size) throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        pages.get(index >> pageShift)[index & pageMask] = value;
    }

    public void append(byte value) {
        if ((size >> pageShift) >= pages.size) pages.add(new byte[pageSize]);
        pages.get(size >> pageShift)[size & pageMask] = value;
        size++;
    }

    /** Reads 4 bytes at offset, big-endian. */
    public int readInt(int offset) {
        return (get(offset) & 0xff) << 24 | (get(offset + 1) & 0xff) << 16 | (get(offset + 2) & 0xff) << 8
                | get(offset + 3) & 0xff;
    }
}
