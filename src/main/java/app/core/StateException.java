/*
 * Subclass of AlquerqueState that only passes its message to the superclass.
 */
package app.core;

public final class StateException extends AlquerqueState {
    public StateException(String message) {
        super(message);
    }
}
