package app.game;

import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.reflect.ClassReflection;

/**
 * Game state made of {@link SyncModule}s.
 * <p>
 * The state can be saved to and loaded from a flat integer array and hashed.
 * Changed seats are tracked lazily and listeners are notified of changes.
 * <p>
 * Uses a "Dirty Flag" and "Batching" system: while a batch is open,
 * modules are disabled and notifications are suppressed.
 */
public abstract class SyncState implements Disposable {

    /** Elapsed time in seconds; it only advances while no stage is active. */
    public float timer;

    /** List of listeners to notify when the state changes. */
    public final SnapshotArray<Lifecycle> listeners = new SnapshotArray<>(Lifecycle.class);

    /** The global specification defining rules, seats, etc. */
    public final GameSetup spec;

    /** The same setup as spec, under the name the game logic reads. */
    public final GameSetup setup;

    /** The attached modules that each handle a part of the state. */
    public final SyncModule[] modules;

    /** Bitmask with one bit set for every seat. */
    public final int fullMask;

    /** Bitmask of the seats that are currently active. */
    public int activeMask;

    /** Current stage of the game, -1 if nothing happens (no action phase) */
    public int stage;

    /**
     * The current state revision.
     * Bit 0-19: Incremented on changes.
     * Bit 20:   Set once a stage has been committed.
     */
    public int revision;

    /** The index of seats that were modified */
    public final IntArray changed;

    /** The same list as changed: the moves open in this state. */
    public final IntArray moves;

    /** Set when the changed seats have to be rebuilt */
    public boolean dirty = true;

    /** The depth of the suspension. If > 0, notification is disabled. */
    public int suspendDepth;

    /** This is intended to be only used if hasStage() is false */
    public abstract void refresh();

    public abstract ReadOnlyPawnView getView();

    public int getStage() {
        return stage;
    }

    /**
     * Checks if a specific player has changed
     */
    public final boolean hasChanged(int i) {
        // Goes through getChanged(), so a dirty state is rebuilt before the lookup.
        return getChanged().contains(i);
    }

    /** hasChanged(move), the legal-move test, under the names the boards call it by. */
    public boolean isLegal(int move) {
        return hasChanged(move);
    }

    public boolean isMoveAllowed(int move) {
        return hasChanged(move);
    }

    public boolean isPlayable(int move) {
        return hasChanged(move);
    }

    public boolean canPick(int move) {
        return hasChanged(move);
    }

    public boolean isValidMove(int move) {
        return hasChanged(move);
    }

    public boolean canAttack(int move) {
        return hasChanged(move);
    }

    public boolean canSelect(int move) {
        return hasChanged(move);
    }

    public boolean isAllowed(int move) {
        return hasChanged(move);
    }

    /**
     * Returns {@code true} if at least one of the specified {@code targets} has changed.
     */
    public final boolean anyChanged(FieldSlot targets) {
        // Each changed seat index is tested against targets; the first hit ends the scan.
        var changed = getChanged();
        for (int i = 0, s = changed.size; i < s; ++i) {
            if (targets.isActive(changed.get(i))) {
                return true;
            }
        }
        return false;
    }

    public boolean hasChanges() {
        return getChanged().size > 0;
    }

    /**
     * Only marks the state; the rebuild runs on the next flush() or getChanged() call.
     */
    public final void setDirty(boolean notify) {
        dirty = true;
        if (notify) notifyListeners();
    }

    public boolean hasStage() {
        return getStage() != -1;
    }

    public SyncState(GameSetup spec, SyncModule... modules) {
        this.spec = spec;
        this.setup = spec;
        this.modules = modules;

        // Set the bits
        fullMask = (1 << spec.seats.size) - 1;
        // Seat 0 starts active. For example, 3 seats give fullMask 0b111 and activeMask 0b001.
        activeMask = 1;
        stage = -1;
        revision = 0;
        changed = new IntArray();
        moves = changed;
    }

    /**
     * Validates if two saved states are identical, ignoring the timer and the revision.
     */
    public boolean sameData(int[] a, int[] b) {
        // Index 0 holds the timer and index 1 the revision, so the comparison starts at 2.
        if (a == b) return true;
        if (b == null) return false;
        int length = a.length;
        if (b.length != length) return false;
        for (int i = 2; i < length; i++) {
            if (a[i] != b[i]) return false;
        }
        return true;
    }

    public final boolean isActive(int seat) {
        return ((1 << seat) & getActiveMask()) != 0;
    }

    /** This state as the play screen's online notices read it: which seats this device plays. */
    public final SyncState session = this;

    /** True while a seat whose turn it is is played on this device. */
    public final boolean isActive() {
        return spec.hasPlayableSeatIn(getActiveMask());
    }

    /** True when this device plays any seat. */
    public final boolean isParticipant() {
        return spec.hasPlayableSeatIn(fullMask);
    }

    /** True when the seat is played on this device. */
    public final boolean isTurnOf(int seat) {
        return seat >= 0 && seat < spec.seats.size && spec.hasPlayableSeatIn(1 << seat);
    }

