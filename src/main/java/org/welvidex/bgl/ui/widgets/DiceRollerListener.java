/*
 * Declares an interface that has no members, so implementing it adds no methods.
 */
package org.welvidex.bgl.ui.widgets;

public interface DiceRollerListener
{
}
