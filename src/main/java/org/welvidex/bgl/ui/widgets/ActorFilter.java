/*
 * Predicate that decides whether a hovered chain node accepts the given items.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.utils.Array;

import app.game.ChainNode;

@FunctionalInterface
public interface ActorFilter {

    boolean accepts(ChainNode hover, Array items);
}
