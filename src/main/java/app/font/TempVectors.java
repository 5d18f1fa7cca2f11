/*
 * Holds one shared scratch Vector2 that callers overwrite for temporary calculations.
 */
package app.font;

import com.badlogic.gdx.math.Vector2;

public abstract class TempVectors {
	public static final Vector2 tmp = new Vector2();
}
