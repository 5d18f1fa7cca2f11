/*
 * Wraps an array of connection points that the no-argument constructor leaves unset.
 * getConnectionPoints refuses an unset array, and toString separates the entries with ", ".
 */
package org.welvidex.fpack.network.nearby;

import unnamed.at0;
import unnamed.ax;
import unnamed.ex3;

/**
 * Contains all connectionPoints.
 */
public final class ConnectionPoints {
    public Object[] connectionPoints;

    public ConnectionPoints(final Object[] connectionPoints) {
        setConnectionPoints(connectionPoints);
    }

    public ConnectionPoints() {
    }

    /**
     * When the array was never set, at0.q is called, and if it returns, throw null raises a
     * NullPointerException.
     */
    public final Object[] getConnectionPoints() {
        final Object[] v = this.connectionPoints;
        if (v != null) {
            return v;
        } else {
            at0.q("connectionPoints");
            throw null;
        }
    }

    public final void setConnectionPoints(final Object[] v) {
        this.connectionPoints = v;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        int count = 0;
        for (final Object o : getConnectionPoints()) {
            // The counter puts a separator before every entry except the first.
            if (++count > 1) {
                builder.append(", ");
            }
            ex3.h(builder, o, null);
        }
        return ax.h("ConnectionPoints[", builder.toString(), "]");
    }
}
