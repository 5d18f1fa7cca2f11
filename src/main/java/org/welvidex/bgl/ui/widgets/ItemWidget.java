/*
 * Shows the icon, colour badge and name of one seat of the world, picked either from the world's
 * active mask or from a fixed index. When the selection changes, the old item fades out, the new
 * one is swapped in and fades in. stop() compares the wanted mask with the current one and starts
 * the fade-outs. The icon's sequence ends in pulse, which calls showItem() to load the new seat
 * and fade it in. layout() fits the label and places the icons above it, and act() re-anchors
 * through listener and toggles a thinking hint for a ready seat.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.Gdx;
import app.game.Lifecycle;
import com.badlogic.gdx.graphics.g2d.Batch;
import app.games.AnchorLayout;
import coroutines.util.CoroutineUtilsKt;

public class ItemWidget extends WidgetGroup implements Lifecycle, Disposable {
	public final ZoomControl owner;
	public final Image icon;
	public final Label label;
	public final Actor icon2;
	public final LoadingLabel hint;
	/**
	 * Font scale read from the label style at construction. layout() multiplies its shrink factor
	 * by this value, so fitting never goes above the style's own scale.
	 */
	public final float labelScale;
	// Runs once the fade out is done and shows the new item
	public final Action pulse = new Action() {
		@Override
		public boolean act(float delta) {
			showItem();
			return true;
		}
	};
	/**
	 * Natural width of the current name, written by showItem() and used by layout() for fitting.
	 * It stays 0 until a name is shown, which makes the fit factor infinite and clamps it to 1.
	 */
	public float labelWidth;
	/**
	 * Starts at -1, so the first stop() always sees a change.
	 */
	public int bitmask = -1;
	/**
	 * -1 means follow the world's active mask; any other value pins the widget to that seat.
	 */
	public int index = -1;
	public AnchorLayout listener = null;

	public ItemWidget(ZoomControl owner, TextureRegionDrawable skin, ShaderLabel label, Drawable bubble, Label.LabelStyle style) {
		this(owner, new Image(skin, Scaling.fit), label, bubble, style);
	}

	public ItemWidget(ZoomControl owner, Actor icon2, Label label, Drawable bubble, Label.LabelStyle style) {
		this.owner = owner;
		this.label = label;
		if (label != null) {
			label.setAlignment(Align.center);
			labelScale = label.getStyle().font.getData().scaleY;
		} else {
			labelScale = 1f;
		}
		this.icon2 = icon2;
		setTransform(true);
		icon = new Image(null, Scaling.fit);
		// Starts transparent; the first showItem() fades it in.
		icon.getColor().a = 0f;
		addActor(icon);
		if (label != null) {
			addActor(label);
		}
		if (icon2 != null) {
			icon2.getColor().a = 0f;
			addActor(icon2);
		}
		if (bubble != null) {
			I18NBundle i18n = I18NBundle.createBundle(Gdx.files.classpath("org/welvidex/bgl/ui/res/strings"), "UTF-8");
			LoadingLabel hint = new LoadingLabel(i18n.get("thinking"), bubble, style);
			hint.setVisible(false);
			addActor(hint);
			this.hint = hint;
		} else {
			hint = null;
		}
		((AnimatedGroup) owner).world.addListener(this);
		stop();
	}

	@Override
	public final void dispose() {
		((AnimatedGroup) owner).world.removeListener(this);
	}

	@Override
	public final void stop() {
		final int index = this.index;
		// Example: index 3 gives 0b1000. With index -1 the world mask may hold several bits, and
		// showItem() uses the lowest one.
		int bitmask = index == -1 ? ((AnimatedGroup) owner).world.getActiveMask() : 1 << index;
		if (this.bitmask != bitmask) {
			this.bitmask = bitmask;
			Actor icon = this.icon;
			icon.clearActions();
			icon.addAction(Actions.sequence(
				Actions.fadeOut(0.4f),
				pulse));
			Actor icon2 = this.icon2;
			if (icon2 != null) {
				icon2.clearActions();
				icon2.addAction(Actions.fadeOut(0.4f));
			}
			Actor label = this.label;
			if (label != null) {
				label.clearActions();
				label.addAction(Actions.fadeOut(0.4f));
			}
		}
	}

	@Override
	public void start() {

	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Nothing is drawn while either side is under 32.
		if (getWidth() >= 32 && getHeight() >= 32) {
			super.draw(batch, parentAlpha);
		}
	}

	/** True while the item's fade out and in is running. */
	public boolean isBusy() {
		// Covers the icon's fade-out, the pulse and the fade-in.
		return icon.hasActions();
	}

	public void setIndex(int index) {
		if (this.index == index) {
			return;
		}
		this.index = index;
		// Clearing the stored mask makes stop() see a change and refresh for the new index.
		this.bitmask = 0;
		stop();
		setRotation(0);
	}

	public void showItem() {
		//1- Rotate as world
		int bitmask = this.bitmask;
		// Returns early when no seat is selected, including the starting value -1.
		if (bitmask <= 0) {
			return;
		}
		final int index = Integer.numberOfTrailingZeros(bitmask);
		final int owIndex = this.index;
		final ZoomControl owner = this.owner;
		if (owIndex == -1) {
			// Only an unpinned widget turns with the world; setIndex() resets the rotation to 0.
			setRotation(CoroutineUtilsKt.rotationDegrees(((AnimatedGroup)owner).world));
		}
		//2- Show Item Icon
		float duration = 0.4f;
		Image icon = this.icon;
		icon.setDrawable(((AnimatedGroup)owner).world.spec.getSeat(index).playerIcon());
		icon.addAction(Actions.fadeIn(duration));
		Actor icon2 = this.icon2;
		if (icon2 != null) {
			icon2.setColor(((AnimatedGroup)owner).world.spec.getColor(index));
			icon2.getColor().a = 0f;
			icon2.addAction(Actions.fadeIn(duration));
		}
		//3- Show Item Label
		Label label = this.label;
		if (label != null) {
			String s = ((AnimatedGroup)owner).world.spec.getSeat(index).name;
			// Names longer than 10 characters are cut to 8 plus "...", so "ABCDEFGHIJKL" becomes
			// "ABCDEFGH...".
			if (s.length() > 10) {
				s = s.substring(0, 8) + "...";
			}
			label.setText(s);
			// Resets to the base scale before measuring, so labelWidth is the natural width and
			// not a width already shrunk by layout().
			label.setFontScale(labelScale);
			labelWidth = label.getPrefWidth();
			label.addAction(Actions.fadeIn(duration));
		}
	}

	@Override
	public void layout() {
		super.layout();
		float w = getWidth();
		float h = getHeight();
		if (w < 1 || h < 1) {
			return;
		}

		float contentTop = 0f;
		float contentHeight = h;
		Label label = this.label;
		if (label != null) {
			// Example: w 60, labelWidth 120 and labelScale 1 give a font scale of 0.5. The clamp
			// keeps the factor between 0.1 and 1 times labelScale.
			float f = w / labelWidth;
			float fontScaleX = MathUtils.clamp(f, 0.1f, 1.0f) * labelScale;
			if (label.getFontScaleX() != fontScaleX) {
				label.setFontScale(fontScaleX);
			}
			float height = label.getPrefHeight();
			label.setSize(w, height);
			label.setOrigin(Align.bottom);
			label.setPosition(0f, 0f);
			// Only three quarters of the label height is reserved, so the icon overlaps the top
			// quarter of the label.
			height *= 0.75f;
			contentTop += height;
			contentHeight -= height;
		}

		float radius = Math.min(w, contentHeight) * 0.5f;
		Image icon = this.icon;
		icon.setSize(w, contentHeight);
		float iconSize = Math.min(icon.getWidth(), icon.getHeight());
		icon.setPosition(w * 0.5f, contentTop, Align.bottom);
		Actor icon2 = this.icon2;
		if (icon2 != null) {
			icon2.setSize(radius, radius);
			// The badge is half the smaller content side square and sits a quarter of the icon's
			// smaller side right of centre.
			icon2.setPosition (w * 0.5f + iconSize * 0.25f, contentTop, Align.bottom);
		}
		Actor hint = this.hint;
		if (hint != null) {
			if (label != null) {
				hint.setPosition(getWidth() * 0.5f, getHeight(), Align.top);
			} else {
				hint.setPosition(getWidth() * 0.5f, 0f, Align.bottom);
			}
		}

		// Re-checks the selection every time the widget is laid out.
		stop();
	}


	@Override
	public void act(float delta) {
		super.act(delta);
		final AnchorLayout listener = this.listener;
		if (listener != null) {
			// Lets the listener reposition this widget on every frame.
			listener.layoutActor(this);
		}
		Actor hint = this.hint;
		if (hint != null) {
			ZoomControl owner = this.owner;
			if (owner != null) {
				final int index = Integer.numberOfTrailingZeros(bitmask);
				int masksCount = Integer.bitCount(bitmask);
				// The hint is wanted only when exactly one seat is selected and that seat's bit is
				// set in the owner's ready flags.
				boolean b = masksCount == 1 && (((AnimatedGroup)owner).collectReadyFlags() & (1 << index)) != 0;
				// The user object marks whether the hint is meant to be shown, because the visible
				// flag stays true while the hint fades out.
				boolean visible = hint.getUserObject() != null;
				if (b != visible) {
					if (b) {
						hint.setVisible(true);
						hint.getColor().a = 0f;
						hint.clearActions();
						hint.addAction(Actions.fadeIn(0.4f));
						hint.setUserObject(hint);
					} else {
						hint.clearActions();
						hint.addAction(Actions.sequence(
							Actions.fadeOut(0.4f),
							Actions.hide()));
						hint.setUserObject(null);
					}
				}

			}
		}

	}

}
