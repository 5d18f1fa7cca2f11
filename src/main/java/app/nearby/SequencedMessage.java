/*
 * Base for messages with a mutable sequence number; withSequence returns a copy with the given
 * number.
 */
package app.nearby;

import org.jetbrains.annotations.NotNull;

public abstract class SequencedMessage {
    public int sequence;

    @NotNull
    public abstract SequencedMessage withSequence(int sequence);
}
