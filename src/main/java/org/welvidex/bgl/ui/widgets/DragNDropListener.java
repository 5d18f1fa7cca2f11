/*
 * Drag source for one pawn actor. dragStart tries each changed action that the move filter accepts
 * on the model, and keeps as a pooled MoveEntry each one that puts the pawn at a visible new spot.
 * It adds a stay-in-place entry, hides the actors that take part and drags two groups of clones of
 * them. While dragging, SlotDropTarget picks among those entries. dragStop moves the originals to
 * where their clones were drawn, then plays the picked action or animates them back, selecting the
 * pawn after a short tap.
 */
package org.welvidex.bgl.ui.widgets;

import app.game2.AbstractCardGroup;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.TimeUtils;
import app.game.Cell2;
import app.game.ChainNode;
import app.game.SyncState;
import app.game.PawnGroup;
import com.badlogic.gdx.Gdx;

/**
 * Drag source for pawn actors: collects the candidate moves when a drag starts
 * and plays the chosen one when the pawn is dropped.
 */
public final class DragNDropListener extends DragAndDrop.Source {
	/**
	 * Reused across drags; its pooled entries are freed at the start of the next drag, not at the
	 * stop.
	 */
	public final DragState dragState = new DragState();
	public final DragNDropService dragService;
	/**
	 * Touch point in stage coordinates at drag start, compared with the release point to detect a
	 * tap.
	 */
	public float startX, startY;
	public long dragStartTime;

	public DragNDropListener(DragNDropService dragService, Cell2 card) {
		super((Actor) card.payload);
		this.dragService = dragService;
	}

	@Override
	public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
		Actor dragActor = getActor();
		// An actor off the stage cannot be dragged; returning null makes DragAndDrop start no
		// drag.
		if (dragActor.getStage() == null) {
			return null;
		}
		PawnActor receiver = (PawnActor) dragActor;
		ChainNode node = receiver.card;

		// Report drag origin (stage coordinates)
		dragStartTime = TimeUtils.millis();
		DragNDropService dragService = this.dragService;
		// dragOffset is a shared scratch vector, so the start point is copied out before later
		// steps overwrite it.
		dragActor.localToStageCoordinates(dragService.dragOffset.set(x, y));
		startX = dragService.dragOffset.x;
		startY = dragService.dragOffset.y;

		// Reset current shadows
		if (dragService.shadowService != null) {
			dragService.shadowService.clearShadows();
			dragService.shadowService.addShadowsFor(node);
		}

		// Free all and clear payloads, create new
		DragState dragState = this.dragState;
		Array<MoveEntry> payloads = dragState.payloads;
		Pool<MoveEntry> dragActionPool = dragService.dragActionPool;
		// Entries from the previous drag go back to the pool before the array is cleared.
		dragActionPool.freeAll(payloads);
		dragState.dragDelay = null;
		dragState.source = new MoveEntry();
		dragState.payloads.clear();
		dragState.targets.clear();

		// Collect all payloads for drag
		final ViewPaneLimits transformSource = dragService.transformSource;
		PawnPosition originT = null;
		ZoomControl view = dragService.host;
		SyncState model = ((AnimatedGroup) view).world;
		boolean editUncommitted = true;
		for (int i = 0; i < model.getChanged().size; ++i) {
			int action = model.getChanged().get(i);
			IndexedFilter targetFilter = dragService.moveFilter;
			if (targetFilter == null || targetFilter.accept(node, action)) {
				// The model is snapshotted and the pawn's current placement bound only once, on
				// the first accepted action; with no accepted action no batch is opened.
				if (editUncommitted) {
					model.beginBatch();
					dragService.pawnIds = model.save(dragService.pawnIds);
					originT = dragService.originTransform;
					transformSource.bind(node, originT);
					editUncommitted = false;
				}
				// PawnGroup.applyMove clears the move's slot in slotBinder itself.
				model.applyMove(action);
				// After the trial move the pawn's new placement is bound; only a visible placement
				// that differs from the origin and passes the validator becomes a candidate.
				final PawnPosition tempT = dragService.tempTransform;
				transformSource.bind(node, tempT);
				if (tempT.visible && !originT.equals(tempT)) {
					DropValidator validator = dragService.dropValidator;
					if (validator == null || validator.canDrop(action, node, originT, tempT)) {
						MoveEntry payload = dragActionPool.obtain();
						payload.action = action;
						payload.pawn = node;
						payload.from.copyFrom(originT);
						payload.to.copyFrom(tempT);
						payloads.add(payload);
					}
				}
				// Restores the snapshot so the next action is tried from the same starting state.
				model.load(dragService.pawnIds, false, true, true);
			}
		}
		if (!editUncommitted) {
			model.endBatch();
			model.getChanged();
		}
		// The strategy sees only real move candidates, before the stay-in-place entry is added; a
		// refusal cancels the drag.
		if (!dragService.dragNodeStrategy.accepts(node, dragState.payloads))
			return null;

