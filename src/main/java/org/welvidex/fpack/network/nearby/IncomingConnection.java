package org.welvidex.fpack.network.nearby;

/**
 * A connection accepted from a remote endpoint which requested it.
 */
public interface IncomingConnection extends Connection
{
}
