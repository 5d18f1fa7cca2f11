package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import app.game.Cell2;

/**
 * A {@link ViewPaneLimits} that redirects to one of several
 * subordinate {@link ViewPaneLimits} instances based on a selection.
 */
public final class SelectableTransform implements ViewPaneLimits
{
    /** the available alternatives */
    public final Array<ViewPaneLimits> alternatives = new Array<>();
    /** the current selection */
    public int selectedIndex = 0;
    /** the current delegate */
    public ViewPaneLimits target;

    /**
     * Adds a new alternative.
     * If no 'target' transform was yet registered
     * the first alternative will serve as one.
     *
     * @param pane
     *     the alternative instance
     */
    public void addAlternative(final SlotLayout pane)
    {
        this.alternatives.add(pane);
        // The first alternative becomes the target, which matches the default selectedIndex of 0.
        if (this.target == null)
        {
            this.target = pane;
        }
    }

    /**
     * @param index
     *     the index to select.
     * @return 'true' if the current selection
     * was changed otherwise 'false'
     */
    public boolean select(final int index)
    {
        // Reselecting the current index returns false and leaves target as it is.
        if (selectedIndex == index)
        {
            return false;
        }
        // The index must lie within the added alternatives.
        selectedIndex = index;
        target = alternatives.get(index);
        return true;
    }

    @Override
    public void bind(final Cell2 card, final PawnPosition transform)
    {
        // All calls forward to target, which stays null until the first addAlternative.
        target.bind(card, transform);
    }

    @Override
    public Rectangle getBounds(final Group parent, final Rectangle out)
    {
        return target.getBounds(parent, out);
    }

    @Override
    public Rectangle clampRect(final Group parent, final Rectangle out)
    {
        return target.clampRect(parent, out);
    }

    @Override
    public Vector2 clampPoint(final Group parent, final Vector2 out)
    {
        return target.clampPoint(parent, out);
    }
}
