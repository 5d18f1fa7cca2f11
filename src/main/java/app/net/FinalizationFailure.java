/*
 * A StoreOutcome variant that holds the throwable given to its constructor.
 */
package app.net;

public final class FinalizationFailure extends StoreOutcome {

    public final Throwable cause;

    public FinalizationFailure(Throwable finalException) {
        super();
        this.cause = finalException;
    }
}
