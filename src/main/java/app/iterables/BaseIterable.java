package app.iterables;

import io.buffer.MoveRules;

/**
 * Declares nothing of its own; everything comes from MoveRules.
 */
public abstract class BaseIterable extends MoveRules {
}
