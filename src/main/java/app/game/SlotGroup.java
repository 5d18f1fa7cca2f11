package app.game;

import com.badlogic.gdx.utils.Array;
import icons.GameIcon;
import util.Random2;

/// For the value assosiated with a given seat
public final class SlotGroup implements SyncModule {

    /**
     * Cleared by setEnabled(false) during a batch, which suppresses all onChange calls.
     */
    public boolean notifying = true;

    public final PersistentState[] slots;
    public final Array<ChangeListener> listeners = new Array<>();

    /**
     * Creates {@code size} slots bound to the same icon.
     */
    public SlotGroup(int size, GameIcon icon) {
        slots = new PersistentState[size];
        for (int i = 0; i < size; ++i) {
            slots[i] = new PersistentState(icon);
        }
    }

    /**
     * The given array is used as is.
     */
    public SlotGroup(PersistentState... sts) {
        slots = sts;
    }

    /**
     * Creates {@code size} slots built from the same {@code predefined} source.
     */
    public SlotGroup(int size, Random2 predefined) {
        slots = new PersistentState[size];
        for (int i = 0; i < size; ++i) {
            slots[i] = new PersistentState(predefined);
        }
    }

    // --- SyncModule Implementation ---

    @Override
    public void writeState(int offset, int[] record) {
        for (var slot : slots) {
            slot.writeState(offset, record);
            // Every slot takes two ints
            offset += 2;
        }
    }

    @Override
    public int getStateSize() {
        int size = 0;
        for (var slot : slots) {
            size += 2;
        }
        return size;
    }

    public String describe(int player) {
        var slot = slots[player];
        // The slot's current value, written by its score rule.
        return slot.random.format(slot.first);
    }

    @Override
    public void readState(int offset, int[] record) {
        for (var s : slots) {
            s.readState(offset, record);
            offset += 2;
        }

        // Every slot is reported after the whole block is read, whether or not it changed.
        if (notifying) for (int i = 0; i < slots.length; ++i) {
            for (int j = 0, n = listeners.size; j < n; j++) {
                listeners.get(j).onChange(i);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        notifying = enabled;
    }

    public int getValue(int index) {
        return slots[index].first;
    }

    /**
     * Returns an icon of the first slot that every other slot has too, or null.
     */
    public GameIcon findCommon() {
        // Icons are tried in slot 0's order and compared by identity. With a single slot, its
        // first icon is returned.
        var icons = slots[0].icons;

        for (int n = 0; n < icons.length; n++) {
            GameIcon icon = icons[n];
            // All other slots must possess this icon
            boolean allHaveIt = true;
            for (int i = 1; i < slots.length; ++i) {
                var available = slots[i].icons;
                boolean found = false;
                for (int k = 0; k < available.length; ++k) {
                    if (available[k] == icon) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    allHaveIt = false;
                    break;
                }
            }

            if (allHaveIt) {
                return icon;
            }
        }
        return null;
    }

    /**
     * Returns a bitmask of player indices sharing the best value.
     * If the result mask indicates a tie among ALL players,
     * it returns 0 to indicate a universal tie/failure.
     */
    public int pickBest(boolean higher) {
        int bestValue = higher ? -Integer.MAX_VALUE : Integer.MAX_VALUE;
        int mask = 0;

        for (int i = 0, length = slots.length; i < length; i++) {
            PersistentState s = slots[i];

            // Bit of this player in the result mask
            int participationBit = (1 << i);

            // Skip slots whose state bits are not all set
            int fullBound = (1 << s.icons.length) - 1;
            // Only slots whose second has every icon bit set take part. With 2 icons fullBound is
            // 0b11, so -1 passes and 0 is skipped.
            if ((s.second & fullBound) != fullBound) {
                continue;
            }

            int val = s.first;

            if (val == bestValue) {
                mask |= participationBit;
            } else {
                boolean isBetter = higher ? val > bestValue : val < bestValue;
                if (isBetter) {
                    bestValue = val;
                    mask = participationBit; // Reset winner to this one
                }
            }
        }

        // A tie among all slots counts as no winner
        if (slots.length > 1 && mask == ((1 << slots.length) - 1)) {
            // With 3 slots all tied, mask 0b111 yields 0. A single slot never counts as a tie, and
            // no qualifying slot also gives 0.
            return 0;
        }

        return mask;
    }

    public int addValue(int index, int amount, boolean pending) {
        var slot = slots[index];
        int newVal = slot.first + amount;
        slot.first = newVal;
        // Pending stores -1, which sets every flag bit; otherwise 0 is stored.
        slot.second = pending ? -1 : 0;

        // Notifies even when amount is 0.
        if (notifying) for (int j = 0, n = listeners.size; j < n; j++) {
            listeners.get(j).onChange(index);
        }
        return newVal;
    }

    public void reset(int player) {
        var state = slots[player];
        // Marks the slot pending without notifying listeners.
        state.second = -1;
        state.first = state.first;
    }

    public void setValue(int player, int value, boolean pending) {
        // Nothing to do if value and flag are unchanged
        var slot = slots[player];
        final int fullBound = (1 << slot.icons.length) - 1;
        // -1 counts as pending, as does any value with all icon bits set.
        final boolean wasPending = (slot.second & fullBound) == fullBound;

        // Returning early here means listeners hear only of real changes.
        if (slot.first == value && (pending == wasPending)) {
            return;
        }

        slot.first = value;
        slot.second = pending ? -1 : 0;
        if (notifying) for (int j = 0, n = listeners.size; j < n; j++) {
            listeners.get(j).onChange(player);
        }
    }
}
