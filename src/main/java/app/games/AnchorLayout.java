/*
 * Places one actor in the free space beside a fitted view, or shows a rate-this-app prompt; the
 * constructor used sets mode, which decides the job. In mode 1, layoutActor rebuilds the view's
 * on-screen rectangle from the ViewFitter's bounds, scales and offsets, picks a side by
 * orientation, and sizes and centres the actor in the gap between that rectangle and the padding
 * bounds. In mode 2, showRatePrompt checks stored preferences and either shows a modal
 * three-button dialog or runs the next action at once.
 */
package app.games;

import grid.CellNode;
import app.font.PixelSnapLabel;
import app.game2.GameScreen;
import app.math.CapacityMath;
import prefs.Preferences;
import org.welvidex.bgl.ui.widgets.LifecycleHook;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.bgl.ui.widgets.ViewFitter;
import org.welvidex.fpack.widgets.ActionRunnable;
import org.welvidex.fpack.widgets.RateDialogListener;
import org.welvidex.fpack.widgets.RateTitleTable;
import org.welvidex.fpack.widgets.WidgetFactory;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.TimeUtils;

public final class AnchorLayout {
	public int mode;
	/**
	 * Untyped slots whose meaning depends on mode: a Rectangle and ViewFitter in mode 1, the
	 * GameScreen and package name in mode 2, and two CellNode values read by toString in mode 0;
	 * in mode 1 the two int align fields are Align constants picked by orientation.
	 */
	public Object anchor, target;
	public int portraitAlign, landscapeAlign;
	public int sizing;

	// mode=0 side
	public AnchorLayout() {
		mode = 0;
	}

	// mode=1
	public AnchorLayout(ViewFitter fitter) {
		mode = 1;
		anchor = new Rectangle();
		target = fitter;
		portraitAlign = Align.bottom;
		landscapeAlign = Align.left;
		sizing = 0;
	}

	public AnchorLayout(int ignored) {
		this();
	}

	/**
	 * Assumes mode 1 state: target must be a ViewFitter and anchor the Rectangle that receives the
	 * view bounds; the actor is sized before it is positioned, because Align.center placement uses
	 * its current size.
	 */
	public final void layoutActor(Actor a) {
		Actor parent = a.getParent();
		// An actor with no parent, or a layout without a fitter, is left untouched.
		if (parent == null || target == null) return;
		float sw = parent.getWidth(), sh = parent.getHeight();
		Rectangle pb = ((ViewFitter) target).paddingBounds;
		Rectangle ab = (Rectangle) anchor;
		if (ab == null) ab = new Rectangle();
		float fs = ((ViewFitter) target).fitScale * ((ViewFitter) target).userScale;
		ab.x = pb.x + ((ViewFitter) target).offsetX - ((ViewFitter) target).scaledBounds.x * fs + ((ViewFitter) target).viewBounds.x * fs;
		ab.y = pb.y + ((ViewFitter) target).offsetY - ((ViewFitter) target).scaledBounds.y * fs + ((ViewFitter) target).viewBounds.y * fs;
		ab.width = ((ViewFitter) target).viewBounds.width * fs;
		ab.height = ((ViewFitter) target).viewBounds.height * fs;
		// placement uses the stored anchor bounds
		ab = (Rectangle) anchor;

		// Wider-than-tall parents use landscapeAlign; a square parent counts as portrait.
		int align = sw > sh ? landscapeAlign : portraitAlign;
		float prefW, prefH;

		switch (align) {
			case Align.left:
				// Width is the gap from the padding's left edge to the view, less an 8-unit
				// margin, capped at 172; with pb.x 20 and ab.x 200 it is min(172, 172) = 172 and
				// the centre lands at (20 + 200) / 2 = 110.
				prefW = Math.min(172f, ab.x - pb.x - 8f);
				a.setWidth(prefW);
				// sizing 0 keeps the actor square, 2 stretches it to the parent height, and any
				// other value uses the Layout preferred height, falling back to square for plain
				// actors.
				switch (sizing) {
					case 0:
						prefH = prefW;
						break;
					case 2:
						prefH = sh;
						break;
					default:
						prefH = a instanceof Layout
							? ((Layout) a).getPrefHeight() : prefW;
						break;
				}
				a.setHeight(prefH);
				a.setPosition(
					(pb.x + ab.x) * 0.5f,
					CapacityMath.centerAlong(sh, pb.height, 0.5f, pb.y),
					Align.center
				);
				break;

			case Align.right:
				prefW = Math.min(172f, sw - ab.x - ab.width - (pb.width - pb.x) - 8f);
				a.setWidth(prefW);
				switch (sizing) {
					case 0:
						prefH = prefW;
						break;
					case 2:
						prefH = sh;
						break;
					default:
						prefH = a instanceof Layout
							? ((Layout) a).getPrefHeight() : prefW;
						break;
				}
				a.setHeight(prefH);
				a.setX(CapacityMath.centerAlong(sw - ab.x, ab.width, 0.5f, ab.x + ab.width), Align.center);
				a.setY(CapacityMath.centerAlong(sh, pb.height, 0.5f, pb.y), Align.center);
				break;

			case Align.top:
				prefH = Math.min(172f, sh - ab.y - ab.height - (pb.height - pb.y) - 8f);
				switch (sizing) {
					case 0:
						prefW = prefH;
						break;
					case 2:
						prefW = sw;
						break;
					default:
						prefW = a instanceof Layout
							? ((Layout) a).getPrefWidth() : prefH;
						break;
				}
				a.setWidth(prefW);
				a.setHeight(prefH);
				a.setX(CapacityMath.centerAlong(sw, pb.width, 0.5f, pb.x), Align.center);
				a.setY(CapacityMath.centerAlong(sh - ab.y, ab.height, 0.5f, ab.y + ab.height), Align.center);
				break;

			case Align.bottom:
				// Bottom mirrors left on the vertical axis: height is the gap below the view,
				// capped at 172, and the width follows sizing the same way.
				prefH = Math.min(172f, ab.y - pb.y - 8f);
				switch (sizing) {
					case 0:
						prefW = prefH;
						break;
					case 2:
						prefW = sw;
						break;
					default:
						prefW = a instanceof Layout
							? ((Layout) a).getPrefWidth() : prefH;
						break;
				}
				a.setWidth(prefW);
				a.setHeight(prefH);
				a.setPosition(CapacityMath.centerAlong(sw, pb.width, 0.5f, pb.x), (pb.y + ab.y) * 0.5f, Align.center);
				break;

			default:
				// Only the four single-side constants are handled; corner or centre alignments
				// throw.
				throw new GdxRuntimeException("Unsupported alignment: " + align);
		}
		a.setOrigin(Align.center);
	}


