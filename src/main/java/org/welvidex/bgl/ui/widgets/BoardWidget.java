package org.welvidex.bgl.ui.widgets;

import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game.ChainNode;
import app.game.Cell2;
import app.game.PackedSlotMap;
import app.game.PawnGroup;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.TimeUtils;
import org.welvidex.fpack.widgets.ShaderToggleButton;

/**
 * <p>A board widget presents the pawns of a game model. It creates one visual per pawn and wires
 * them to a selection tracker, a shadow move layout and a drag'n drop controller.</p>
 * 
 * <p>An optional toggle button switches the automatic selection of the next move on and off.</p>
 */
public abstract class BoardWidget extends AnimatedGroup
{
	/* ~~~~~~~~ DATA ~~~~~~~~~ */

	/** The view that presents the loaded board. */
	public ViewPaneLimits boardView;

	public final PawnPosition gesture = new PawnPosition ();
	public final Rectangle contentBounds = new Rectangle ();

	public long lastTapTime;
	public Array disposables;

	/** The shadow move layout service */
	public ShadowService shadowService;

	public DragNDropService dragDrop;

	/** The model selection tracker instance */
	public WidgetTracker selection;

	/** A group holder that hosts the board's view graphs, sized to the view's bounds. */
	public Group boardGroup;

	public int []undoBuffer = null;
	public boolean checked = false;
	public boolean initialized = true;
	public Actor toggleButton = null;

	/* ~~~~~~~~~~~ METHODS ~~~~~~~~~~~~~~ */

	public BoardWidget (PawnGroup rspi, SoundManager rm, AssetRequest assets)
	{
		super (rspi, rm, assets);
	}

	@Override
	public void dispose ()
	{
		super.dispose ();

		((PawnGroup)world).firstLayer.removeListener (selection);
		// The selection listener is removed from the model before the drag controller and shadow
		// layout are torn down.
		dragDrop.reset ();
		shadowService.dispose ();

		if (boardGroup instanceof Disposable) {
			((Disposable)boardGroup).dispose ();
		}
		// Cleared after disposing, so a second dispose does not repeat them.
		if (disposables != null && disposables.size > 0) {
			for (int i = 0; i < disposables.size; ++i) {
				((Disposable)disposables.get (i)).dispose ();
			}
			disposables.clear ();
		}
	}

	@Override
	public void computeBounds (Rectangle bounds)
	{
		boardView.clampRect (boardGroup, bounds);
	}

	@Override
	public void invalidateLayout ()
	{
		/* Size the layout on the view's bounds */
		ViewPaneLimits limits = boardView;
		Group group = boardGroup;
		Rectangle b2 = contentBounds;
		// Order matters. Content bounds, padding and group size must be set before
		// super.invalidateLayout, and the selection is updated on the result.
		limits.getBounds (group, b2);
		ViewFitter layout = this.layout;
		layout.setContentBounds (b2);

		/* Pad the layout with the view's offset and size the board group on the bounds */
		limits = boardView;
		group = boardGroup;
		Vector2 v = limits.clampPoint (group, new Vector2 ());
		layout.setPadding (v.x, v.y);
		group.setSize (b2.width, b2.height);
		super.invalidateLayout ();

		// When act triggers the first layout, initialized is already false. Only calls made before
		// the first act pass true.
		selection.updateAll (false, initialized);
		shadowService.stop (); 
	}

