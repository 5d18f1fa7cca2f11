/*
 * Keeps 144 tile nodes in one layer of 4904 slots: a tile on the board sits at x + y * 34 + layer
 * * 680, and tile i rests off the board at slot 4760 + i. The constructor loads a layout and fills
 * it two free nodes at a time, placing tiles 2p and 2p + 1 together, and starts over if a free
 * node is missing. refresh collects every tile whose freeSides is not 3 and adds a pairFinder move
 * for each pair whose values share an xpToLevel. applyMove ends the game once no moves remain.
 */
package app.games;

import app.game.ChainNode;
import app.game.FieldSlot;
import app.game.GameSetup;
import app.game.PawnGroup;
import app.game.PersistentState;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import app.game.SyncModule;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import icons.GameIcon;

// Mahjong solitaire board of 144 tiles.
// A board slot is x + y * 34 + layer * 680;
// slots from 4760 on hold the tiles that are off the board.
public final class MahjongBoard extends PawnGroup {
    /**
     * These two lists run in parallel: entry k of matchKinds is the freeSides result for entry k
     * of tiles, and both are rebuilt by refresh.
     */
    public final Array<ChainNode> tiles = new Array<>(144);
    public final IntArray matchKinds = new IntArray(144);
    public final SlotGroup timeCounter = getModule(SlotGroup.class);

    public final MahjongPairs pairFinder;

    public final int layoutWidth;
    public final int layoutHeight;
    public final int layoutDepth;
    public final int layoutOffset;

    @Override
    public ReadOnlyPawnView getView() {
        return new ReadOnlyPawnView(this, new MahjongBoard(this));
    }

    public MahjongBoard(GameSetup setup) {
        super(setup, 4904, 1, layerModules(setup));
        for (int i = 0; i < 144; ++i) {
            // 4760 + 144 = 4904, so each tile has its own off-board slot.
            firstLayer.add(new ChainNode(i), i + 4760);
        }
        pairFinder = new MahjongPairs(this);
        int layoutIndex = setup.options.getInteger(0, "layout");
        PieceGroup layout = MahjongGame.loadLayout(layoutIndex);
        layout = layout == null ? MahjongGame.loadLayout(0) : layout;
        layout.computeBounds();
        // The four fields take layout.minX, maxX, minY and maxY, in that order.
        layoutWidth = layout.minX;
        layoutHeight = layout.maxX;
        layoutDepth = layout.minY;
        layoutOffset = layout.maxY;
        IntArray posIndexes = new IntArray(72);
        for (int i = 0; i < 144; ++i) {
            // Adds 0..71 once each; each number stands for the pair of tiles 2p and 2p + 1.
            if ((i & 1) == 0) posIndexes.add(i >> 1);
        }

        // shuffle this array of indexes
        // then iterate on the layout coordinates
        // successively and grab the same kind
        // for a pair.
        posIndexes.shuffle();
        PieceGroup.recycleAll(layout);
        boolean repick = true;
        int pairIndex = 0;
        while (repick) {
            repick = false;
            pairIndex = 0;
            while (layout.pool.size > 0) {
                Edge t1 = PieceGroup.nextFreeNode(layout, null);
                Edge t2 = t1 == null ? null : PieceGroup.nextFreeNode(layout, t1);
                // A missing second node means this fill cannot be completed, so every tile goes
                // back off the board and the fill restarts.
                if (t1 == null || t2 == null) {
                    repick = true;
                    break;
                }

                int index;

                index = posIndexes.get(pairIndex) * 2;
                t1.score = index;
                // Example: for p = 5, tiles 10 and 11 leave slots 4770 and 4771. A node with
                // source 3, target 2 and length 1 receives its tile at 3 + 68 + 680 = 751.
                firstLayer.move(firstLayer.slots[index + 4760], t1.source + t1.target * 34 + t1.length * 680);
                index = posIndexes.get(pairIndex) * 2;
                t2.score = index + 1;
                firstLayer.move(firstLayer.slots[index + 4761], t2.source + t2.target * 34 + t2.length * 680);
                ++pairIndex;
            }
            if (repick) {
                PieceGroup.recycleAll(layout);
                for (int i = 0; i < 144; ++i) {
                    firstLayer.move(firstLayer.getItem(i), i + 4760);
                }
            }
        }
    }

    /**
     * Builds a single SlotGroup holding a PersistentState over the icon that matches the layout's
     * label. The layout is loaded again here because this runs inside the super call.
     */
    private static SyncModule[] layerModules(GameSetup setup) {
        SyncModule[] syncModules = new SyncModule[1];
        PersistentState[] stateArray = new PersistentState[1];
        GameIcon[] icons = new GameIcon[1];
        MahjongGame mahjong = ((MahjongGame) setup.mode);
        int layoutIndex = setup.options.getInteger(0, "layout");
        PieceGroup layout = MahjongGame.loadLayout(layoutIndex);
        layout = layout == null ? MahjongGame.loadLayout(0) : layout;
        GameIcon icon = mahjong.findGame(layout.label);
        icons[0] = icon;
        stateArray[0] = new PersistentState(icons);
        syncModules[0] = new SlotGroup(stateArray);
        return syncModules;
    }

    public static boolean isOffBoard(int index) {
        return index >= 4760;
    }

