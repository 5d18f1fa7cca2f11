package org.welvidex.bgl.ui.widgets;

import app.game.Cell2;

/**
 * Interface describing a drag 'n' drop validation strategy.<br>
 * Implementing instances will verify if a drop operation is legal.<br>
 */
public interface DropValidator
{
    /**
     * Determines if a drop operation is allowed.<br>
     *
     * @return 'true' if the operation is legal otherwise 'false'.
     */
    boolean canDrop(int reserved, Cell2 top, PawnPosition src, PawnPosition dst);
}
