package state;

import com.badlogic.gdx.utils.Array;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The saved states of one game, oldest first, each an int[] from SyncState.save. Entries are
 * copied in and out, so callers may reuse their arrays. write/read turn the list into bytes and
 * back: the entry count, then each entry as its length followed by its ints.
 */
public final class StateBuffer {
    public final Array<int[]> entries = new Array<>(int[].class);

    public int size() {
        return entries.size;
    }

    /**
     * Appends a copy of the state.
     */
    public void push(int[] state) {
        entries.add(state.clone());
    }

    /**
     * Copies entry i into out when out has the entry's length, else into a new array.
     */
    public int[] get(int i, int[] out) {
        int[] e = entries.get(i);
        if (out == null || out.length != e.length) {
            out = new int[e.length];
        }
        System.arraycopy(e, 0, out, 0, e.length);
        return out;
    }

    public int[] last(int[] out) {
        return get(entries.size - 1, out);
    }

    /**
     * Keeps the first count entries.
     */
    public void trim(int count) {
        entries.truncate(count);
    }

    public byte[] write() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(entries.size);
            for (int[] e : entries) {
                out.writeInt(e.length);
                for (int v : e) out.writeInt(v);
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Replaces the entries with the ones written in data.
     */
    public void read(byte[] data) {
        entries.clear();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                int[] e = new int[in.readInt()];
                for (int k = 0; k < e.length; k++) e[k] = in.readInt();
                entries.add(e);
            }
        } catch (IOException ex) {
            throw new IllegalArgumentException("Corrupted state buffer", ex);
        }
    }
}