		PawnPosition sourceT = dragState.dragHelper;
		transformSource.bind(node, sourceT);
		// Action -1 from the current placement to itself lets a drop near the start beat the other
		// moves, which leaves the pawn unmoved.
		MoveEntry payload = dragActionPool.obtain();
		payload.action = -1;
		payload.pawn = node;
		payload.from.copyFrom(sourceT);
		payload.to.copyFrom(sourceT);
		dragState.payloads.add(payload);

		// Collect all participating actors
		dragService.pathCollector.collect(node, dragState.targets);

		DragAndDrop.Payload dndPayload = new DragAndDrop.Payload();
		dndPayload.setObject(dragState);

		final int size = dragState.targets.size;
		// Two passes build two groups holding one clone per collected actor: visuals go to the valid
		// drag actor, tinted actors to the invalid one. The originals are hidden during the drag.
		for (int i = 0; i < 2; ++i) {
			// The second pass picks the group type from the last collected actor
			final Group actor;
			if (receiver instanceof SpriteWidget) {
				SpriteWidget w = (SpriteWidget) receiver;
				actor = ((AbstractCardGroup) w.source).getItem(size);
			} else if (receiver instanceof CardFaceActor) {
				CardFaceActor w = (CardFaceActor) receiver;
				actor = w.skinLoader.getItem(size);
			} else {
				actor = new Group();
			}
			if (i == 0)
				dndPayload.setValidDragActor(actor);
			else
				dndPayload.setInvalidDragActor(actor);
			for (int k = 0, n = dragState.targets.size; k < n; ++k) {
				receiver = dragState.targets.get(k);
				receiver.setVisible(false);
				Actor wrapper;
				if (i == 0)
					wrapper = receiver.createVisual();
				else
					wrapper = receiver.createTintedActor();
				actor.addActor(wrapper);
				wrapper.setUserObject(receiver);
			}
		}
		// The drag starts by showing the tinted group, the one used while no target accepts.
		dndPayload.setDragActor(dndPayload.getInvalidDragActor());

		// Prepare the drag payload
		DragNDropService.applyPayload(dragService, dndPayload, null, false);

		// Apply delta to hit in the first intercepted actor in dragged group
		Group tmp = (Group) dndPayload.getValidDragActor();
		Actor clonedActor = tmp.getChildren().first();
		// The touch point, read as local to the first clone, is turned into group space; its
		// negation offsets the group so that point stays under the pointer.
		clonedActor.localToParentCoordinates(dragService.dragOffset.set(x, y));

		float deltaX = dragService.dragOffset.x;
		float deltaY = dragService.dragOffset.y;
		dragService.dragAndDrop.setDragActorPosition(-deltaX, -deltaY);

		// Schedule delayed drag start
		DragNDropService$DragDelayAction delay = new DragNDropService$DragDelayAction(dragService, dndPayload);
		// Kept in the state so dragStop can remove it from the actor if the drag ends first.
		dragState.dragDelay = delay;
		dragActor.addAction(dragState.dragDelay);

