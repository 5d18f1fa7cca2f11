/*
 * Best-first search over board states for one seat, run against a simulator copy of the game. Each
 * node snapshots a state and scores it; only nodes where this AI is to move are expanded, and
 * positions reached twice are merged in visited, keeping the shorter path. When the time, node or
 * frontier budget runs out, the best-scored descendant of the root is chosen and the first move on
 * its path is returned. That node is remembered in current, so the next call can keep the subtree,
 * or play the next planned move outright, if the game followed the plan.
 */
package ai;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.OrderedSet;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.PriorityQueue;

import app.game.PackedSlotMap;
import app.game.ReadOnlyPawnView;
import app.game.SyncState;
import app.games.AiPlayer;
import app.games.ReserveCardPlayer;
import comparators.PriorityComparator;
import kotlin.collections.CollectionsKt;
import com.badlogic.gdx.utils.Pool;

public abstract class SearchAiBase extends SearchAi {
    /**
     * Its target is the state that search loads, saves and applies moves to; reset fills it from
     * the live source.
     */
    public final ReadOnlyPawnView simulator;
    /**
     * Nodes with this AI to move that await expansion, ordered by PriorityComparator.
     */
    public final PriorityQueue<SearchNode> frontier;
    
    /**
     * Scratch list of the candidate moves of one expansion; it is cleared after each.
     */
    public final IntArray filteredMoves;

    /**
     * Nodes are recycled; a node freed here must no longer sit in visited or the frontier.
     */
    public final Pool<SearchNode> nodePool;

    public SearchNode current;

    /**
     * Every generated node, deduplicated by board state, since SearchNode equality compares
     * snapshots.
     */
    public final OrderedSet<SearchNode> visited;

    public SearchAiBase(int player, SyncState game) {
        // player is passed on as the bit shift; every search lasts 500 ms.
        super(player, 500);
        simulator = game.getView();
        visited = new OrderedSet<>();
        frontier = new PriorityQueue<SearchNode>(16, new PriorityComparator(5));
        filteredMoves = new IntArray();
        nodePool = new Pool<SearchNode>() {
            @Override
            protected SearchNode newObject() {
                return new SearchNode();
            }
        };


    }

    /**
     * Snapshots the simulator's current target state into a pooled node and scores it, so the move
     * must be applied before calling.
     */
    public final SearchNode newNode(SearchNode parent, int move) {
        SearchNode node = this.nodePool.obtain();
        node.parent = parent;
        node.move = move;

        final ReadOnlyPawnView simulator = this.simulator;
        SyncState state = simulator.target;

        if (state.hasStage()) {
            node.kind = 2;
            // With a stage the node is a leaf scored ±2097151, positive only when the stage equals
            // this seat's bit.
            node.priority = state.getStage() == this.mask ? Integer.MAX_VALUE >> 10 : -(Integer.MAX_VALUE >> 10);
        } else {
            // Kind 0 only when the active mask is exactly this seat's bit; any other mix counts as
            // another player's turn.
            node.kind = state.getActiveMask() != this.mask ? 1 : 0;
            AiPlayer self = (AiPlayer) this;
            ReserveCardPlayer player = self.player;
            PackedSlotMap slots = player.slots;
            int[] playerSlots = ReserveCardPlayer.playerSlots;
            int shift = self.shift;
            // An empty hand scores 1000000; otherwise each piece fewer in remaining adds 8, plus the
            // evaluation.
            node.priority = slots.isSlotEmpty(playerSlots[shift]) ? 1000000 : (128 - player.remaining(shift)) * 8 + AiPlayer.evaluate(player);
        }


        // Reuses the pooled node's buffer, then zeroes the first two entries so states differing
        // only there compare and hash equal.
        int[] boardState = state.save(node.boardState);
        boardState[0] = 0;
        boardState[1] = 0;
        node.boardState = boardState;
        // The cached hash lets equals reject most mismatches before comparing arrays.
        node.hash = Arrays.hashCode(node.boardState);
        return node;
    }

