package ai;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Matches the nodes in the frontier / visited sets that don't descend from the
 * given node, so that unreachable nodes can be removed.
 */
public final class FrontierFilter extends Lambda implements Function1 {
    public final int kind;
    public final SearchNode state;



    public FrontierFilter(SearchNode state, int kind) {
        super(1);
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(final Object it) {
        SearchNode state = this.state;
        int kind = this.kind;


        SearchNode node = (SearchNode) it;
        // Both kinds return the same result; kind 0 is used on the frontier, kind 1 on the visited
        // set.
        switch(kind) {
            case 0 :
                // True removes the node: no ancestor of it equals state.
                return !node.canReach(state);
            default :
                return !node.canReach(state);
        }

    }
}
