// Stands for the missing vendored chess engine: board files.
package squares;

/** A file of the board, index 0 for file a. */
public final class File2 {
    public static final File2 FILE_A = new File2(0), FILE_B = new File2(1), FILE_C = new File2(2), FILE_D = new File2(3),
            FILE_E = new File2(4), FILE_F = new File2(5), FILE_G = new File2(6), FILE_H = new File2(7);
    public static final File2[] ALL = {FILE_A, FILE_B, FILE_C, FILE_D, FILE_E, FILE_F, FILE_G, FILE_H};

    public final int index;

    private File2(int index) {
        this.index = index;
    }

    /** The file one step towards h, or null past it. */
    public File2 next() {
        return index < 7 ? ALL[index + 1] : null;
    }

    /** The file one step towards a, or null past it. */
    public File2 previous() {
        return index > 0 ? ALL[index - 1] : null;
    }

    @Override
    public String toString() {
        return String.valueOf((char) ('a' + index));
    }
}
