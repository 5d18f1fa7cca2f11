/*
 * Marker message with no fields; its only behaviour is printing itself as HandShakeDone.
 */
package app.nearby;

import org.jetbrains.annotations.NotNull;

public final class HandShakeDoneMessage {
    @NotNull
    @Override
    public String toString() {
        return "HandShakeDone";
    }
}
