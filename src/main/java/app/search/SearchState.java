/*
 * Holds per-search mutable state: node count, previous best line and current first-move line.
 */
package app.search;

import java.util.ArrayList;

import position.Move;

public final class SearchState {      
    public    long nodes = 0;
    public final ArrayList<Move> bestLine = new ArrayList<Move>();
    public final ArrayList<Move> currentLine = new ArrayList<Move>();
}
