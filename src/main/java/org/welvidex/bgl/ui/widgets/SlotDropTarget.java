/*
 * Drop target for one group. While a pawn is dragged over it, the target picks the pawn's nearest
 * move candidate whose destination lies inside the group, and accepts only when one is picked.
 * drop is empty because DragNDropListener.dragStop calls findClosestCandidate again and plays the
 * move.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Array;
import java.util.Comparator;

public final class SlotDropTarget extends DragAndDrop.Target {
	/**
	 * Scratch array for sorting, filled and cleared within each findClosestCandidate call.
	 */
	public final Array<MoveEntry> candidates = new Array<>();
	public final DragNDropService dragService;
	public final Comparator<MoveEntry> distanceComparator;

	public SlotDropTarget(DragNDropService dragService, Group actor) {
		super(actor);
		// Nearest candidate first: time holds the squared distance to the drop point.
		distanceComparator = (first, second) -> Float.compare(first.time, second.time);
		this.dragService = dragService;
	}

	@Override
	public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload dragPayload, float x, float y, int pointer) {
		final DragState dragState = (DragState) dragPayload.getObject();
		final PawnActor ownerActor = (PawnActor) source.getActor();
		MoveEntry move = findClosestCandidate(ownerActor, dragState, x, y);
		// Reports the current pick, or null, to the service; the return value tells DragAndDrop
		// whether to show the valid or the invalid drag actor.
		DragNDropService.applyPayload(dragService, dragPayload, move, true);
		return move != null;
	}

	@Override
	public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
	}

	/**
	 * Returns the move whose target is closest to the given point, or null when none is near enough
	 * or the closest one is not clearly ahead of the second.
	 */
	public MoveEntry findClosestCandidate(final PawnActor ownerActor, final DragState dragState, final float x, final float y) {
		// No candidates leaves nothing to rank, and first() below needs a non-empty array.
		if (dragState.payloads.size == 0)
			return null;
		Array<MoveEntry> candidates = this.candidates;
		candidates.addAll(dragState.payloads);
		for (int i = 0; i < dragState.payloads.size; ++i) {
			final MoveEntry moveEntry = dragState.payloads.get(i);
			// Entries whose destination lies outside this group keep the largest score and sort
			// last.
			moveEntry.time = Float.MAX_VALUE;
			final PawnPosition to = moveEntry.to;
			final Actor targetActor = getActor();
			if (to.parent.isDescendantOf(targetActor)) {
				// Traverse all possible target
				final DragNDropService dragService = this.dragService;
				dragService.dragOffset.set(x, y);
				final Group targetParent = to.parent;
				if (targetParent != targetActor)
					((Group) targetActor).localToDescendantCoordinates(targetParent, dragService.dragOffset);
				final Polygon polygon = ownerActor.getHitPolygon();
				// The dragged pawn's hit polygon is placed at the destination, and a point inside
				// it scores 0.
				to.applyToPolygon(polygon);
				if (polygon.contains(dragService.dragOffset)) {
					moveEntry.time = 0;
					continue;
				}
				// Otherwise the score is the squared distance from the point to the mean of the
				// polygon's vertices; a polygon with no vertices keeps the largest score.
				float sumX = 0, sumY = 0;
				float[] vertices = polygon.getTransformedVertices();
				int count = vertices.length / 2;
				if (count > 0) {
					for (int k = 0, n = vertices.length - 1; k < n; k += 2) {
						float xi = vertices[k], yi = vertices[k + 1];
						sumX += xi;
						sumY += yi;
					}
					sumX /= count;
					sumY /= count;
				} else {
					continue;
				}
				moveEntry.time = Vector2.dst2(sumX, sumY, dragService.dragOffset.x, dragService.dragOffset.y);
			}
		}
		DragNDropService dragService = this.dragService;
		candidates.sort(distanceComparator);
		// Extract top move (if it is near enough and clearly closer than the second choice)
		MoveEntry closest = null;
		// With dragDistanceXSq 100 and dragDistanceYSq 64, scores 40 and 200 pick the first (40 ≤
		// 100, gap 160 ≥ 64), while scores 40 and 90 pick nothing because the gap of 50 falls
		// short.
		if (candidates.first().time <= dragService.dragDistanceXSq) {
			if (candidates.size == 1 || candidates.get(1).time - candidates.first().time >= dragService.dragDistanceYSq) {
				closest = candidates.first();
			}
		}
		candidates.clear();
		return closest;
	}
}