    public int tileX(ChainNode node) {
        int index = node.index;
        int s = firstLayer.slotOf(index);
        // Slot 751 gives x = 751 % 34 = 3, y = 751 / 34 % 20 = 2 and layer = 751 / 680 = 1.
        // Off-board slots give -1 for all three.
        return isOffBoard(s) ? -1 : s % 34;
    }

    public int tileY(ChainNode node) {
        int index = node.index;
        int s = firstLayer.slotOf(index);
        return isOffBoard(s) ? -1 : s / 34 % 20;
    }

    public int tileLayer(ChainNode node) {
        int index = node.index;
        int s = firstLayer.slotOf(index);
        return isOffBoard(s) ? -1 : s / 680;
    }

    // Bit 1: blocked on the left, bit 2: blocked on the right; 3 also when covered or off the board
    public int freeSides(ChainNode node) {
        int tileX = tileX(node);
        int tileY = tileY(node);
        int tileLayer = tileLayer(node);
        // A tile that is off the board counts as blocked on both sides.
        if (tileX == -1) return 3;
        ChainNode t;
        int s = 0;
        for (int i = 0; i < 144; ++i) {
            t = firstLayer.getItem(i);
            int boardX = tileX(t);
            int boardY = tileY(t);
            int boardLayer = tileLayer(t);
            if (boardX != -1) {
                // A tile counts as blocked on the left when another tile sits two columns to the
                // left on the same layer, within one row up or down.
                if (boardLayer == tileLayer && tileX - 2 == boardX && tileY - 1 <= boardY && boardY <= tileY + 1) {
                    // Returns as soon as both side bits are set, since nothing further can change
                    // the result.
                    if ((s |= 0b01) == 0b11) {
                        return s;
                    }
                } else if (boardLayer == tileLayer && boardX == tileX + 2 && tileY - 1 <= boardY && boardY <= tileY + 1) {
                    if ((s |= 0b10) == 0b11) {
                        return s;
                    }
                } else if (boardLayer == tileLayer + 1 && tileX - 1 <= boardX && boardX <= tileX + 1 && tileY - 1 <= boardY && boardY <= tileY + 1) {
                    return s | 0b11;
                }
            }
        }
        return s;
    }

    public int countRemaining() {
        int count = 0;
        for (int i = 0; i < 144; ++i) {
            // Counts the off-board slots that are empty; the board counts as finished only when
            // all 144 are occupied.
            if (firstLayer.isSlotEmpty(i + 4760)) ++count;
        }
        return count;
    }

    @Override
    public void applyMove(int index) {
        super.applyMove(index);
        flush();
        // With no moves left after the move, the game ends: commit 1 when the finished check
        // holds, otherwise commit 0.
        if (changed.size == 0) {
            boolean finished = countRemaining() == 0;
            timeCounter.addValue(0, 0, finished);
            commit(finished ? 1 : 0);
        } else {
            notifyListeners();
        }
    }

    @Override
    public int findIndex(int index) {
        // Returns the first active pair move whose field 0 or field 2 equals the value of the tile
        // in this index's slot. Returns -1 when the slot is empty or no such move exists.
        int slot = firstLayer.slotOf(index);
        ChainNode node = firstLayer.slots[slot];
        if (node == null) return -1;

        flush();
        IntArray changed = this.changed;
        int size = changed.size;
        for ( int i = 0; i < size; ++i) {
            int m = changed.get(i);
            FieldSlot edge = pairFinder;
            if (edge.isActive(m)) {
                int min = edge.extract(m, 0);
                if (min == node.value || edge.extract(m, 2) == node.value) {
                    return m;
                }
            }
        }
        return -1;
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // While no stage is set, the timer is stored in milliseconds.
        if(!hasStage()) timeCounter.setValue(0, (int)(timer*1e3f), false);
    }

    public MahjongBoard(MahjongBoard h) {
        super(h.setup, 4904, 1, layerModules(h.setup));
        pairFinder = new MahjongPairs(this);
        layoutWidth = h.layoutWidth;
        layoutHeight = h.layoutHeight;
        layoutDepth = h.layoutDepth;
        layoutOffset = h.layoutOffset;
        int i = 0;
        for (; i < 144; ++i) {
            firstLayer.add(new ChainNode(i), i + 4760);
        }
        // The copy starts with every tile off the board, then loads h's saved state so the tiles
        // match h's positions.
        load(h.save(null), false, true, true);
    }

    @Override
    public void refresh() {
        Array<ChainNode> t = tiles;
        t.clear();
        IntArray matchKinds = this.matchKinds;
        matchKinds.clear();
        ChainNode t1;
        int ms1;
        for (int i = 0; i < 144; ++i) {
            t1 = firstLayer.getItem(i);
            ms1 = freeSides(t1);
            if (ms1 != 3) {
                t.add(t1);
                matchKinds.add(ms1);
            }
        }
        int i = 0, j = 0, x = 0;
        int size = t.size;
        // Each unordered pair i < j is tested once, so n free tiles take n(n - 1) / 2 comparisons.
        while ( i < size) {
            x = GameMath.xpToLevel(t.get(i).value);
            j = i + 1;
            while ( j < size) {
                if (x == GameMath.xpToLevel(t.get(j).value)) {
                    addMove(pairFinder.withValues4(t.get(i).value, matchKinds.get(i), t.get(j).value, matchKinds.get(j)));
                }
                ++j;
            }
            i = i + 1;
        }
    }
}