    /** The lowest seat whose turn it is. */
    public final int getCurrentPlayer() {
        return Integer.numberOfTrailingZeros(getActiveMask());
    }

    /**
     * Rotates the active mask to the next seat, wrapping around after the last one.
     */
    public void advance() {
        // This rotates within fullMask. With 3 seats, 0b100 shifts to 0b1000, which wraps back to
        // 0b001. A zero mask stays zero.
        int up = activeMask << 1;
        activeMask = (up & fullMask) | ((up >> spec.seats.size) & 1);
    }

    /**
     * Notifies all listeners that the state has changed.
     */
    public final void notifyListeners() {
        // Only notify when not suspended
        if (suspendDepth <= 0) {
            // Calls stop() on each listener. Like commit, this walks a snapshot, so listeners may
            // add or remove themselves inside stop().
            var array = listeners.begin();
            for (int i = 0, s = listeners.size; i < s; i++) {
                array[i].stop();
            }
            listeners.end();
        }
    }

    public void advanceRevision(int currentStage) {
        // Pending changes are rebuilt before the revision moves on.
        flush();
        ++revision;
    }

    public final void removeListener(Lifecycle listener) {
        // Matches by identity, not equals().
        listeners.removeValue(listener, true);
    }

    /**
     * Loads the state from a saved record and updates all modules.
     *
     * @param record  saved state to load
     * @param lazy    if set, the timer is not restored
     * @param publish if set, listeners are notified
     * @param event   if set and a stage starts with this load, the stage is committed
     */
    public void load(int[] record, boolean lazy, boolean publish, boolean event) {
        // This is read before the stage is overwritten below, so a commit fires only when going
        // from idle to a stage.
        final boolean wasInAction = hasStage();

        if (!lazy) {
            // The saved timer is in milliseconds, so 12500 becomes 12.5 seconds.
            final float value = record[0];
            timer = value / 1000f;
        }

        // The stored revision keeps bit 20, so a restored committed flag also suppresses history
        // recording on the next commit.
        revision = record[1];
        final int l1 = record[2];
        activeMask = l1 & 0xff;
        // The arithmetic shift restores negative stages: -1 is saved as 0xFFFFFF00 and reads back
        // as -1.
        stage = (l1 & ~0xff) >> 8;

        // Modules occupy consecutive blocks after the three header ints, in array order. This must
        // match save().
        int num = 3;
        for (var element : modules) {
            element.readState(num, record);
            num += element.getStateSize();
        }

        // Notify listeners
        if (suspendDepth > 0) {
            // Inside a batch only the dirty flag is set. endBatch() does not notify, so publishing
            // is left to the caller.
            setDirty(false);
        } else if (event && !wasInAction && hasStage()) {
            // commit() notifies listeners itself and clears the changed list, so setDirty is not
            // called on this path.
            commit(stage);
        } else if (publish) {
            setDirty(true);
        } else
            setDirty(false);
    }

    /**
     * Advances the revision by two.
     */
    public void advanceRevisionTwice() {
        revision += 2;
    }

    /**
     * Rebuilds the changed seats while the state is dirty.
     */
    public final void flush() {
        // This loops because refresh() may mark the state dirty again. It stops once a pass ends
        // clean.
        while (dirty) {
            dirty = false;

            clearChanged();

            // During a stage the changed list stays empty and refresh() is not called.
            if (hasStage()) {
                return;
            }
            refresh();
        }
    }

    public void update(float delta) {
        // The timer is frozen while a stage is active.
        if (!hasStage()) timer += delta;
    }

    /**
     * Plays a move taken from the changed list. Subclasses apply it, then pass the turn or commit;
     * the changed list is rebuilt on the next read. A pending rebuild runs first (after a load, as
     * when a search restores a position), so a move that names a composite built by refresh still
     * finds it.
     */
    public void applyMove(int move) {
        flush();
        ++revision;
        setDirty(false);
    }

    /**
     * Called once an undo has loaded an earlier state; games that charge for an undo do it here.
     */
    public void onUndo() {
    }

    /**
     * The active seats give up: every other seat wins.
     */
    public void resign() {
        commit(fullMask & ~activeMask);
    }

    public final void addChanged(int i) {
        // Duplicates are not filtered.
        changed.add(i);
    }

    /** Same as addChanged: offers a move. */
    public final void addMove(int move) {
        addChanged(move);
    }

    /** The open moves, rebuilt first if the state changed (same as getChanged). */
    public final IntArray getMoves() {
        return getChanged();
    }

    public final int getPlayerCount() {
        return spec.seats.size;
    }

    /** Same as flush: rebuilds the open moves if the state changed. */
    public final void updateMoves() {
        flush();
    }

    /** Same as commit: ends the game with the given seats as winners (0: nobody). */
    public final void endGame(int winners) {
        commit(winners);
    }

    public final void addListener(Lifecycle lifecycle) {
        listeners.add(lifecycle);
    }

    @Override
    public void dispose() {
        for (SyncModule m : modules) {
            if (m instanceof Disposable) ((Disposable) m).dispose();
        }
    }

