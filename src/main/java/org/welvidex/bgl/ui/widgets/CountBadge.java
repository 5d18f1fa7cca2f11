/*
 * Shows a stack count above a slot actor and lays the pawns of one slot out as a fanned pile on
 * it. The constructor builds the icon, slot and label, registers the badge as a model listener and
 * calls stop() once; stop() refreshes the label on each later notification. bind() places a single
 * pawn, and dispose() removes the listener and disposes the slot when it is Disposable. The three
 * view-limit methods return their inputs unchanged.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import app.font.PixelSnapLabel;
import app.game.Cell2;
import app.game.ChainNode;
import app.game.Lifecycle;
import app.game.PawnGroup;
import app.game2.DominoSkin;

public final class CountBadge extends WidgetGroup implements ViewPaneLimits, Disposable, Lifecycle {

	/**
	 * The constructor sets this to 0, so bind() only arranges pawns whose slot index is 0 and
	 * stop() counts that slot.
	 */
	public final int count;
	public final PawnGroup model;
	public final DominoSkin theme;
	public final Image icon;
	public final PooledBatchGroup slot;
	public final PixelSnapLabel label;
	public final Color tint = new Color();
	/**
	 * Rotation in degrees for each element, picked by the masked element index modulo 15, so pawns
	 * in a pile fan out at different angles.
	 */
	public final float[] offsets = {
		0f, -30f, +30f, +2f, -20f, +10f, -4f, -10f, +20f, +5f, -15f, +25f, -3f, -25f, +15f
	};

	public CountBadge(PawnGroup model,
					  DominoSkin theme, Label.LabelStyle style,
					  Drawable icon) {
		this.model = model;
		this.count = 0;
		this.theme = theme;
		setTransform(false);
		this.icon = new Image(icon);
		this.icon.getColor().a = 0.75f;
		this.slot = theme.getItem(136);
		this.label = new PixelSnapLabel("", style);
		this.label.tint = tint;
		Touchable disabled = Touchable.disabled;
		this.slot.setTouchable(disabled);
		this.icon.setTouchable(disabled);
		this.label.setTouchable(disabled);
		addActor(this.icon);
		addActor(slot);
		addActor(this.label);
		model.addListener(this);
		// Fills the label straight away instead of waiting for the first model event.
		stop();
	}

	@Override
	public void stop() {
		int stackSize = model.firstLayer.slotSize(count);
		// An empty slot shows no text instead of "0".
		label.setText(stackSize == 0 ? "" : Integer.toString(stackSize));
		// Keeps the label drawn above the slot and the icon.
		label.toFront();
	}

	@Override
	public Rectangle getBounds(Group parent, Rectangle bounds) {
		return bounds;
	}

	@Override
	public Rectangle clampRect(Group parent, Rectangle parentBounds) {
		return parentBounds;
	}

	@Override
	public Vector2 clampPoint(Group parent, Vector2 point) {
		return point;
	}

	@Override
	public void dispose() {
		model.removeListener(this);
		if (slot instanceof Disposable) {
			((Disposable)slot).dispose();
		}
	}

	@Override
	public void layout() {
		super.layout();
		// Label tint is the inverse of the base color
		Color base = theme.getCount() < 6 ? Color.WHITE : Color.BLACK;
		// The base is white while the theme count is under 6, which gives a black tint. From 6
		// upward the tint is white.
		tint.set(1 - base.r, 1 - base.g, 1 - base.b, 1);
		PixelSnapLabel label = this.label;
		label.pack();
		Actor slot = this.slot;
		slot.setSize(69, 69);
		label.setPosition(getWidth() * 0.5f, getHeight() - 23.275f, Align.center);
		slot.setPosition(getWidth() * 0.5f, 0f, Align.bottom);
		Image icon = this.icon;
		// Grows the icon by its drawable's left/right and top/bottom insets and moves it down and
		// left by the left and bottom insets, so the drawable's padding reaches past the badge
		// edges.
		icon.setSize(getWidth() + ((BaseDrawable)icon.getDrawable()).getLeftWidth() + ((BaseDrawable)icon.getDrawable()).getRightWidth(),
				getHeight() + ((BaseDrawable)icon.getDrawable()).getTopHeight() + ((BaseDrawable)icon.getDrawable()).getBottomHeight());
		icon.setPosition(-((BaseDrawable)icon.getDrawable()).getLeftWidth(), -((BaseDrawable)icon.getDrawable()).getBottomHeight());
	}

	@Override
	public float getPrefWidth() {
		return 82.8f;
	}

	@Override
	public float getPrefHeight() {
		return 73.15f;
	}

	@Override
	public void start() {
	}

	@Override
	public void bind(Cell2 cell, PawnPosition pawn) {
		ChainNode node = (ChainNode) cell;
		final PawnGroup model = this.model;
		int slotIndex = model.firstLayer.slotOf(node.index);
		if (slotIndex == count) {
			float offX = 69f;
			int index = node.index & model.firstLayer.elementMask;
			float angleDegrees = offsets[index % offsets.length];
			pawn.reset();
			float scale = 0.4f;
			pawn.scaleY = pawn.scaleX = scale;
			float degrees = 90 + angleDegrees;
			// Puts the pawn on a circle of radius 69 * 0.4 = 27.6 centred 133 below the badge top.
			// With offset 0 the angle is 90, so x = 0 and y = height - 133 + 27.6. With offset +30
			// the angle is 120, so x ≈ -13.8 and y ≈ height - 133 + 23.9.
			pawn.x = MathUtils.cosDeg(degrees) * offX * scale;
			float k = getHeight() - 133f;
			pawn.y = k + MathUtils.sinDeg(degrees) * offX * scale;
			// Each higher element index raises z by 0.01, so later pawns stack above earlier ones.
			pawn.z = index * 0.01f;
			pawn.rotation = angleDegrees;
			// The pawn's coordinates are taken relative to the slot actor.
			pawn.parent = slot;
			pawn.flipped = false;
			pawn.visible = true;
		}

	}

}
