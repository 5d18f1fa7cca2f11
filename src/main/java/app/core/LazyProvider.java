/*
 * A provider whose get() builds a new object on each call, chosen by kind. Kind 0 builds a p9.a_2
 * from the Context in second and the storage key of the MoveIterator in first. Kind 1 hands a
 * TimedAction wrapping the builder and handle to builder.f.f. Any other kind builds a k9.h_2 from
 * the Context and the name; the two-argument constructor fixes kind 2.
 */
package app.core;

import android.content.Context;

import app.core3.TimedAction;

public final class LazyProvider implements l9.c_2 {
    public final int kind;
    public final Object first;
    public final Object second;

    public LazyProvider(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    public final Object get() {
        int kind = this.kind;
        Object first = this.first;
        Object second = this.second;
        switch (kind) {
            case 0: {
                MoveIterator app = (MoveIterator) first;
                String key = app.storageKey();
                j9.a_2 dependency = (j9.a_2) app.components.a(j9.a_2.class);
                return new p9.a_2((Context) second, key);
            }
            case 1:
                p8.h_2 handle = (p8.h_2) first;
                p8.b_2 builder = (p8.b_2) second;
                // getClass() throws NullPointerException when handle is null, so a null handle
                // fails here before the TimedAction is built.
                handle.getClass();
                return builder.f.f(new TimedAction(builder, handle));
            default:
                return new k9.h_2((Context) second, (String) first);
        }
    }

    /**
     * The slots are reversed against the general constructor: the name goes in first and the
     * Context in second, matching what the default branch casts.
     */
    public LazyProvider(Context context, String fullName) {
        this.kind = 2;
        this.second = context;
        this.first = fullName;
    }
}
