package org.welvidex.bgl.ui.widgets;

/**
 * Lightweight UI-side listener for widget lifecycle updates.
 * <p>
 * Implementations react to selection changes, pending state, pause changes,
 * and the per-frame {@link #act(float)} tick to drive animations.
 */
public interface WidgetListener {

    /**
     * Called when an index is selected, before the world is told about it.
     *
     * @param nid          the selected index
     * @param requestFocus flag passed on with the selection
     */
    void onSelected(int nid, boolean requestFocus);

    /**
     * Called when the number of pending actions changes.
     *
     * @param variableValue current pending count
     */
    void onPendingChanged(int variableValue);

    /**
     * Called when the group is paused or resumed.
     */
    void onPauseChanged();

    /**
     * Per-frame update hook.
     * @param delta time in seconds
     */
    void act(float delta);

    /**
     * Release any resources/assets the widget/listener retains.
     */
    void release();
}
