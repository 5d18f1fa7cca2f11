/*
 * Connection started from this side, with its remote address.
 */
package org.welvidex.fpack.network.nearby;

public interface OutgoingConnection extends Connection
{
    long getFailedConnectionTimestamp();
    Object getRemoteAddress();
    void connect();
}
