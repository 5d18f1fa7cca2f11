/*
 * Mutable holder for one drag: its source entry, a pending delay action, payload and target lists,
 * and a reusable position.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.utils.Array;

public final class DragState {
    public MoveEntry source;
    public DragNDropService$DragDelayAction dragDelay;

    public final Array<MoveEntry> payloads = new Array<>();
    public final Array<PawnActor> targets = new Array<>();

    public final PawnPosition dragHelper = new PawnPosition();
}
