/*
 * Keep-alive message carrying an answering flag, which only toString reads here.
 */
package app.nearby;

import org.jetbrains.annotations.NotNull;

public final class PingMessage {
    public boolean answering;

    @NotNull
    @Override
    public String toString() {
        return "PingMessage[answering: " + answering + "]";
    }
}
