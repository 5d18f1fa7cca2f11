/*
 * Callback receiving a chain node, from and to positions, and custom data.
 */
package app.game;

public interface PawnListener
	{
	void onPawnEvent( ChainNode target, int fromPos, int toPos, Object customData );
	}
