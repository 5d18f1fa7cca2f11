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

    /**
     * Reads the 16-bit value at offset, big-endian: a history record's time in quarter seconds, the two bytes
     * SyncState.commit writes at the record's start (GameHistory sums it, the history save writes it as the record key).
     */
    public int readInt(int offset) {
        return (get(offset) & 0xff) << 8 | get(offset + 1) & 0xff;
    }
}
