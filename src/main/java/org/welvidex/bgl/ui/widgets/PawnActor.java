/*
 * An abstract scene2d actor for a game piece tied to a ChainNode. It carries a depth value (baseZ
 * + zOffset) that drives sorting and FloatValueHolder access. Its animations run on a lazily
 * created TimeLine whose entries are keyed by flag bits. moveXYWithHover, moveZ and animateScale
 * each follow one pattern: snap and return false, redirect a running entry of the same flag, or
 * queue a new eased action and return true. The pulse and select effects are added only when their
 * flags are free, and subclasses supply the visual through createVisual().
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Path;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;

import app.game.ChainNode;

public abstract class PawnActor extends Actor implements FloatValueHolder, Comparable {

	public ChainNode card;
	/** Timeline flags used here: 1 move, 2 depth, 4 hover, 8 scale, 32 color effect; 64 also blocks color effects */
	public TimeLine timeLine;
	public Polygon   hitPolygon;
	/**
	 * Added to baseZ to form the sort depth; moveXYWithHover clears it to 0 when it cancels a
	 * hover.
	 */
	public float     zOffset;
	public float     baseZ;
	public AnimationCounter effects;
	public com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop.Source dragListener;
	public Color     baseColor = Color.WHITE;

	public PawnActor(ChainNode card) {
		this.card = card;
	}

	/**
	 * Copies the transform, colour and depth. timeLine is not copied, so the copy starts with no
	 * running animations.
	 */
	public PawnActor(PawnActor other) {
		card = other.card;
		zOffset = other.zOffset;
		setSize(other.getWidth(), other.getHeight());
		setOrigin(other.getOriginX(), other.getOriginY());
		setPosition(other.getX(), other.getY());
		// baseZ takes the other actor's baseZ, so with zOffset the depth matches. card and hitPolygon are
		// shared references.
		baseZ = other.baseZ;
		setRotation(other.getRotation());
		setScale(other.getScaleX(), other.getScaleY());
		setColor(other.getColor());
		setTouchable(other.getTouchable());
		setBaseColor(other.baseColor);
		hitPolygon = other.hitPolygon;
		setVisible(other.isVisible());
	}

	@Override
	public void act(float dt) {
		super.act(dt);
		// The timeline advances after the actor's own actions in the same frame.
		if (timeLine!=null) timeLine.act(dt);
	}

	public abstract Actor createVisual();

	@Override
	public final void clearActions() {
		super.clearActions();
		// Restores RGB from baseColor but keeps the current alpha, so fades survive a clear.
		getColor().set(baseColor.r, baseColor.g, baseColor.b, getColor().a);
	}

	@Override
	public final int compareTo(Object arg0) {
		// Orders by depth, then puts a null card first, then uses card index. For example, equal
		// depths with indices 4 and 7 give −3.
		PawnActor b = (PawnActor)arg0;

		if (getValue() != b.getValue())
			return Float.compare(getValue(), b.getValue());
		if (card == null) return b.card == null ? 0 : -1;
		if (b.card == null) return 1;

		return card.index - b.card.index;
	}

	@Override
	public final void drawDebug(com.badlogic.gdx.graphics.glutils.ShapeRenderer shapes) {
		super.drawDebug(shapes);
		Polygon poly = getHitPolygon();
		if (poly != null) {
			Color saved = shapes.getColor();
			final float savedR = saved.r;
			final float savedG = saved.g;
			final float savedB = saved.b;
			final float savedA = saved.a;
			shapes.setColor(Color.RED);
			final float[] vertices = poly.getTransformedVertices();
			final int len = vertices.length;

			// The transformed vertices hold x,y pairs, so at least 6 floats and an even length are
			// needed for a closed outline.
			if (len < 6) throw new IllegalArgumentException("Polygons must contain at least 3 points.");
			if (len % 2 != 0) throw new IllegalArgumentException("Polygons must have an even number of vertices.");

			shapes.set(com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType.Line);
			Color current = shapes.getColor();

			final float c = current.toFloatBits();
			final float x1 = vertices[0];
			final float y1 = vertices[1];

			// Draws each edge as a line segment; the last vertex joins back to the first to close
			// the shape.
			for (int i = 0; i < len; i = i + 2) {
				float vx = vertices[i];
				float vy = vertices[i + 1];
				float nextX, nextY;
				if (i + 2 >= len) {
					nextX = x1;
					nextY = y1;
				} else {
					nextX = vertices[i + 2];
					nextY = vertices[i + 3];
				}
				com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer renderer = shapes.getRenderer();
				renderer.color(c);
				renderer.vertex(vx, vy, 0);
				renderer.color(c);
				renderer.vertex(nextX, nextY, 0);
			}
			// Writes the saved components back into the renderer's colour after drawing in red.
			current.set(savedR, savedG, savedB, savedA);
		}
	}

	public Actor createActor() {
		return createVisual();
	}

	public Actor createTintedActor() {
		Actor a = createVisual();
		// Tints the new visual pink-red and keeps its alpha.
		a.getColor().set(1f, 0.68f, 0.68f, a.getColor().a);
		return a;
	}

	public final Polygon getHitPolygon() {
		if (hitPolygon != null) {
			// The polygon is re-synced to the actor's origin, position, scale and rotation on
			// every call, so callers always get the current transform.
			hitPolygon.setOrigin(getOriginX(), getOriginY());
			hitPolygon.setPosition(getX(), getY());
			hitPolygon.setScale(getScaleX(), getScaleY());
			hitPolygon.setRotation(getRotation());
		}
		return hitPolygon;
	}

	public final TimeLine getTimeLine() {
		if (timeLine == null) {
			timeLine = new TimeLine();
			timeLine.setActor(this);
			timeLine.setTarget(this);
		}
		return timeLine;
	}

	@Override
	public final float getValue() {
		// The sort depth is the sum of the two parts, but setValue writes only baseZ.
		return baseZ + zOffset;
	}

	@Override
	public final void setValue(float val) {
		baseZ = val;
	}

	public final void moveXY(float delay, float x, float y, boolean hover) {
		// Uses a default move time of 0.5 seconds.
		moveXYWithHover(delay, x, y, 0.5f, hover);
	}

	public final boolean moveXYWithHover(float delay, final float x, final float y, final float time, boolean hover) {


		if (hover) {
			float hvDelay = delay;
			float hvTime = time;
			// The hover spans delay plus move time, and its blend is 1.04 × delay capped at that
			// span. For example, delay 0.2 and time 0.5 give duration 0.7 and blend 0.208.
			float magHvDelay = 1.04f * hvDelay;
			float magHvTime = hvDelay + hvTime;
			if (magHvDelay > magHvTime) magHvDelay = magHvTime;
			getTimeLine();
			// Hover
			TimelineEntry hoverEntry = timeLine.findFirst(4);
			// A zero span cancels any hover. Otherwise a new Hover is added only if no live Hover
			// entry exists.
			if (hoverEntry != null || magHvTime != 0f) {
				if (magHvTime == 0f) {
					timeLine.cancel(4);
					zOffset = 0f;
				} else if (hoverEntry == null || !(hoverEntry.action instanceof PawnVisual$Hover) || !(hoverEntry.getRemainingTime(timeLine) > 0f)) {
					PawnVisual$Hover hover2 = Actions.action(PawnVisual$Hover.class);
					hover2.duration = magHvTime;
					hover2.blend = magHvDelay;
					hover2.interpolation = Interpolation.linear;
					timeLine.add(0, 4, hover2);
					timeLine.act(0);
				}
			}
		}

		getTimeLine();
		TimelineEntry e = timeLine.findFirst(1);
		// Within 0.001 of the target on both axes counts as already there.
		final boolean done = Math.abs(getX() - x) < 0.001f && Math.abs(getY() - y) < 0.001f;
		if (e == null && done) {
			setPosition(x, y);
			return false;
		}
		// With no delay and either no time or nothing left to travel, the actor snaps and any
		// running move is dropped.
		if (delay == 0 && (time == 0 || done)) {
			timeLine.cancel(1);
			setPosition(x, y);
			return false;
		}
		// A running move that outlasts the requested delay is redirected to the new end point
		// instead of being restarted.
		if (e != null && e.action instanceof PawnVisual$MoveXY && e.getRemainingTime(timeLine) > delay) {
			PawnVisual$MoveXY m = ((PawnVisual$MoveXY)e.action);
			m.endX = x;
			m.endY = y;
			return true;
		}
		if (e != null && e.action instanceof PawnVisual$MoveXYAlong && e.getRemainingTime(timeLine) > delay) {
			Path p = ((PawnVisual$MoveXYAlong)e.action).path;
			if (p instanceof Bezier) {
				Bezier b = (Bezier)p;
				// For a Bezier path, the last control point is moved to the new target, so the
				// curve ends there.
				Object obj = b.points.peek();
				if (obj instanceof Vector2) {
					((Vector2)obj).set(x, y);
					return true;
				}
			}
		}
		PawnVisual$MoveXY moveAct = Actions.action(PawnVisual$MoveXY.class);
		moveAct.endX = x;
		moveAct.endY = y;
		moveAct.duration = time;
		moveAct.interpolation = Interpolation.pow2Out;
		timeLine.add(delay, 1, moveAct);
		// With zero delay, act(0) applies the new action's start state within the same call.
		if (delay == 0) timeLine.act(0);
		return true;
	}

	public final void moveAlongPath(float delay, Path path, float time) {
		getTimeLine();
		PawnVisual$MoveXYAlong m = Actions.action(PawnVisual$MoveXYAlong.class);
		m.path = path;
		m.setDuration(time);
		m.setInterpolation(Interpolation.pow2Out);

		// With zero delay the path replaces the current move; with a delay it is queued behind it.
		if (delay == 0) timeLine.cancel(1);
		timeLine.add(delay, 1, m);
	}

	public final boolean moveZ(float delay, float toZ, float time) {
		getTimeLine();
		// Uses the move pattern on flag 2, but compares the full depth (baseZ + zOffset) to toZ
		// while snapping only baseZ.
		TimelineEntry e = timeLine.findFirst(2);
		boolean done = Math.abs(getValue() - toZ) < 0.001f;
		if (e == null && done) {
			baseZ = toZ;
			return false;
		}
		if (delay == 0 && (time == 0 || done)) {
			timeLine.cancel(2);
			baseZ = toZ;
			return false;
		}
		if (e != null && e.action instanceof PawnVisual$MoveZ && e.getRemainingTime(timeLine) > delay) {
			((PawnVisual$MoveZ)e.action).endZ = toZ;
			return true;
		}
		PawnVisual$MoveZ moveAct = Actions.action(PawnVisual$MoveZ.class);
		moveAct.endZ = toZ;
		moveAct.duration = time;
		moveAct.interpolation = Interpolation.pow2Out;
		timeLine.add(delay, 2, moveAct);
		if (delay == 0) timeLine.act(0);
		return true;
	}


	/**
	 * Set target scale
	 */
	public final boolean animateScale(float delay, float x, float y, float time) {
		// Uses the move pattern on flag 8, and redirects a running ScaleToAction in place.
		getTimeLine();
		TimelineEntry e = timeLine.findFirst(8);
		boolean done = Math.abs(getScaleX() - x) < 0.001f && Math.abs(getScaleY() - y) < 0.001f;
		if (e == null && done) {
			setScale(x, y);
			return false;
		}
		if (delay == 0 && (time == 0 || done)) {
			timeLine.cancel(8);
			setScale(x, y);
			return false;
		}
		if (e != null && e.action instanceof ScaleToAction && e.getRemainingTime(timeLine) > delay) {
			((ScaleToAction)e.action).setScale(x, y);
			return true;
		}
		ScaleToAction sAct = Actions.scaleTo(x, y, time, Interpolation.pow2Out);
		timeLine.add(delay, 8, sAct);
		if (delay == 0) timeLine.act(0);
		return true;
	}

	public void playPulse() {
		TimeLine effects2 = getTimeLine();
		// Skipped while any scale or colour entry holds its flag. Otherwise the actor scales up
		// 10% and flashes red for 0.1 seconds, then returns over another 0.1 seconds.
		if (!effects2.hasFlag(8)) {
			float sx0 = getScaleX(), sy0 = getScaleY();
			effects2.add(0, 8, Actions.sequence(Actions.scaleTo(sx0 * 1.1f, 1.1f * sy0, 0.1f, Interpolation.sine), Actions.scaleTo(sx0, sy0, 0.1f, Interpolation.sine)));
		}
		if (!effects2.hasFlag(32) && !effects2.hasFlag(64)) {
			Color c1 = new Color(1f, 0f, 0f, getColor().a), c0 = new Color(getColor().r, getColor().g, getColor().b, getColor().a);
			effects2.add(0, 32, Actions.sequence(Actions.color(c1, 0.1f, Interpolation.sine), Actions.color(c0, 0.1f, Interpolation.sine)));
		}
	}

	public void playSelectEffect(int dist) {
		// The peak scale grows with dist and is capped at 1.2. For example, dist 0 gives 1.05 and
		// dist 2 gives 1.175, while dist 3 gives 1.2 because 3/16 is clamped to 0.15.
		float mul = 1.05F + MathUtils.clamp(dist / 16F, 0, 0.15f);
		TimeLine effects2 = getTimeLine();
		if (!effects2.hasFlag(8)) {
			float sx0 = getScaleX(), sy0 = getScaleY();
			effects2.add(0, 8, Actions.sequence(Actions.scaleTo(sx0 * mul, sy0 * mul, 0.5f, Interpolation.sine), Actions.scaleTo(sx0, sy0, 0.5f, Interpolation.sine)));
		}
		if (!effects2.hasFlag(32) && !effects2.hasFlag(64)) {
			Color c1 = new Color(0.5f, 1f, 0.5f, getColor().a), c0 = new Color(getColor().r, getColor().g, getColor().b, getColor().a);
			effects2.add(0, 32, Actions.sequence(Actions.color(c1, 0.5f, Interpolation.sine), Actions.color(c0, 0.5f, Interpolation.sine)));
		}
	}

	public final void setBaseColor(Color colorIn) {
		baseColor = colorIn;
		// The colour is set in full, alpha included, whereas clearActions later restores only RGB
		// from baseColor.
		getColor().set(baseColor);
	}
}