    /**
     * Start Batching. Disables modules and suppresses notifications.
     */
    public final void beginBatch() {
        // Batches nest, and only the outermost begin disables modules.
        suspendDepth++;

        if (suspendDepth == 1) {
            // Disable Modules
            for (var module : modules) {
                module.setEnabled(false);
            }
        }
    }

    public final void clearChanged() {
        changed.clear();
    }

    public int hash(int[] data) {
        // The hash is seeded with the revision count, with bit 20 cleared so the committed flag
        // does not affect the result.
        int rev = data[1] & ~(1 << 20);
        // The timer and the revision are not part of the loop
        for (int i = 2, s = data.length; i < s; ++i) {
            // Overflow wraps, so the result depends on both the values and their order.
            rev = rev * 65599 + data[i];
        }
        return rev;
    }

    /**
     * Enters the given stage, records it when history is enabled and notifies listeners.
     */
    public final void commit(int i) {
        // No seat is active during a stage, and advance() keeps a zero mask at zero.
        activeMask = 0;
        stage = i;
        clearChanged();

        boolean batching = suspendDepth > 0;
        if (!batching) {
            notifyListeners();

            // History is recorded only if no commit has set bit 20 yet, minPlayers is positive and
            // the revision count has reached it.
            if (spec.mode.history != null) {
                if ((revision & (1 << 20)) == 0)
                    if (spec.mode.minPlayers > 0) {
                        if (getRevision() >= spec.mode.minPlayers) {
                            var history = spec.mode.history;
                            int seatCount = spec.seats.size;
                            // Time is stored in quarter seconds as 16 bits, big-endian: 10.3 s
                            // gives 41, written as 0x00 0x29.
                            int time = (int) (timer * 4f) & 0xffff;
                            var out = history.data;
                            out.append((byte) (time >> 8));
                            out.append((byte) time);
                            int expected = history.fixedLength;
                            // The seat count is written only while the history reports -1.
                            // Otherwise it must match, or the commit throws.
                            if (expected == -1) {
                                out.append((byte) seatCount);
                            } else if (expected != seatCount) {
                                throw new GdxRuntimeException("Invalid commit, expecting : " + expected
                                        + ", received : " + seatCount);
                            }
                            for (int j = 0; j < seatCount; j++) {
                                byte code = history.addPlayerId(spec.getSeat(j).id);
                                // Seats set in the stage are stored negated
                                if ((getStage() & (1 << j)) != 0) {
                                    code = (byte) -code;
                                }
                                out.append(code);
                            }
                            history.modified = true;
                        }
                    }
            }

            var arr = listeners;
            // begin() snapshots the array, so listeners may add or remove themselves inside
            // start().
            var array = arr.begin();
            for (int j = 0, s = arr.size; j < s; j++) {
                array[j].start();
            }
            arr.end();
        }

        // This is set even while batching, so later commits skip recording until a load brings a
        // revision without it.
        revision |= (1 << 20);
    }

    public final void endBatch() {
        // Must pair with beginBatch(). Only the outermost end re-enables modules, and nothing is
        // notified or flushed here.
        suspendDepth--;

        if (suspendDepth == 0) {
            // Enable Modules
            for (var mod : modules) mod.setEnabled(true);
        }
    }

    public IntArray getChanged() {
        // Lazy rebuild: every read of the changed list flushes first.
        flush();
        return changed;
    }

    public int getActiveMask() {
        return activeMask;
    }

    public int getRevision() {
        // Drops the committed flag, leaving the change count.
        return revision & ~(1 << 20);
    }

    @SuppressWarnings("unchecked")
    public final <T> T getModule(Class<T> module) {
        // Returns the first module that is an instance of the class, or null if none is.
        for (var m : modules) {
            if (ClassReflection.isInstance(module, m)) {
                return (T) m;
            }
        }
        return null;
    }

    public final SlotGroup getValueModule() {
        // Returns null when no SlotGroup is attached.
        return getModule(SlotGroup.class);
    }

    /**
     * Serializes state into an array.
     */
    public int[] save(int[] targeted) {
        // There are three header ints: the timer, the revision, and the packed stage and mask.
        int num = 3;
        for (var mod : modules) {
            num += mod.getStateSize();
        }

        // Recycle memory
        final int[] data = targeted == null || targeted.length != num ? new int[num] : targeted;

        // Timer in milliseconds
        data[0] = (int) (timer * 1000f);

        // Session revision number
        data[1] = revision;

        // Packing Stage and Mask into one int
        // Bits 0-7: Active Mask
        // Bits 8-31: Stage
        data[2] = (activeMask & 0xFF) | (stage << 8);

        // Uses the same offsets as load(): each module starts where the previous block ended.
        num = 3;
        for (var element : modules) {
            element.writeState(num, data);
            num += element.getStateSize();
        }

        return data;
    }

    /** Gives the turn to seat. */
    public void setTurn(int seat) {
        activeMask = 1 << seat;
    }

    /** Same as getModule. */
    public final <T> T findComponent(Class<T> module) {
        return getModule(module);
    }
}
