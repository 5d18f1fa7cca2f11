package ai;

import java.util.Arrays;
import java.util.Objects;

/**
 * A node of the AI search graph: a board state and the move that led to it
 */
public final class SearchNode {
    public int move;
    public int[] boardState;

    public int priority;

    public SearchNode parent;
    public int kind; //0 => this AI is active ; 1 => another player is active ; 2 => the game has a stage
    public int hash;



    /**
     * Steps from this node's parent up to node: 0 when node is the parent, 1 for the grandparent,
     * 10000 or more when the chain ends first; matching is by equals, so an equal board state
     * counts.
     */
    public int distanceTo(final SearchNode node) {
        if (Objects.equals(parent, node)) return 0;
        else if (parent == null) return 10000;
        else return parent.distanceTo(node) + 1;
    }

    /**
     * Object's identity hash, because hashCode returns the board-state hash.
     */
    public int identityHash() {
        return super.hashCode();
    }

    /**
     * Whether start is an ancestor of this node
     */
    public boolean canReach(SearchNode start) {
        return this.distanceTo(start) < 10000;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o != null && getClass() == o.getClass()) {
            SearchNode that = (SearchNode) o;
            // The stored hash filters cheaply before the full board comparison.
            if (hash != that.hash) return false;
            return Arrays.equals(boardState, that.boardState);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
