/*
 * Empty marker interface with no members.
 */
package org.welvidex.bgl.ui.games;

public interface GameCallback {
}
