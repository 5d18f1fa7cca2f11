/*
 * Empty marker; LobbyModal shows its waiting pane while the lobby state is one of these.
 */
package org.welvidex.fpack.network;

@SuppressWarnings({"UnusedDeclaration"})
public final class LobbyStateIdle {
}
