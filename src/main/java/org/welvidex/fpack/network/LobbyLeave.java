/*
 * Empty class with no fields or methods; an instance carries only its type.
 */
package org.welvidex.fpack.network;

public final class LobbyLeave {
}
