/*
 * Forwards every call to each child in insertion order, handing all of them the same out object,
 * so each child receives and may adjust the result left by the ones before it; with no children,
 * out comes back untouched.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import app.game.Cell2;

/**
 * A chain-of-responsibility {@link ViewPaneLimits} implementation
 */
public final class TransformChain implements ViewPaneLimits
{
    /**
     * the child instances
     */
    public final Array<ViewPaneLimits> children = new Array<>();

    @Override
    public void bind(final Cell2 card, final PawnPosition transform)
    {
        for (var i=0; i<children.size; i++)
            children.get(i).bind(card, transform);
    }

    @Override
    public Rectangle getBounds(Group parent, Rectangle out)
    {
        for (var i=0; i<children.size; i++)
            children.get(i).getBounds(parent, out);
        // The children's return values are ignored; only the shared out object is returned, after
        // the last child has written to it.
        return out;
    }

    @Override
    public Rectangle clampRect(Group parent, Rectangle out)
    {
        for (var i=0; i<children.size; i++)
            children.get(i).clampRect(parent, out);
        //
        return out;
    }

    @Override
    public Vector2 clampPoint(Group parent, Vector2 out)
    {
        for (var i=0; i<children.size; i++)
            children.get(i).clampPoint(parent, out);
        //
        return out;
    }

    /**
     * Adds a new child instance
     *
     * @param child
     *     the instance to be added
     */
    public void addChild(ViewPaneLimits child)
    {
        children.add(child);
    }
}
