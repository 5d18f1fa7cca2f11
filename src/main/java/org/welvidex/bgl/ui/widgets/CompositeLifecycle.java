package org.welvidex.bgl.ui.widgets;

/**
 * Composite implementation of several
 * {@link LifecycleHook} instances.
 */
public final class CompositeLifecycle implements LifecycleHook
{
    /** instances */
    public final LifecycleHook[] children;

    /**
     * Initializes a new instance of the {@link CompositeLifecycle} type
     * @param children
     *      the child instances
     */
    public CompositeLifecycle(final LifecycleHook... children)
    {
        // The array is kept as given, not copied.
        this.children = children;
    }

    @Override
    public void pause2()
    {
        // Hooks run in array order; an exception from one skips the remaining hooks.
        for (final var hook : children)
        {
            hook.pause2();
        }
    }

    @Override
    public void resume2()
    {
        for (final var hook : children)
        {
            hook.resume2();
        }
    }
}
