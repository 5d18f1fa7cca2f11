package app.iterables;

/**
 * Declares nothing of its own (R8 had merged unrelated statics into its base).
 */
public abstract class BaseIterable {
}
