/*
 * One click listener class serves three roles chosen by mode: 0 selects the clicked pawn, 1 clears
 * the zoom target on a board click, and any other mode flips the owner's automatic selection flag
 * and syncs the toggle button.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.game.PawnGroup;
import org.welvidex.fpack.widgets.ShaderToggleButton;

public final class ModeClickListener extends ClickListener
{
	public final BoardWidget owner;
	public int mode;

	public ModeClickListener (BoardWidget owner)
	{
		// Mode 2 reaches the toggle branch through the default case.
		mode = 2;
		this.owner = owner;
	}

	public ModeClickListener (BoardWidget owner, int mode)
	{
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public void clicked (InputEvent event, float x, float y)
	{
		switch (mode) 
			{
			case 0:
				if (owner.hasFlag (((PawnGroup)owner.world).activeMask)) {
					event.handle ();
					// Cancels touch focus for every listener, so no other gesture started by this
					// press keeps running.
					owner.getStage ().cancelTouchFocusExcept (null, null);
					owner.selectPawn (((PawnActor)event.getListenerActor ()).card, getTapCount ());
				}
				break;

			case 1:
				// Skipped when the event is already handled, as case 0 does for a pawn click.
				if (owner.hasFlag (((PawnGroup)owner.world).activeMask) && !event.isHandled ()) {
					event.handle ();
					owner.setZoomListener (null);
				}
				break;

			default:
				owner.soundManager.playClick ();
				owner.checked = !owner.checked;
				if (owner.toggleButton instanceof Marker) 
					((ShaderToggleButton)owner.toggleButton).setChecked (owner.checked);
				break;
			}
	}
}
