package app.game;

import com.badlogic.gdx.utils.IntArray;

/**
 * A state whose setup is taken from a source state and whose state access
 * is forwarded to a target state.
 */
public final class ReadOnlyPawnView extends SyncState {

	public final SyncState source;
	public final SyncState target;
	public int[] cachedArray;

	/**
	 * Creates a view of source backed by target.
	 * The item values and visuals (payload) of the source's slot maps are copied into target on construction.
	 */
	public ReadOnlyPawnView(SyncState source, SyncState target) {
		// The spec comes from a fresh setup, not from source's own spec; the modules are target's.
		super(createSpec(source), target.modules);
		this.source = source;
		this.target = target;
		// target.modules must line up with source.modules index by index. Every source
		// PackedSlotMap needs a PackedSlotMap at the same index with at least as many items.
		target.beginBatch();
		for (int i = 0; i < source.modules.length; i++) {
			SyncModule src = source.modules[i];
			if (src instanceof PackedSlotMap) {
				PackedSlotMap srcMap = (PackedSlotMap) src;
				PackedSlotMap dstMap = (PackedSlotMap) target.modules[i];
				int count = srcMap.items.size;
				for (int s = 0; s < count; s++) {
					dstMap.getItem(s).value = srcMap.getItem(s).value;
					// The view's pawns stand for the source's: the boards' layouts read their visuals.
					dstMap.getItem(s).payload = srcMap.getItem(s).payload;
				}
			}
			
		}
	}

	/**
	 * Same seat count with random players. Source options are copied before applyConstraints so
	 * the constraints act on them.
	 */
	private static GameSetup createSpec(SyncState source) {
		GameSetup srcSetup = source.spec;
		Game mode = srcSetup.mode;
		GameSetup setup = mode.createStateWithRandomPlayers( srcSetup.seats.size);
		setup.options.putAll(srcSetup.options.values);
		mode.applyConstraints(setup);
		return setup;
	}

	/**
	 * The moves are the target's, rebuilt there.
	 */
	@Override
	public final void refresh() {
		target.flush();
	}

	@Override
	public final IntArray getChanged() {
		return target.getChanged();
	}
	@Override
	public final int[] save(int[] out) {
		return target.save(out);
	}
	@Override
	public final void load(int[] record, boolean lazy, boolean publish, boolean event) {
		// The caller's flags are ignored; target is always loaded with false, true, true.
		target.load(record, false, true, true);
	}

	@Override
	public final int getRevision() {
		return target.getRevision();
	}

	@Override
	public final void update(float dt) {
		target.update(dt);
	}

	@Override
	public final int getStage() {
		return target.getStage();
	}

	@Override
	public final ReadOnlyPawnView getView() {
		// Returns source's view, not a view of this object.
		return source.getView();
	}

	@Override
	public final int getActiveMask() {
		return target.getActiveMask();
	}

	@Override
	public final boolean hasChanges() {
		return target.hasChanges();
	}

	@Override
	public final boolean hasStage() {
		return target.hasStage();
	}

	@Override
	public final void applyMove(int move) {
		target.applyMove(move);
	}

	/**
	 * Does nothing, so commits never reach target.
	 */
	public final void commit() {
	}
}
