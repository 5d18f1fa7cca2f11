/*
 * Gives five WidgetListener callbacks empty bodies, so subclasses override only those they use;
 * onPauseChanged is final and stays a no-op.
 */
package org.welvidex.bgl.ui.widgets;

public abstract class EmptyListener implements WidgetListener {
    @Override
    public void act(final float delta) {

    }

    @Override
    public void release() {

    }

    @Override
    public void onSelected(final int slot, final boolean selected) {

    }

    @Override
    public final void onPauseChanged() {

    }

    @Override
    public void onPendingChanged(final int slots) {

    }
}
