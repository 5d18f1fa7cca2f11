/*
 * A DisposableStack built from an array of actors that also holds a PooledBatchGroup; dispose()
 * casts that group to Disposable and disposes it, so the group must implement Disposable.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;
import org.welvidex.bgl.ui.widgets.PooledBatchGroup;

public final class DisposableGroup extends DisposableStack {
    public final Group group;



    public DisposableGroup(Actor[] actors, PooledBatchGroup group, int mode) {
        super(actors);
        this.mode = mode;
        this.group = group;
    }

    @Override
    public void dispose() {
        if(mode == 0)
            ((Disposable) group).dispose();
        else
            ((Disposable) group).dispose();
    }

    public final int mode;
}