    @Override
    public final int findBestMove() {
        // Deadline is now plus timeLimit, 500 ms for this class.
        long endTime = TimeUtils.millis() + (long) this.timeLimit;
        SearchNode root = this.newNode(null, -1);

        ReadOnlyPawnView simulator = this.simulator;

        // Saves the target, zeroes its first two entries as newNode does, and loads it back before
        // searching.
        int[] targetArray = simulator.target.save(null);
        targetArray[0] = 0;
        targetArray[1] = 0;
        simulator.load(targetArray, false, true, true);
        
        SearchNode newRoot = this.current;
        boolean shouldResetSearch = true;
        SearchNode lastConflictingNode = null;

        // Walks up from the previous best node looking for the current position: if the path was
        // R, A, B, C and the game is now at C, the tree under C is kept; if it is at A, B's move
        // is played.
        while (newRoot != null) {
            if (Objects.equals(newRoot, root)) {
                if (lastConflictingNode == null) {
                    // the game reached the node selected by the previous search: keep what was explored below it
                    CollectionsKt.removeAll(this.frontier, new FrontierFilter(newRoot, 0));
                    CollectionsKt.removeAll(this.visited, new FrontierFilter(newRoot, 1));
                    this.nodePool.free(root);
                    if (this.frontier.isEmpty()) {
                        // An emptied frontier is reseeded with newRoot so the loop below still has
                        // work.
                        this.frontier.offer(newRoot);
                    }
                    root = newRoot;
                    shouldResetSearch = false;
                } else if (simulator.hasChanged(lastConflictingNode.move)) {
                    // the previous search already leads on from this position: play its next move
                    this.nodePool.free(root);
                    // Only returned if the simulator still accepts the move; otherwise the search
                    // is rebuilt from scratch.
                    return lastConflictingNode.move;
                }
                break;
            }

            lastConflictingNode = newRoot;
            newRoot = newRoot.parent;
        }

        if (shouldResetSearch) {
            // A full reset returns every visited node to the pool before clearing both sets.
            Iterator<SearchNode> iterator = this.visited.iterator();

            while (iterator.hasNext()) {
                this.nodePool.free(iterator.next());
            }

            this.visited.clear();
            this.frontier.clear();
            this.frontier.offer(root);
            this.current = null;
        }

        int[] rootStateLength = root.boardState;
        // The node cap divides 8388608 by len * 4 + 40: a 60-int snapshot gives 280 and a cap of
        // 29959 nodes.
        int maxNodes = 8388608 / (rootStateLength.length * 4 + 40);

        while (true) {
            // Search ends when the frontier is empty, the node cap is reached or the deadline
            // passes.
            if (this.frontier.size() <= 0 || this.visited.size >= maxNodes || TimeUtils.millis() >= endTime) {
                // search budget spent: pick the most promising visited node
                Iterator<SearchNode> iter = this.visited.iterator();

                SearchNode bestNode = null;
                // A single visited node is taken without scoring; otherwise the first node scored
                // higher than it wins, later ties keeping the earlier one.
                if (iter.hasNext()) {
                    bestNode = iter.next();
                    if (iter.hasNext()) {
                        SearchNode node = bestNode;
                        int distance = -2147483647;

                        int d;
                        // Score is priority * 128 minus depth below the root, minus 10000000 for
                        // kind 0: priority 70 at depth 2 gives 8958 as kind 1 and -9991042 as kind
                        // 0; nodes outside the root's subtree keep -2147483647.
                        if (!root.canReach(node)) {
                            d = node.distanceTo(root);
                            if (d < 10000) {
                                d = node.priority * 128 - d;
                                if (node.kind == 0) {
                                    d -= 10000000;
                                }
                                distance = d;
                            }
                        }

                        do {
                            SearchNode nextNode = iter.next();

                            d = -2147483647;
                            if (!root.canReach(nextNode)) {
                                int distValue = nextNode.distanceTo(root);
                                if (distValue < 10000) {
                                    d = nextNode.priority * 128 - distValue;
                                    if (nextNode.kind == 0) {
                                        d -= 10000000;
                                    }
                                }
                            }

                            if (distance < d) {
                                distance = d;
                                bestNode = nextNode;
                            }
                        } while(iter.hasNext());
                    }
                }

                // Remembered so the next call can reuse this path if the game follows it.
                this.current = bestNode;

                // Back to the root state, then find the move played from the root towards the best node.
                simulator.load(root.boardState, false, true, true);

                SearchNode prevNode = null;
                SearchNode currentNode = bestNode;

                SearchNode nextNode;
                // Climbs parents until the root; prevNode is then the root's child and its move is
                // played if accepted, while a best node equal to the root, or a chain never
                // reaching it, gives -1.
                while (currentNode != null) {
                    if (Objects.equals(currentNode, root)) {
                        if (prevNode == null) {
                            return -1;
                        } else if (simulator.hasChanged(prevNode.move)) {
                            return prevNode.move;
                        } else {
                            return -1;
                        }
                    }

                    nextNode = currentNode.parent;
                    prevNode = currentNode;
                    currentNode = nextNode;
                }

                return -1;
            }

            SearchNode currentNode = frontier.poll();

            int[] nodeState = currentNode.boardState;
            
            // Loading the node's state lets refreshMoves list the moves available there.
            simulator.load(nodeState, false, true, true);
            
            AiPlayer self = (AiPlayer) this;
            ReserveCardPlayer player = self.player;
            player.refreshMoves();
            IntArray moves = player.moves;
            int size = moves.size;

            for (int i = 0; i < size; i++) {
                player.refreshMoves();
                int move = moves.get(i);

                if (player.codec.isMove(move)) {
                    int from = player.codec.getFrom(move);
                    int level = player.codec.getLevel(move);
                    int to = player.codec.getTo(move);
                    int pileHeight = player.slots.slotSize(to);
                    // Moves from slots 4 to 7 are dropped; a move into 4 to 7 becomes the sole
                    // candidate, discarding earlier ones and ending the scan.
                    if (4 > from || from >= 8) {
                        if (4 <= to && to < 8) {
                            filteredMoves.clear();
                            filteredMoves.add(move);
                            break;
                        }
                        // A move within slots 8 to 11 onto level equal to the destination pile
                        // height is dropped: from 9 to 10 at level 3 onto a pile of 3.
                        if (8 > from || from >= 12 || 8 > to || to >= 12 || level != pileHeight) {
                            // Otherwise a move out of 8 to 11 at level 0 becomes the sole
                            // candidate.
                            if (8 <= from && from < 12 && level == 0) {
                                filteredMoves.clear();
                                filteredMoves.add(move);
                                break;
                            }
                            filteredMoves.add(move);
                        }
                    }
                } else if (move == player.skipMove) {
                    // Skipping is considered only when the evaluation is exactly 0.
                    if (AiPlayer.evaluate(player) == 0) {
                        filteredMoves.add(move);
                    }
                } else {
                    filteredMoves.add(move);
                }
            }


            for (int i = 0; i < filteredMoves.size; i++) {
                int move = filteredMoves.get(i);
                // The first candidate starts from the already loaded parent state; later ones
                // reload it, since applyMove changed it.
                if (i != 0) {
                    simulator.load(nodeState, false, true, true);
                }


                simulator.applyMove(move);
                SearchNode neighbor = newNode(currentNode, move);
                // An equal state already visited is re-parented when the new path from the root is
                // shorter, and the duplicate node goes back to the pool.
                if (!visited.add(neighbor)) {
                    SearchNode visitedNode = visited.get(neighbor);
                    if (neighbor.distanceTo(root) < visitedNode.distanceTo(root)) {

                        visitedNode.parent = neighbor.parent;
                        visitedNode.move = neighbor.move;
                    }

                    nodePool.free(neighbor);
                } else if (neighbor.kind == 0) {
                    frontier.add(neighbor);
                }
            }
            filteredMoves.clear();
        }
    }



    @Override
    public final void reset() {
        ReadOnlyPawnView simulatorView = this.simulator;
        // The source state is copied through the reused cachedArray into target, so search never
        // touches the live state.
        simulatorView.cachedArray = simulatorView.source.save(simulatorView.cachedArray);
        simulatorView.target.load(simulatorView.cachedArray, false, true, true);
    }



}
