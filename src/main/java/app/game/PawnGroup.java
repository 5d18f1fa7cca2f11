package app.game;

import app.games.ResultNotifier;

/**
 * A {@link SyncState} whose first module is a {@link PackedSlotMap} of the given size,
 * accessed through a {@link Pile}.
 */
public abstract class PawnGroup extends SyncState {
	public final PackedSlotMap firstLayer;
	/** The same map as firstLayer, under the name most games read. */
	public final PackedSlotMap slotMap;
	public final ResultNotifier slotBinder;
	/** The same move layout as slotBinder, under the name the move slots read. */
	public final ResultNotifier layout;
	public Pile slotView;

	public PawnGroup(GameSetup setup, int width, int height, SyncModule... modulez) {
		// modules[0] is always the PackedSlotMap from withFirstLayer. The caller's modules start
		// at index 1.
		super(setup, withFirstLayer(width, height, modulez));
		this.firstLayer = (PackedSlotMap) modules[0];
		this.slotMap = firstLayer;
		this.slotBinder = new ResultNotifier(this,2);
		this.layout = slotBinder;
		// createView runs inside this constructor, so an override cannot rely on subclass fields,
		// which are not yet set.
		this.slotView = createView();
	}
	private static SyncModule[] withFirstLayer(int width, int height, SyncModule... modulez) {
		PackedSlotMap firstLayer = new PackedSlotMap(width, height);
		SyncModule[] n= new SyncModule[modulez.length + 1];
        n[0] = firstLayer;
        System.arraycopy(modulez, 0, n, 1, modulez.length);
        return n;
    }

	@Override
	public void applyMove(int move) {
		super.applyMove(move);
		slotBinder.clearSlotAt(move);
	}

	
	public final void addPawn(ChainNode card, int x) {
		addChanged(slotView.computeFor(card, x, false));
	}
	public Pile createView() {
		return new Pile(slotBinder, firstLayer);
	}
	public int mapIndex(int arrIndex) {
		return arrIndex;
	} 

	/**
	 * The moves are brought up to date (flush) before the scan of changed. Returns the raw entry j,
	 * not mapIndex(j), or -1 if no occupied slot holds node.
	 */
	public int findIndex(int node) {
		flush();
		for (int i = 0; i < changed.size; i++) {
			int j = changed.get(i);
			int idx = mapIndex(changed.get(i));
			if (slotView.isActive(idx) && slotView.getPosition(idx) == node)
				return j;
		}
		return -1;
	}
	public final boolean hasPawn(int x) {
		return findIndex(x) != -1;
	}
}
