/*
 * Pairs an array of EndPointInfo with an int array named connections. Both are required: the
 * getters throw while a field is unset, and the setters reject null.
 */
package org.welvidex.fpack.network;

import org.welvidex.fpack.network.nearby.EndPointInfo;

import kotlin.jvm.internal.Intrinsics;

public final class NearbyEndpoints {

    /**
     * Public, so direct field reads skip the unset check that the getter adds.
     */
    public EndPointInfo[] endpoints;

    public int[] connections;

    public NearbyEndpoints(EndPointInfo[] endpoints, int[] connections) {
        this();
        setEndpoints(endpoints);
        setConnections(connections);
    }

    public final int[] getConnections() {
        if (connections == null)
            Intrinsics.throwUninitializedPropertyAccessException("connections");
        return connections;
    }

    public final EndPointInfo[] getEndpoints() {
        if (endpoints == null)
            Intrinsics.throwUninitializedPropertyAccessException("endpoints");
        return endpoints;
    }

    public final void setConnections(int[] iArray) {
        Intrinsics.checkNotNullParameter(iArray, "<set-?>");
        this.connections = iArray;
    }

    public final void setEndpoints(EndPointInfo[] endPointInfoArray) {
        Intrinsics.checkNotNullParameter(endPointInfoArray, "<set-?>");
        this.endpoints = endPointInfoArray;
    }

    /**
     * Leaves both arrays null until the setters run.
     */
    public NearbyEndpoints() {
    }
}
