/*
 * SequencedMessage that carries an arbitrary payload together with its sequence number.
 * withSequence builds a new instance with the same payload, leaving this one's number unchanged.
 */
package app.nearby;

import org.jetbrains.annotations.NotNull;

public final class ReliableMessage extends SequencedMessage {
    @NotNull
    public final Object data;

    public ReliableMessage(int sequence, @NotNull Object data) {
        super();
        this.sequence = sequence;
        this.data = data;
    }

    @NotNull
    @Override
    public SequencedMessage withSequence(int value) {
        return new ReliableMessage(value, data);
    }

    @NotNull
    @Override
    public String toString() {
        return "ReliableMessage[#" + sequence + ", " + data + "]";
    }
}
