/*
 * Empty class without fields or methods, identified purely by its type.
 */
package org.welvidex.fpack.network;

@SuppressWarnings({"UnusedDeclaration"})
public final class LobbyStateRequest {
}
