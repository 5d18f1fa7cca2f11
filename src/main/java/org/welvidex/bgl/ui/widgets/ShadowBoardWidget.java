/*
 * An abstract scene2d group that places the pawn actors of a PawnGroup world on a board and shows
 * fading shadow actors for the entries in the world's changed list. The constructor registers the
 * widget as a world listener, adds shadowRoot as layout view 0, and sets up drag and drop.
 * invalidateLayout sizes shadowRoot from the hitTester bounds, then snaps every piece into place
 * through placePieceActor. rebuildShadows drops the current shadows and creates new ones through
 * createShadow. It is triggered by stop, by a change to the "shadows" preference seen in act, and
 * by updateShadowsFor. tempVector is shared scratch that several methods overwrite.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.reflect.ClassReflection;

import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game.Cell2;
import app.game.ChainNode;
import app.game.PawnGroup;
import org.welvidex.bgl.ui.games.ShadowMoveClickListener;
import com.badlogic.gdx.Gdx;

public abstract class ShadowBoardWidget extends AnimatedGroup {

	/**
	 * Picks the fade style in createShadow. 0 disables shadows, 1 pulses forever between alpha 0.5
	 * and 0, and 4, 2 and 3 fade in once to 0.5, 0.25 and 0.1. Any other value throws.
	 */
	public int shadowMode;

	/**
	 * Shadows currently on screen, so that clearShadowActors can fade them out and forget them.
	 */
	public final Array<Actor> shadowActors;

	/**
	 * Scratch point overwritten by pickShadowIndex, placePieceActor and createShadow; its value is
	 * only meaningful within one call.
	 */
	public final Vector2 tempVector;

	/**
	 * Last seen value of the "shadows" preference. It starts false, so the first act with the
	 * default of true triggers a rebuild.
	 */
	public boolean shadowsEnabled;

	public final DragAndDrop dragAndDrop;

	public final Group shadowRoot;

	/**
	 * Group that new shadow actors are added to; it starts as shadowRoot.
	 */
	public Group shadowTarget;

	public final ViewPaneAccess hitTester;

	public ShadowBoardWidget(PawnGroup world, AbstractHitTester hitTester, SoundManager bm, AssetRequest au) {
		super(world, bm, au);
		this.shadowMode = 1;

		this.shadowActors = new Array<>();
		this.tempVector = new Vector2();
		this.shadowsEnabled = false;

		this.hitTester = hitTester;

		((PawnGroup) this.world).addListener(this);

		shadowRoot = new Group();
		addActor(shadowRoot);
		// shadowRoot becomes layout view 0, whose padding and content bounds invalidateLayout
		// sets.
		layout.addView(0, shadowRoot);
		shadowTarget = shadowRoot;

		dragAndDrop = new DragAndDrop();
		// A piece drag keeps the touch to itself (cancelTouchFocus stays on), so a board's pinch-zoom
		// pan, which cancels every other touch focus once it moves, does not drop the drag.
		dragAndDrop.setKeepWithinStage(false);
		// Scaling by screen density keeps the tap square the same physical size, so a small wobble
		// still counts as a tap rather than a drag.
		dragAndDrop.setTapSquareSize(Gdx.graphics.getDensity() * 10.0F);
		dragAndDrop.addTarget(new WidgetDragHandler(this, this, 0));
	}

	@Override
	public void stop() {
		// After stopping, the shadows are rebuilt at once with no delay.
		super.stop();
		rebuildShadows(0.0F);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		final PawnGroup world = (PawnGroup) this.world;
		// Rebuilding only when the preference differs from the cached flag avoids recreating the
		// shadows every frame.
		if (world.spec.game.getPreferences().getBoolean("shadows", true) != shadowsEnabled) {
			shadowsEnabled = world.spec.game.getPreferences().getBoolean("shadows", true);
			rebuildShadows(0.0F);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		((PawnGroup) world).removeListener(this);
	}

	@Override
	public void invalidateLayout() {

		// Copies are taken so that clamping the center below leaves the hitTester's own values
		// untouched.
		final Rectangle rect = new Rectangle(hitTester.getBoundsRect());
		shadowRoot.setSize(rect.width, rect.height);

		final Vector2 center = new Vector2(hitTester.getCenter());
		// A negative center is clamped per axis, e.g. a center of (-12, 30) gives padding (0, 30).
		if (center.x < 0.0F) {
			center.x = 0.0F;
		}
		if (center.y < 0.0F) {
			center.y = 0.0F;
		}
		layout.setPadding(center.x, center.y);
		layout.setContentBounds(rect);

		//pieces actors
		PawnGroup world = (PawnGroup) this.world;
		// Every piece is snapped to its slot before the superclass finishes the layout.
		for (int i = 0, ln = world.firstLayer.items.size; i < ln; ++i) {
			placePieceActor(world.firstLayer.getItem(i));
		}
		super.invalidateLayout();
	}

	public final int pickShadowIndex(float x, float y) {
		final Group root;
		final Cell2 node1;
		// Widget coordinates are mapped into the space of the first piece actor's parent, falling
		// back to shadowRoot. The result overwrites tempVector.
		if ((node1 = ((PawnGroup) world).firstLayer.getItem(0)) != null && node1.payload != null && ClassReflection.isInstance(Actor.class, node1.payload)) {
			root = ((Actor) node1.payload).getParent();
		}
		else {
			root = shadowRoot;
		}
		localToDescendantCoordinates(root, tempVector.set(x, y));
		return hitTester.findIndex(tempVector.x, tempVector.y);
	}

	public final void clearShadowActors() {
		if (shadowActors.size == 0) {
			return;
		}
		for (Actor actor : shadowActors) {
			Stage stage = actor.getStage();
			if (stage != null) {
				// Touch focus is cancelled and input disabled, so a fading shadow can no longer be
				// clicked. The list is emptied at once, while each actor stays on stage for its
				// 0.5 s fade before it removes itself.
				stage.cancelTouchFocus(actor);
			}
			actor.setTouchable(Touchable.disabled);
			actor.addAction(Actions.sequence(Actions.fadeOut(.5F, Interpolation.pow2Out), Actions.removeActor()));
		}
		shadowActors.clear();
	}

	/**
	 * True only while the active-mask flag is set and either the node is the occupant of its own
	 * slot in firstLayer or the world has a pawn at its index.
	 */
	public boolean canDropPiece(ChainNode chainNode) {
		final PawnGroup world = (PawnGroup) this.world;
		if (!hasFlag(world.activeMask)) {
			return false;
		}
		boolean out = world.firstLayer.slots[world.firstLayer.slotOf(chainNode.index)] == chainNode;
		out |= world.hasPawn(chainNode.index);
		return out;
	}

	public void updateShadowsFor(ChainNode chainNode) {
		// A null node clears the shadows. A node whose payload is not a PawnActor returns right
		// after the zoom listener is set, skipping the effects and the rebuild.
		setZoomListener(chainNode);
		if (chainNode != null) {
			if (!(chainNode.payload instanceof PawnActor)) {
				return;
			}
			((PawnActor) chainNode.payload).playPulse();
		}
		else {
			clearShadowActors();
		}
		// pendingCount drives the escalation. At 2 or more, each pawn actor whose card is in the
		// world plays select effect pendingCount - 2 (a count of 4 gives effect 2). At 3 or more,
		// the shadows are also rebuilt.
		if (pendingCount >= 2) {
			final int i0 = pendingCount - 2;
			int i = 0;
			final PawnGroup world = (PawnGroup) this.world;
			for (; i < world.firstLayer.items.size; ++i) {
				final Object payload;
				if ((payload = world.firstLayer.getItem(i).payload) instanceof PawnActor) {
					final PawnActor digitAc = (PawnActor) payload;
					if (digitAc.card != null && world.hasPawn(digitAc.card.index)) {
						digitAc.playSelectEffect(i0);
					}
				}
			}
		}
		if (pendingCount >= 3) {
			rebuildShadows(0.0F);
		}
	}

	public void placePieceActor(ChainNode node) {
		final PawnActor c = (PawnActor) node.payload;
		if (c == null) {
			return;
		}
		final PawnGroup world = (PawnGroup) this.world;
		final int slot = world.firstLayer.slotOf(node.index);
		// The node's index masked by elementMask gives the type bits that fetchPoint needs
		// alongside the slot.
		final int tp = world.firstLayer.elementMask & node.index;
		final float x1 = c.getX();
		final float y1 = c.getY();
		tempVector.set(x1, y1);
		hitTester.fetchPoint(slot, tp, tempVector);
		// Pending timeline and scene2d actions are cancelled so that no running animation drags
		// the actor away from its snapped position.
		c.getTimeLine().cancel(-1);
		c.clearActions();
		// Put in the correct position without animation
		c.setPosition(tempVector.x, tempVector.y);
		c.moveXY(0.0F, tempVector.x, tempVector.y, false);
		c.getParent().getChildren().sort();
		if (c instanceof AnimatedToggle) {
			((AnimatedToggle) node.payload).setStateImmediately(AnimatedToggle.isEnabled(node));
		}
		// Only slots the hitTester reports as selected are shown, at the actor's base alpha; the
		// others are hidden with alpha 0.
		if (hitTester.isSelected(slot)) {
			c.getColor().a = c.baseColor.a;
			c.setVisible(true);
		}
		else {
			c.getColor().a = 0;
			c.setVisible(false);
		}
	}

	/**
	 * Returns null for mode 0, an inactive mask, the preference being off (unless
	 * ignoreShadowSetting is set) or an inactive slot entry. Otherwise it returns a new actor
	 * built from the entry's pawn and placed at the owner's slot.
	 */
	public Actor createShadow(float delay, int index, boolean ignoreShadowSetting) {
		if (shadowMode == 0) {
			return null;
		}
		final PawnGroup world = (PawnGroup) this.world;
		if (!hasFlag(world.activeMask)) {
			return null;
		}
		if (!ignoreShadowSetting && !world.spec.game.getPreferences().getBoolean("shadows", true)) {
			return null;
		}
		final int shadowID = world.mapIndex(index);
		if (!world.slotView.isActive(shadowID)) {
			return null;
		}
		final int ownerID = world.slotView.getOwner(shadowID);
		final int ownerSlot = world.slotView.getTarget(shadowID);
		Actor shadowActor;
		shadowActor = ((PawnActor) world.slotView.getPawn(shadowID).payload).createActor();
		// the user object carries the owner slot
		shadowActor.setUserObject(ownerSlot);
		final float x1 = shadowActor.getX();
		final float y1 = shadowActor.getY();
		tempVector.set(x1, y1);
		// The owner slot's size plays the role of the type mask that placePieceActor passes to
		// fetchPoint.
		final int tileMask = world.firstLayer.slotSize(ownerSlot);
		hitTester.fetchPoint(ownerSlot, tileMask, tempVector);
		shadowActor.setPosition(tempVector.x, tempVector.y);
		shadowActor.setVisible(true);
		if (shadowMode == 1) {
			shadowActor.getColor().a = 0.0F;
			shadowActor.addAction(Actions
					.delay(delay, Actions.forever(Actions.sequence(Actions.alpha(0.5F, 0.5F, Interpolation.pow2Out), Actions.fadeOut(0.5F, Interpolation.pow2Out)))));
		}
		else if (shadowMode == 4) {
			shadowActor.getColor().a = 0.0F;
			shadowActor.addAction(Actions.delay(delay, Actions.alpha(0.5F, 0.5F, Interpolation.fade)));
		}
		else if (shadowMode == 2) {
			shadowActor.getColor().a = 0.0F;
			shadowActor.addAction(Actions.delay(delay, Actions.alpha(0.25F, 0.5F, Interpolation.fade)));
		}
		else if (shadowMode == 3) {
			shadowActor.getColor().a = 0.0F;
			shadowActor.addAction(Actions.delay(delay, Actions.alpha(0.1F, 0.5F, Interpolation.fade)));
		}
		else {
			throw new RuntimeException("Unsupported shadow mode");
		}
		// The click listener gets the unmapped index, not shadowID.
		shadowActor.addListener(new ShadowMoveClickListener(this, index, false));
		return shadowActor;
	}

	/**
	 * Adds shadows only for changed entries whose pawn is node, with no delay and regardless of
	 * the preference. Existing shadows are kept rather than cleared.
	 */
	public final void addShadowsFor(ChainNode node) {
		final PawnGroup world = (PawnGroup) this.world;
		// flush runs before changed is read, so the list reflects pending world updates.
		world.flush();
		final IntArray changed = world.changed;
		for (int i = 0, ln = changed.size; i < ln; ++i) {
			final int shadowID = world.mapIndex(changed.get(i));
			if (!world.slotView.isActive(shadowID) || world.slotView.getPawn(shadowID) != node) {
				continue;
			}
			final Actor sActor = createShadow(0.0F, changed.get(i), true);
			if (sActor != null) {
				shadowTarget.addActor(sActor);
				shadowActors.add(sActor);
			}
		}
	}

	public void rebuildShadows(float delay) {
		clearShadowActors();
		if (!hasFlag(((PawnGroup) world).activeMask)) {
			return;
		}
		// no shadows are shown when two owners compete for the same slot
		boolean showConflict = false;
		final PawnGroup world = (PawnGroup) this.world;
		world.flush();
		final IntArray changed = world.changed;
		// Each active entry is compared with every later one. For example, two entries targeting
		// slot 7 with owners 1 and 2 form a conflict, while the same owner twice does not.
		for (int i = 0, ln = changed.size; !showConflict && i < ln; ++i) {
			int shadowID = world.mapIndex(changed.get(i));
			if (!world.slotView.isActive(shadowID)) {
				continue;
			}
			final int ownerID = world.slotView.getOwner(shadowID);
			final int ownerSlot = world.slotView.getTarget(shadowID);
			for (int j = i + 1; !showConflict && j < ln; ++j) {
				shadowID = world.mapIndex(changed.get(j));
				if (!world.slotView.isActive(shadowID)) {
					continue;
				}
				if (ownerSlot == world.slotView.getTarget(shadowID) && ownerID != world.slotView.getOwner(shadowID)) {
					showConflict = true;
				}
			}
		}
		// On a conflict the board is left without shadows, because the old ones were already
		// cleared above.
		if (showConflict) {
			return;
		}
		final PawnGroup cworld = world;
		cworld.flush();
		final IntArray changed2 = cworld.changed;
		for (int i2 = 0, ln2 = changed2.size; i2 < ln2; ++i2) {
			// Unlike addShadowsFor, this honours the "shadows" preference and applies the caller's
			// delay.
			final Actor sActor2 = createShadow(delay, changed2.get(i2), false);
			if (sActor2 != null) {
				shadowTarget.addActor(sActor2);
				shadowActors.add(sActor2);
			}
		}
	}
}
