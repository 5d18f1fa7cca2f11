/*
 * Stacks notification actors from the top of a non-touchable group. Each added actor fades in,
 * stays five seconds, fades out and removes itself. On layout, every child is widened to the
 * widest one, centred horizontally and placed below the previous child with an 8-unit gap. The new
 * positions are animated only when the overlay's height has barely changed since the last layout.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public final class NotificationOverlay extends WidgetGroup {
	private final float padding = 8.0f;
	/**
	 * Height seen at the previous layout. It starts at -1, so a first layout with a height of 29
	 * or more snaps into place instead of animating.
	 */
	private float prevH;

	public NotificationOverlay() {
		setTouchable(Touchable.disabled);
		setTransform(false);
		this.prevH = -1.0f;
	}

	private final void layout(boolean animate) {
		if (getChildren().size == 0) return;

		// All notifications get the width of the widest one
		Iterable children = getChildren();
		Object widest = null;
		Iterator iterator = children.iterator();
		if (iterator.hasNext()) {
			widest = iterator.next();
			if (iterator.hasNext()) {
				float maxWidth = ((Actor) widest).getWidth();
				do {
					Object child = iterator.next();
					float childWidth = ((Actor) child).getWidth();
					if (Float.compare(maxWidth, childWidth) < 0) {
						widest = child;
						maxWidth = childWidth;
					}
				} while (iterator.hasNext());
			}
		}
		float width = ((Actor) widest).getWidth();
		float height = getHeight();

		for (Actor child : getChildren()) {
			// Stacks downward from the top. With height 400, padding 8 and a 50-high child, y =
			// 400 - 4 - 50 = 346 and the running height becomes 342. A following 40-high child
			// then lands at 298, leaving an 8-unit gap.
			float y = (height - this.padding / 2) - child.getHeight();
			child.setX((getWidth() - width) * 0.5f);
			child.setWidth(width);
			if (!animate) {
				child.setY(y);
			} else if (child.getY() != y) {
				// Existing MoveBy and MoveTo actions are removed first, so an older move cannot
				// fight the new moveTo.
				Iterable actions = child.getActions();
				Iterator actionIterator = actions.iterator();
				while (actionIterator.hasNext()) {
					Object action = actionIterator.next();
					if (isMoveByAction((Action) action)) {
						actionIterator.remove();
					}
				}
				child.addAction(Actions.moveTo(child.getX(), y, 0.5f, Interpolation.fastSlow));
			}
			height = y - this.padding / 2;
		}
	}

	private static final boolean isMoveByAction(Action it) {
		return it instanceof MoveByAction || it instanceof MoveToAction;
	}

	/**
	 * Places the actor where layout would put it, beneath all existing children. With height 400
	 * and one 50-high child, height becomes 342, so a 40-high actor gets y = 298.
	 */
	public final void addNotification(@NotNull Actor actor) {
		float height = getHeight();
		for (Actor it : getChildren()) {
			height -= it.getHeight() + padding;
		}
		actor.setY((height - this.padding / 2) - actor.getHeight());
		addActor(actor);
		// Alpha is set to zero so the fade-in starts from fully transparent.
		actor.getColor().a = 0.0f;
		actor.addAction(Actions.sequence(Actions.fadeIn(0.2f), Actions.delay(5.0f), Actions.fadeOut(0.2f), Actions.removeActor()));
	}

	/**
	 * clearActions cancels the pending timed fade. Scaling the fade time by the current alpha
	 * makes a half-visible actor vanish in 0.1 s rather than 0.2 s.
	 */
	public final void discardNotification(@NotNull Actor actor) {
		actor.clearActions();
		actor.addAction(Actions.sequence(Actions.fadeOut(actor.getColor().a * 0.2f), Actions.removeActor()));
	}

	public void layout() {
		super.layout();
		// Animate only when the overlay height did not change much
		layout(Math.abs(this.prevH - getHeight()) < 30.0f);
		this.prevH = getHeight();
	}
}
