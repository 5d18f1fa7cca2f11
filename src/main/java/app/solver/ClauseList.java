package app.solver;

import com.badlogic.gdx.utils.Array;

import app.games.Placement;

/**
 * Exact-cover solver (dancing links). Each candidate placement is a row of nodes, one per
 * constraint column it fills (for a sudoku: its cell, its value in the row, in the column and in
 * the box); a solution picks rows that fill every column exactly once.
 * <p>
 * solve() counts solutions up to two: status is then 0 (none), 1 (unique) or 2 (several), and
 * decisions counts the branchings taken. getChanges() returns the placements of a first solution,
 * or null when there is none.
 */
public final class ClauseList {
    /** A node in a column's vertical list and a row's horizontal list; column heads have no row. */
    public static final class Node {
        Node left = this, right = this, up = this, down = this;
        Node column;
        int size;
        Placement placement;
    }

    public final Node root = new Node();
    public final Node[] columns;
    public int status;
    public int decisions;
    private final Array<Node> chosen = new Array<>();
    private Array<Placement> first;
    private int found;

    public ClauseList(int columnCount) {
        columns = new Node[columnCount];
        for (int i = 0; i < columnCount; i++) {
            Node head = new Node();
            head.column = head;
            head.right = root;
            head.left = root.left;
            root.left.right = head;
            root.left = head;
            columns[i] = head;
        }
    }

    /**
     * Adds a node for placement in column, after prev in prev's row (a new row when prev is null),
     * and returns it.
     */
    public Node addNode(Node prev, int column, Placement placement) {
        Node head = columns[column];
        Node node = new Node();
        node.column = head;
        node.placement = placement;
        node.down = head;
        node.up = head.up;
        head.up.down = node;
        head.up = node;
        head.size++;
        if (prev != null) {
            node.left = prev;
            node.right = prev.right;
            prev.right.left = node;
            prev.right = node;
        }
        return node;
    }

    public void solve() {
        found = 0;
        first = null;
        search(2);
        status = found;
    }

    public Array<Placement> getChanges() {
        found = 0;
        first = null;
        search(1);
        return first;
    }

    private void search(int limit) {
        if (root.right == root) {
            if (found++ == 0) {
                first = new Array<>();
                for (Node n : chosen) first.add(n.placement);
            }
            return;
        }
        // The column with the fewest candidates keeps the search narrow.
        Node column = root.right;
        for (Node c = column.right; c != root; c = c.right) {
            if (c.size < column.size) column = c;
        }
        if (column.size == 0) return;
        if (column.size > 1) decisions++;
        cover(column);
        for (Node row = column.down; row != column && found < limit; row = row.down) {
            chosen.add(row);
            for (Node n = row.right; n != row; n = n.right) cover(n.column);
            search(limit);
            for (Node n = row.left; n != row; n = n.left) uncover(n.column);
            chosen.pop();
        }
        uncover(column);
    }

    private static void cover(Node column) {
        column.right.left = column.left;
        column.left.right = column.right;
        for (Node row = column.down; row != column; row = row.down) {
            for (Node n = row.right; n != row; n = n.right) {
                n.down.up = n.up;
                n.up.down = n.down;
                n.column.size--;
            }
        }
    }

    private static void uncover(Node column) {
        for (Node row = column.up; row != column; row = row.up) {
            for (Node n = row.left; n != row; n = n.left) {
                n.column.size++;
                n.down.up = n;
                n.up.down = n;
            }
        }
        column.right.left = column;
        column.left.right = column;
    }
}
