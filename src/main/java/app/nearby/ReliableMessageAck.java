/*
 * Immutable message holding a single sequence number, printed as ReliableMessageACK[#n].
 */
package app.nearby;

import org.jetbrains.annotations.NotNull;

public final class ReliableMessageAck {
    public final int sequence;

    public ReliableMessageAck(int sequence) {
        super();
        this.sequence = sequence;
    }

    @NotNull
    @Override
    public String toString() {
        return "ReliableMessageACK[#" + sequence + "]";
    }
}