	@Override
	public void stop ()
	{
		super.stop ();

		if (toggleButton != null) {
			int ai = -1;
			PawnGroup ri = (PawnGroup)world;
			/* Show the toggle if another move would still be available, hide it if no move is left */
			boolean show = false, hide = true;
			// With a stage present, or when paused, dragging or inactive, the toggle is left
			// unchanged. It is hidden when no auto move exists. It is shown only if another auto
			// move would follow the first.
			if (!ri.hasStage ()) {
				if (!paused && 
						!dragDrop.dragAndDrop.isDragging () && 
						hasFlag (ri.activeMask)) {
					ai = findAutoSelectIndex ();
					if (ai != -1) {
						hide = false;
						/* Simulate the move to see if anything happens */
						ri.beginBatch ();

						// The model is saved, the move played and probed, then restored, all
						// inside one batch. It must be reloaded before endBatch.
						undoBuffer = ri.save (undoBuffer);

						ri.applyMove (ai);

						/* Test the state */
						ai = findAutoSelectIndex ();

						ri.load (undoBuffer, false, true, true);

						ri.endBatch ();

						show = (ai != -1);
					}
				}
				else {
					hide = false;
				}
			}

			Actor tb = toggleButton;
			if (show) {
				tb.clearActions ();
				if (tb.getParent () == null) {
					// Only a newly added button has its color d zeroed. An attached one fades from
					// its current value.
					tb.getColor ().a = 0.0f;
					addActor (tb);
				}
				tb.addAction (Actions.fadeIn (0.1f, Interpolation.pow2Out));
				tb.setTouchable (Touchable.enabled);
				if (tb instanceof Marker) {
					((ShaderToggleButton)tb).setChecked (checked);
				}
			}
			else if (hide) {
				/* Revert the selector */
				checked = false;
				tb.clearActions ();
				// Hiding removes the button from its parent, so the next show adds it again.
				tb.addAction (Actions.sequence (Actions.fadeOut (0.1f, Interpolation.pow2Out), Actions.removeActor ()));
				tb.setTouchable (Touchable.disabled);
			}
		}
	}

	public void autoSelect ()
	{
		int i = findAutoSelectIndex ();
		if( i != -1 )
			setZoomMode (i, false, false);
	}

	public int findAutoSelectIndex ()
	{
		// Returns -1, which disables auto-selection and keeps the toggle hidden unless a subclass
		// overrides it.
		return -1;
	}

	/** Responsible to create the board view to render the board. It is called during {@link #initBoard() } */
	public abstract ViewPaneLimits createBoardView ();

	/** Creates the visual of a pawn, or null if the pawn has none. It is called during {@link #initBoard() } */
	public abstract PawnActor createPawnActor (ChainNode card);

	@Override
	public void setZoomMode (int card, boolean instant, boolean force)
	{
		// Stamped so act waits before the next auto-select.
		lastTapTime = TimeUtils.millis ();
		super.setZoomMode (card, instant, force);
	}

	@Override
	public void act (float delta)
	{
		/* Signal that the board's initial state must sync to the view */
		if (initialized) {
			initialized = false;
			invalidateLayout ();
		}

		super.act (delta);

		/* Reset the last callback */
		WidgetTracker selection = this.selection;
		// The selection callback is reset every frame, after the children have acted.
		selection.localCallback.reset ();

		/* Automatically select the next move when the board is idle */
		PawnGroup ri = (PawnGroup)world;
		// When checked, auto-select may run during animations 100 ms after the last select.
		// Otherwise it waits 500 ms and for animations to end.
		if (!ri.hasStage () &&
				!paused && !dragDrop.dragAndDrop.isDragging () && 
				hasFlag (ri.activeMask) && 
				(!animation.isAnimating () || checked) && 
				TimeUtils.timeSinceMillis (lastTapTime) > (checked ? 100 : 500)) {
			autoSelect ();
		}
	}

	/** Tracks a disposable that is disposed along with the board. */
	public final void addDisposable (Disposable a)
	{
		// Since a is typed Disposable, this returns early only for null.
		if (!(a instanceof Disposable))
			return;
		if (disposables == null)
			disposables = new Array ();
		disposables.add (a);
	}

	public final void setToggleButton (ShaderToggleButton a)
	{
		toggleButton = a;
		// The one-argument constructor gives mode 2, so clicks flip checked.
		a.addListener (new ModeClickListener (this));
	}

