package app.lobby;

/**
 * Abstract base with no members. Subclasses supply everything Address requires.
 */
public abstract class BaseOverlay implements Address {
}
