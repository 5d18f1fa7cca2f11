/*
 * Empty abstract base type with no members or behaviour.
 */
package org.welvidex.bgl.ui.games;

public abstract class GameWidgetBase {
}
