/*
 * Turn indicator whose ModelPreviewActor icon spins continuously. On each showItem, the current
 * roll sets the widget's rotation in quarter turns and the icon's rotation index.
 */
package org.welvidex.bgl.ui.games;

public final class SpinningTurnIndicator extends org.welvidex.bgl.ui.widgets.ItemWidget {
	public final ShutTheBoxScreen screen;

	public SpinningTurnIndicator(
		ShutTheBoxScreen screen,
		org.welvidex.bgl.ui.widgets.ZoomControl owner,
		org.welvidex.bgl.ui.widgets.ModelPreviewActor phaseIndicator,
		com.badlogic.gdx.scenes.scene2d.ui.Label label,
		com.badlogic.gdx.scenes.scene2d.utils.Drawable background,
		com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle style) {
		super(owner, phaseIndicator, label, background, style);
		this.screen = screen;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		((org.welvidex.bgl.ui.widgets.ModelPreviewActor) icon2).spin(-delta * 22.5f);
	}

	@Override
	public void showItem() {
		super.showItem();
		// Only a positive bitmask updates; its lowest set bit becomes the rotation index.
		if (bitmask > 0) {
			int bit = Integer.numberOfTrailingZeros(bitmask);
			int roll = screen.getCurrentRoll();
			org.welvidex.bgl.ui.widgets.ModelPreviewActor fcc = (org.welvidex.bgl.ui.widgets.ModelPreviewActor) icon2;
			// Each roll step is a quarter turn, so roll 3 gives 270°. The same angle is kept in
			// fcc.rollAngle.
			float rollAngle = roll * 90f;
			setRotation(rollAngle);
			fcc.setRotationIndex(bit);
			fcc.rollAngle = rollAngle;
		}
	}
}
