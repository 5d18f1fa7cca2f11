package common;

/** Array helpers of the move ordering. */
public final class Messenger {
    private Messenger() {
    }

    /** The first index from start on whose element equals value, or -1. */
    public static int indexOf(Object[] array, Object value, int start) {
        for (int i = start; i < array.length; i++) if (value.equals(array[i])) return i;
        return -1;
    }

    public static void swap(Object[] array, int i, int j) {
        Object tmp = array[i];
        array[i] = array[j];
        array[j] = tmp;
    }
}