	// mode=2: the int fields hold the minimum launch count and the days to wait
	public AnchorLayout(GameScreen g, String packageName) {
		mode = 2;
		portraitAlign = 2;
		landscapeAlign = 1;
		sizing = 1;
		anchor = g;
		target = packageName;
	}

	/**
	 * Mode 2 only: anchor must be a GameScreen. next is handed to each button's listener along
	 * with that button's code 0, 1 or 2.
	 */
	public final void showRatePrompt(com.badlogic.gdx.scenes.scene2d.Stage stage, LifecycleHook onShown, ActionRunnable next) {
		final GameScreen g = (GameScreen) anchor;
		Preferences up = g.preferenceStore.getPreferences(g.saveKey);
		// Shown only when a package name is set, the user has not opted out, the launch count
		// reaches portraitAlign, and now has passed rate.after; if rate.after is absent its
		// default is now plus landscapeAlign days (one day is 86,400,000 ms), so the check fails
		// until a time is stored.
		boolean show = target != null && !up.getBooleanOrFalse("rate.dont") && up.getInteger(0, "rate.launch") >= portraitAlign && TimeUtils.millis() >= up.getLong("rate.after", TimeUtils.millis() + landscapeAlign * 86400000L);
		if (show) {
			final ModalBackground dialog = new ModalBackground(g.skin.getDrawable("heavy-gray"));
			if (onShown != null) dialog.addTransitionListener(onShown);

			final Actor cancelButton = WidgetFactory
				.createLocalizedIconWithCaption(g.assets, g.strings, "icon-cancel",
					"rate.no");
			final Actor laterButton = WidgetFactory
				.createLocalizedIconWithCaption(g.assets, g.strings, "icon-forward",
					"rate.later");
			final Actor rateButton = WidgetFactory
				.createLocalizedIconWithCaption(g.assets, g.strings, "icon-ok",
					"rate.now");
			// Buttons start transparent and fade in over 0.2, 0.4 and 0.6 seconds, appearing left
			// to right.
			cancelButton.getColor().a = 0;
			laterButton.getColor().a = 0;
			rateButton.getColor().a = 0;
			Interpolation inter = Interpolation.fade;
			cancelButton.addAction(Actions.fadeIn(0.2f, inter));
			laterButton.addAction(Actions.fadeIn(0.4f, inter));
			rateButton.addAction(Actions.fadeIn(0.6f, inter));

			cancelButton.addListener(new RateDialogListener(this, dialog, next, 0));
			laterButton.addListener(new RateDialogListener(this, dialog, next, 1));
			rateButton.addListener(new RateDialogListener(this, dialog, next, 2));

			PixelSnapLabel title = new PixelSnapLabel("", g.skin, "title");
			title.setAlignment(Align.center);
			RateTitleTable t = new RateTitleTable(this, g.skin, title);
			t.add(title).colspan(3).expand().row();
			Label msg;
			msg = new PixelSnapLabel(g.strings.get("rate.explanation"), g.skin);
			msg.setAlignment(Align.center);
			// expand(1, 6) gives the explanation six times the title's share of spare height in
			// the three-column table.
			t.add(msg).colspan(3).expand(1, 6).row();

			t.add(cancelButton).expand().center();
			t.add(laterButton).expand().center();
			t.add(rateButton).expand().center();
			t.setFillParent(true);

			dialog.addActor(t);
			dialog.showOnStage(stage);
		} else {
			// No prompt: the follow-up action runs immediately.
			if (next != null) next.run();
		}
	}

	@Override
	public final String toString() {
		// Only mode 0 has a custom description, and it needs anchor and target to be CellNode
		// values.
		switch (mode) {
			case 0:
				return String.format("Side #%d [Marked: %d, NSide A: %d, NSide B: %d]",
					this.landscapeAlign, this.portraitAlign,
					((CellNode) anchor).getEdgeCount(),
					((CellNode) target).getEdgeCount());
			default:
				return super.toString();
		}
	}
}
