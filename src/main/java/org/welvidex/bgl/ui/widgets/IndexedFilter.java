/*
 * Accepts or rejects a chain node given its index.
 */
package org.welvidex.bgl.ui.widgets;

import app.game.ChainNode;

public interface IndexedFilter {

    boolean accept(ChainNode node, int index);

}
