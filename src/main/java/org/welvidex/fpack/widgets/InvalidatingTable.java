/*
 * A table that reports every invalidation to its PlayerPanel by setting needsLayout, and that runs
 * a stage fit before each validation.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

import coroutines.util.CoroutineUtilsKt;

public final class InvalidatingTable extends Table {

    public final PlayerPanel owner;

    public InvalidatingTable(PlayerPanel playerPanel) {
        this.owner = playerPanel;
        super();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        this.owner.needsLayout = true;
    }

    /**
     * Only this table is invalidated and the owner flagged; the parent chain is not invalidated
     * here, so the owner's needsLayout flag carries the change.
     */
    @Override
    public void invalidateHierarchy() {
        invalidate();
    }

    @Override
    public void validate() {
        // Runs before super.validate, so the layout uses whatever size and position the fit step
        // leaves.
        CoroutineUtilsKt.fitRotatedToStage(this);
        super.validate();
    }
}
