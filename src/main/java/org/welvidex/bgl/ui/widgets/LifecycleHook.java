package org.welvidex.bgl.ui.widgets;

/**
 * Interface describing lifecycle hooks.
 * The behavior of the hooks depends on the implementation.
 */
public interface LifecycleHook
{
    /**
     * Called to signal a 'pause' event.
     */
    void pause2();

    /**
     * Called to signal a 'resume' event.
     */
    void resume2();
}
