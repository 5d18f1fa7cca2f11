/*
 * Keeps per-listener state for one appId, with entries looked up by Integer id and created on
 * first use.
 */
package app.measurement;

import java.util.HashSet;

public final class ListenerStateStore extends MeasurementComponent {
    public HashSet ids;
    public o.b_2 entries;
    public String appId;
    public Long firstSeen;
    public Long lastSeen;

    public ListenerStateStore(MeasurementCore core) {
        super(core);
    }

    @Override
    public final boolean onInitialize() {
        return false;
    }

    /**
     * A new entry captures the current appId; a key already present returns its stored value, even
     * null.
     */
    public final ListenerEntry getOrCreateEntry(Integer num) {
        ListenerEntry entry;
        if(entries.containsKey(num)) {
            entry = (ListenerEntry) entries.getOrDefault(num, null);
        } else {
            entry = new ListenerEntry(this, appId);
            entries.put(num, entry);
        }
        return entry;
    }

}
