/*
 * Nodes of a tree that links panels. Each node belongs to a GoalPanel, has an Alignment kind, and
 * may hang under a parent with an offset, while the parent keeps its children in a set it creates
 * lazily. link and unlink keep the parent and child references in step, and unlink also clears the
 * stored value. getLevel picks between offset and parentOffset based on the owners' visibility,
 * and notifyChildren and hasActiveDependents reach the children through their owning panels.
 */
package graph;

import java.util.ArrayList;
import java.util.HashSet;

import app.solver.Ordinals;
import app.solver.Variable;
import game.GameConfig;
import grouping.Reductions;
import layout.Alignment;

public final class GraphNode
{
    public final GoalPanel owner;
    public final int kind;
    public Variable buffer;
    public int value;
    public boolean hasValue;
    /**
     * This is null rather than empty whenever there are no children: link creates the set, and
     * unlink drops it once it empties.
     */
    public HashSet<GraphNode> children = null;
    public GraphNode parent;
    public int offset;
    /**
     * -1 means unset; getLevel uses this value only when it is 0 or more.
     */
    public int parentOffset;

    public GraphNode(GoalPanel owner, int kind)
    {
        this.offset = 0;
        this.parentOffset = -1;
        this.owner = owner;
        this.kind = kind;
    }

    public final void link(GraphNode parent, int offset, int parentOffset)
    {
        // Linking to null is the same as unlinking, which also wipes the stored value.
        if (parent == null)
        {
            unlink();
            return;
        }
        this.parent = parent;

        if (this.parent.children == null) this.parent.children = new HashSet<>();

        HashSet children = this.parent.children;
        // A HashSet ignores a repeated add, so linking twice to the same parent keeps a single
        // entry.
        if (children != null) children.add(this);

        // Offsets of zero or below are stored as 0, so -3 becomes 0; parentOffset is stored as
        // given.
        if (offset > 0) this.offset = offset;
        else this.offset = 0;

        this.parentOffset = parentOffset;
    }

    public final void notifyChildren(int childOrd, GameConfig gameConfig, final ArrayList list)
    {
        HashSet<GraphNode> children = this.children;
        if (children != null)
        {
            for (GraphNode child : children) {
                // Each child is reported through its owning panel, not through the node itself,
                // and every child adds to the same list.
                Reductions.collectDependents(child.owner, childOrd, list, gameConfig);
            }
        }
    }

    public final int getValue()
    {
        return hasValue ? value : 0;
    }

    public final int getLevel()
    {
        // A node whose owner has visibility 8 is at level 0, whatever its offsets.
        if (this.owner.visibility == 8) return 0;

        // With parentOffset 2, offset 5 and a parent whose owner has visibility 8, the level is 2;
        // in any other case it is 5.
        return (this.parentOffset > -1 && this.parent != null && this.parent.owner.visibility == 8) ? this.parentOffset : this.offset;
    }

    // Maps each child's kind to a node of the child's owner and reports whether that node is linked.
    public final boolean hasActiveDependents()
    {
        if (this.children == null) return false;

        for (GraphNode child : this.children) {
            GraphNode ref;
            // Ordinals 0 and 5 to 8 have no counterpart node and never count. Any ordinal not
            // listed throws, with the kind's name.
            switch (Ordinals.ordinal(child.kind)) {
                case 0:
                case 5:
                case 6:
                case 7:
                case 8: {
                    ref = null;
                    break;
                }

                case 4: {
                    ref = child.owner.top;
                    break;
                }

                case 3: {
                    ref = child.owner.left;
                    break;
                }

                case 2: {
                    ref = child.owner.bottom;
                    break;
                }

                case 1: {
                    ref = child.owner.right;
                    break;
                }

                default: {
                    throw new AssertionError(Alignment.nameOf(child.kind));
                }
            }

            if (ref != null && ref.hasParent()) return true;
        }

        return false;
    }

    public final boolean hasParent()
    {
        return this.parent != null;
    }

    public final void unlink()
    {
        if (this.parent != null && this.parent.children != null)
        {
            this.parent.children.remove(this);

            // An empty set is replaced by null, so children == null is the only empty state.
            if (this.parent.children.size() == 0) this.parent.children = null;
        }

        this.children = null;
        this.parent = null;
        this.offset = 0;
        this.parentOffset = -1;
        this.hasValue = false;
        this.value = 0;
    }

    public final void resetBuffer()
    {
        // The buffer is created on first use and reset in place afterwards, so once made, the same
        // Variable instance stays attached.
        if (this.buffer == null) this.buffer = new Variable(1);
        else this.buffer.reset();
    }

    public final void setValue(int value)
    {
        this.value = value;
        this.hasValue = true;
    }

    @Override
    public final String toString()
    {
        // Combines the owner's debug name with the kind's name, for example for log output.
        return this.owner.debugName + ":" + Alignment.nameOf(this.kind);
    }
}
