/*
 * Forwards measurement events as Bundles to a TaskResult, with the behavior chosen by the type
 * fixed at construction. For type 0 the payload is an AlquerqueState. Only names in its items set
 * pass, they are translated through the NameTables when a mapping exists, and they are sent with
 * code 2. Any other type casts the payload to d_2 and sends name, timestamp and params with code
 * 3. This happens only for events whose origin is non-null and whose name is not in
 * EventFilters.excluded.
 */
package analytics.bridge;

import android.os.Bundle;

import androidx.activity.result.d_2;

import app.measurement.MeasurementEventListener;
import app.measurement.NameTables;

import connector.TaskResult;

import holders.AlquerqueState;

import immutables.ClosedState;

import io.buffer.MoveRules;

import java.util.Set;

public final class AnalyticsEventForwarder implements MeasurementEventListener {
    public final Object payload;
    /**
     * Selects the branch in onEvent: 0 is the allowlist branch, and every other value is the
     * filtered pass-through.
     */
    public final int type;

    public AnalyticsEventForwarder(Object payload, int type) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    public final void onEvent(String origin, String name, Bundle params, long timestamp) {
        int type = this.type;
        Object payload = this.payload;
        switch (type) {
            case 0:
                AlquerqueState alquerqueState = (AlquerqueState) payload;
                if (((Set) alquerqueState.items).contains(name)) {
                    Bundle eventBundle = new Bundle();
                    ClosedState excluded = EventFilters.excluded;
                    String translated = MoveRules.translateName(name, NameTables.sourceNames, NameTables.targetNames);
                    // A null translation means no mapping exists, so the original name is sent
                    // unchanged.
                    if (translated != null) {
                        name = translated;
                    }
                    eventBundle.putString("events", name);
                    ((TaskResult) alquerqueState.target).onMessage(2, eventBundle);
                    return;
                }
                return;
            default:
                if (origin != null) {
                    if (!EventFilters.excluded.contains(name)) {
                        Bundle eventBundle = new Bundle();
                        eventBundle.putString("name", name);
                        eventBundle.putLong("timestampInMillis", timestamp);
                        eventBundle.putBundle("params", params);
                        ((TaskResult) ((d_2) payload).a).onMessage(3, eventBundle);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
