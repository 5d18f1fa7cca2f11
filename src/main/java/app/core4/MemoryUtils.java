/*
 * Static helpers that report the JVM's heap limit and its current heap use in bytes, taking use as
 * total minus free.
 */
package app.core4;

public abstract class MemoryUtils {
    public static long maxMemory() {
        return Runtime.getRuntime().maxMemory();
    }
    public static long usedMemory() {
        Runtime rt = Runtime.getRuntime();
        return rt.totalMemory() - rt.freeMemory();
    }
}
