/*
 * Physics world built with the vector (0, 0, -10), with a setEnabled that ignores its argument.
 */
package app.game;

import app.physics.PhysicsWorld;
import com.badlogic.gdx.math.Vector3;

public final class SceneCamera extends PhysicsWorld implements SyncModule
	{
	public SceneCamera()
		{
		super( new Vector3( 0, 0, -10 ) );
		}

	@Override
	public final void setEnabled( boolean enabled )
		{

		}
	}
