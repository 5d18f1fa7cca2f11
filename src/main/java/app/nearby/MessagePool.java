/*
 * Abstract libGDX Pool with no members of its own; subclasses supply newObject.
 */
package app.nearby;

import com.badlogic.gdx.utils.Pool;

public abstract class MessagePool extends Pool {}
