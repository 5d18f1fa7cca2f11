/*
 * Gives Lifecycle an abstract base with no members, leaving start and stop to subclasses.
 */
package app.game;

public abstract class BaseLifecycle implements Lifecycle {}