		return dndPayload;
	}

	@Override
	public void dragStop(InputEvent event, float x, float y, int pointer, DragAndDrop.Payload dragPayload, DragAndDrop.Target dragTarget) {
		DragState dragState = (DragState) dragPayload.getObject();
		DragNDropService$DragDelayAction delay = dragState.dragDelay;
		Actor wrapped = getActor();
		// Cancels the delayed start in case the drag ends before it has run.
		wrapped.removeAction(delay);

		// Retrieve move candidate
		int action = -1;
		DragNDropService dragService = this.dragService;
		if (dragTarget != null) {
			dragService.dragOffset.set(event.getStageX(), event.getStageY());
			Actor targetActor = dragTarget.getActor();
			// The release point goes from stage into target-local coordinates, the space
			// findClosestCandidate expects.
			targetActor.stageToLocalCoordinates(dragService.dragOffset);
			final SlotDropTarget dropTarget = (SlotDropTarget) dragTarget;
			MoveEntry best = dropTarget.findClosestCandidate((PawnActor) wrapped, (DragState) dragPayload.getObject(), dragService.dragOffset.x, dragService.dragOffset.y);
			if (best != null)
				action = best.action;
		}
		// Recover/hide cloned actors
		Group payload = (Group) dragService.dragAndDrop.getDragActor();
		if (payload != null) {
			// On the stage each clone's transform can be read in stage space; child i matches
			// targets[i] because both groups were filled in target order.
			wrapped.getStage().addActor(payload);
			float delaySum = 0;
			for (int i = 0, size = dragState.targets.size; i < size; i++) {
				final PawnActor actor = dragState.targets.get(i);
				PawnActor clone = (PawnActor) payload.getChildren().get(i);
				final PawnPosition marker = dragService.originTransform;
				marker.captureFrom(clone);
				marker.reparent(actor.getOriginX(), actor.getOriginY(), actor.getParent());
				// Each original first jumps to where its clone was drawn, so any later animation
				// starts from the drop spot.
				marker.moveActorTo(actor, 0.0f, false, 0);
				// With no chosen move, each actor animates back to its bound placement over 0.2 s,
				// each start delayed one stagger more than the last: a stagger of 0.05 gives
				// delays 0, 0.05 and 0.1.
				if (action == -1) {
					final ViewPaneLimits transformSource = dragService.transformSource;
					final PawnPosition tempT = dragService.tempTransform;
					transformSource.bind(actor.card, tempT);
					tempT.moveActorTo(actor, 0.2f, false, delaySum);
					delaySum += dragService.stagger;
				}
			}
			payload.remove();
		}
		// A tap means under 500 ms and a release within 32 px of the start, tested as squared
		// distance below 1024: moving 20 px right and 20 px up gives 800, still a tap. The middle
		// test only writes the stage release point into dragOffset.
		ZoomControl host = dragService.host;
		// A short tap without a move selects the pawn
		if ((dragTarget == null || action == -1) && host instanceof BoardWidget && TimeUtils.timeSinceMillis(dragStartTime) < 500
			&& wrapped.localToStageCoordinates(dragService.dragOffset.set(x, y)) != null
			&& Vector2.dst2(startX, startY, dragService.dragOffset.x, dragService.dragOffset.y) < 32 * 32) {
			((BoardWidget) host).selectPawn(((PawnActor) wrapped).card, 1);
		} else if (dragTarget == null) {
			// Dropped outside any target and not a tap, the pawn is handed to the host's zoom
			// listener.
			host.setZoomListener(((PawnActor) wrapped).card);
		} else if (action != -1) {
			AnimatedGroup bg = (AnimatedGroup) host;
			bg.world.getChanged();
			// The action is checked against the model's current changed set before it is played;
			// otherwise it is only logged.
			if (bg.world.hasChanged(action)) {
				host.setZoomMode(action, true, false);
			} else {
				Gdx.app.log("DNDService", "Invalid move to be played on drop: " + action);
			}
		}
		// Both clone groups are disposed when they support it, whichever one was on screen.
		Actor c = dragPayload.getValidDragActor();
		if (c instanceof Disposable)
			((Disposable) c).dispose();
		c = dragPayload.getInvalidDragActor();
		if (c instanceof Disposable)
			((Disposable) c).dispose();
	}

}