	/**
	 * boardView must exist before the tracker, shadow layout and drag controller, which all take
	 * it.
	 */
	public void initBoard ()
	{
		/* Initialize the group holder and place inside the layout */
		if (boardGroup == null)
			boardGroup = new Group ();
		addActor (boardGroup);
		layout.addView (0, boardGroup);

		/* Create a visual for each pawn */
		PawnGroup ri = (PawnGroup)world;
		Array items = new Array (ri.firstLayer.items.size);
		for (Object element : ri.firstLayer.items) {
			ChainNode card = (ChainNode)element;
			/* Assign the visual */
			PawnActor view = createPawnActor (card);
			// Only pawns with a visual enter items. The same list feeds the selection targets,
			// shadow parts and drag listeners.
			if (view != null) {
				items.addAll (card);
				card.payload = view;
				view.effects = animation;
				/* Attach handling for card interaction */
				view.addListener (new ModeClickListener (this, 0));
			}
		}

		/* Initialize the boardView */
		ViewPaneLimits limits;  this.boardView = limits = createBoardView ();

		/* The selection tracker */
		WidgetTracker selection;  this.selection = selection = new WidgetTracker (limits);
		ri.firstLayer.addListener (selection);
		selection.targets.addAll (items);
		selection.localCallback = new WeightedKeys ();

		/* The shadow move layout */
		ShadowService shadowService;  this.shadowService = shadowService = new ShadowService (this, limits);
		shadowService.parts.addAll (items);

		/* Match each pawn with the pawn at the same place in the target model */
		Array newParts = shadowService.newParts;
		// newParts stays aligned with items. Entry i is the target-model item at the same slot as
		// pawn i, or null when no PackedSlotMap holds it.
		for (int i = 0; i < items.size; i++) {
			Cell2 node = (Cell2)items.get (i);
			ChainNode found = null;
			search:
			for (int m = 0; m < world.modules.length; m++) {
				Object element = world.modules[m];
				if (element instanceof PackedSlotMap) {
					PackedSlotMap s = (PackedSlotMap) element;
					PackedSlotMap l2 = (PackedSlotMap)shadowService.view.modules[m];
					for (int j = 0, size = s.items.size; j < size; ++j) {
						if (node == s.getItem (j)) {
							found = l2.getItem (j);
							break search;
						}
					}
				}
			}
			newParts.add (found);
		}
		shadowService.restart ();
		shadowService.shadowMode = 0;

		/* Drag'n drop controller */
		DragNDropService dnc;  this.dragDrop = dnc = new DragNDropService (this, limits);
		dnc.stagger = 0.050f;
		dnc.shadowService = shadowService;
		dnc.dragAndDrop.addTarget (new SlotDropTarget (dnc, boardGroup));
		dnc.dragAndDrop.addTarget (new SlotDropTarget (dnc, this));
	
		/* Init the drag'n drop in viewable cards */
		for (int i = 0, s = items.size; i < s; ++i) {
			/* Attach a drag listener to the pawn's visual */
			Cell2 unit = (Cell2)items.get (i);
			if (unit.payload == null) {
				throw new GdxRuntimeException ("The pawn must have a visual to support drag'n drop");
			}
			DragNDropListener l = new DragNDropListener (dnc, unit);
			((PawnActor)unit.payload).dragListener = l;
			dnc.dragAndDrop.addSource (l);
		}
		dnc.setDragDistance (100, 30);

		/* Add the click listener */
		addListener (new ModeClickListener (this, 1));
	}

	public void selectPawn (ChainNode card, int taps)
	{
		int shadowIndex = shadowService.findShadowPart (card);
		// A pawn without a shadow part is shown; otherwise its shadow is selected instantly.
		if (shadowIndex == -1) {
			setZoomListener (card);
		}
		else {
			setZoomMode (shadowIndex, true, false);
		}
	}
}
