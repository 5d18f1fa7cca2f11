package comparators;

import ai.SearchNode;

import java.util.Comparator;

/**
 * Orders search nodes for a frontier queue: the highest priority comes first.
 */
public final class PriorityComparator implements Comparator<SearchNode> {
    /** The caller's comparator kind; kind 5 is the search-node order of ai.SearchAiBase. */
    public final int kind;

    public PriorityComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(SearchNode a, SearchNode b) {
        return Integer.compare(b.priority, a.priority);
    }
}
