/*
 * Immutable holder of an int position whose toString reads, for example, ReliableMessagePos[#3]
 * for position 3.
 */
package app.nearby;

public final class ReliableMessagePos {
    public final int position;

    public ReliableMessagePos(int position) {
        this.position = position;
    }

    @Override
    public final String toString() {
        return "ReliableMessagePos[#" + this.position + "]";
    }
}
