/*
 * Reads or replaces an untyped lobby state, and dispatches events with a fromGdx flag.
 */
package org.welvidex.fpack.network;

@SuppressWarnings("UnnecessaryInterfaceModifier")
public interface LobbyStateHandler {
    public Object getLobbyState();

    public void setLobbyState(Object state);

    public void dispatch(Object event, boolean fromGdx);
}
