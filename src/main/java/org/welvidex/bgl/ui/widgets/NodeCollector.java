package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.utils.Array;
import app.game.ChainNode;

/**
 * Collects nodes related to a given {@link app.game.ChainNode} into an array.
 */
public interface NodeCollector
{
    /**
     * Called to collect {@link app.game.ChainNode} instance(s) into given array.
     *
     * @param fromNode {@link app.game.ChainNode} instance as reference
     * @param output   the receiver array
     */
    void collect(ChainNode fromNode, Array output);
}
