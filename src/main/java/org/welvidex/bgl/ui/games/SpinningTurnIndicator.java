package org.welvidex.bgl.ui.games;

public final class SpinningTurnIndicator extends org.welvidex.bgl.ui.widgets.TurnIndicator {
	public final ShutTheBoxScreen owner3;

	public SpinningTurnIndicator(
		ShutTheBoxScreen owner3,
		org.welvidex.bgl.ui.widgets.PlayerHud model,
		org.welvidex.bgl.ui.widgets.SpinnerIcon phaseIndicator,
		org.welvidex.bgl.ui.widgets.IndicatorModel bitmaskHolder,
		com.badlogic.gdx.scenes.scene2d.utils.Drawable background,
		com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle style) {
		super(model, phaseIndicator, bitmaskHolder, background, style);
		this.owner3 = owner3;
	}

	@Override
	public void act(float delta) {
		// spin receives -22.5 per second of delta: at 60 fps that is -0.375 per frame.
		super.act(delta);
		((org.welvidex.bgl.ui.widgets.SpinnerIcon) icon2).spin(-delta * 22.5f);
	}

	@Override
	public void showItem() {
		super.showItem();
		org.welvidex.bgl.ui.widgets.GameWidget cc = (org.welvidex.bgl.ui.widgets.GameWidget) owner;
		// Only a positive world value updates; its lowest set bit becomes the rotation index.
		if (cc.world.getValue() > 0) {
			int bit = Integer.numberOfTrailingZeros(cc.world.getValue());
			int roll = owner3.getCurrentRoll();
			org.welvidex.bgl.ui.widgets.SpinnerIcon fcc = (org.welvidex.bgl.ui.widgets.SpinnerIcon) icon2;
			// Each roll step is a quarter turn: roll 3 gives 270 degrees.
			float rollAngle = roll * 90f;
			setRotation(rollAngle);
			fcc.setRotationIndex(bit);
			fcc.rollAngle = rollAngle;
		}
	}
}
