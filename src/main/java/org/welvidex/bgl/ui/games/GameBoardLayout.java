/*
 * Converts between screen-space pixels and board slot indices for six board layouts chosen by
 * layoutType (0 to 4, anything else uses the default 10x10 path). findIndex turns a touch point
 * into a slot index or -1. fetchPoint writes the pixel position of one stack level within a slot
 * into a caller-supplied vector. getCenter and getBoundsRect give each layout's fixed extents, and
 * isSelected and getPointCount limit which slots are used and how many positions a slot has. Most
 * branches cast board to a specific game class, so layoutType must match that class or a
 * ClassCastException follows.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import app.games.ConnectFourGame;
import app.games.GridBoard;
import app.games.MidgameSearch;
import app.games.PyramidGame3;
import app.games.SixtyFourBoard;
import app.games.SpiderGame3;
import app.game.ChainNode;
import app.game.PawnGroup;
import org.welvidex.bgl.ui.widgets.AbstractHitTester;

public final class GameBoardLayout extends AbstractHitTester {

    /**
     * Cast per layout: MidgameSearch for 0, ConnectFourGame for 1, SixtyFourBoard for 2,
     * SpiderGame3 for 3, GridBoard for 4, PyramidGame3 otherwise.
     */
    public final PawnGroup board;

    public GameBoardLayout(PawnGroup board, int layoutType) {
        this.layoutType = layoutType;
        this.board = board;
    }

    /**
     * Selects the branch in every switch below; values outside 0 to 4 fall through to the default
     * 10x10 layout.
     */
    public final int layoutType;

    @Override
    public Vector2 getCenter() {
        switch (layoutType) {
            case 0 -> {
                return new Vector2(864, 864);
            }
            case 1 -> {
                return new Vector2(13 * 64, 13 * 64);
            }
            case 2 -> {
                return new Vector2(64 * 10, 64 * 10);
            }

            case 3 -> {
                return new Vector2(64 * 8, 64 * 15);
            }
            case 4 -> {
                // Each grid cell is 4 units of 64 px plus a half-unit margin, e.g. size 3 gives
                // 12.5 * 64 = 800 px; getBoundsRect uses the same formula.
                float s = ((GridBoard) board).size * 4 + .5f;
                return new Vector2(s * 64, s * 64);
            }
            default -> {
                return new Vector2(10 * 64, 10 * 64);
            }

        }
    }

    @Override
    public int findIndex(float x, float y) {
        switch (layoutType) {
            case 0 -> {
                // Only slots 0 to 25 can be hit here, each a 64 x 352 px box taken from the
                // screen's point tables; the first box containing the point wins.
                for (int j = 0; j < 26; j++) {
                    float px = BackgammonGameScreen.pointX[j];
                    if (px <= x && x <= px + 64) {
                        float py = BackgammonGameScreen.pointY[j];
                        if (py <= y && y <= py + 352) {
                            return j;
                        }
                    }
                }
                return -1;
            }
            case 1 -> {
                // Columns are 128 px wide starting at x = 64, e.g. x = 300 gives (300 - 64) / 128
                // = 1, while x = 960 gives 7 and is rejected.
                if (x < 64) return -1;
                int col = ((int) x - 64) / 128;
                return col <= 6 ? col : -1;
            }
            case 2 -> {
                return hitTest(x, y, 64, 64, 64);
            }

            case 3 -> {
                return hitTest(x, y, 2 * 7, 64, 64);
            }
            case 4 -> {
                int w = ((GridBoard) board).size;
                return hitTest(x, y, w * w, 64 * 4, 64 * 4);
            }
            default -> {
                return hitTest(x, y, 10 * 10, 64, 64);
            }
        }
    }

    @Override
    public void fetchPoint(int index, int stack, Vector2 target) {
        PawnGroup group = board;
        switch (layoutType) {
            case 0 -> {
                MidgameSearch b = ((MidgameSearch) group);
                int n = b.firstLayer.slotSize(index);
                // Spacing between stacked pieces is 54 px for up to 5 pieces and shrinks so the
                // stack keeps the height of 5, e.g. 10 pieces give 27 px.
                float d = 5f / Math.max(n, 5) * 54;
                if (index < 6) {
                    // Slots 0-5 and 6-11 run right to left from x = 896 and x = 448, slots 12-17
                    // and 18-23 run left to right from 128 and 576, leaving column 512 for slots
                    // 26 and 27.
                    target.set((14 - index) * 64, stack * d + 60);
                } else if (index < 12) {
                    target.set((13 - index) * 64, stack * d + 60);
                } else if (index < 18) {
                    target.set((index - 10) * 64, 708 - stack * d);
                } else if (index < 24) {
                    target.set((index - 9) * 64, 708 - stack * d);
                } else if (index == 24) {
                    // Slots 24 and 25 share column x = 1024 and stack toward each other with a
                    // fixed 16 px step instead of d.
                    target.set(16 * 64, 726 - stack * 16);
                } else if (index == 25) {
                    target.set(16 * 64, 42 + stack * 16);
                } else if (index == 26) {
                    target.set(64 * 8, 320 - stack * d);
                } else if (index == 27) {
                    target.set(64 * 8, 448 + stack * d);
                }

                // Both shifts together move the point 96 px left and down, e.g. slot 0, stack 0
                // ends at (800, -36).
                target.sub(64 / 2f, 64 / 2f);
                target.sub(64, 64);
            }
            case 1 -> {
                int[] p = ConnectFourGame.PIECE_TYPES;
                // Slots that match one of the two piece-type codes keep their current x and only
                // get y = 832; every other slot is a 128 px column, with stack levels 128 px
                // apart.
                if (index != p[0] && index != p[1])
                    target.set(index * 128 + 64, stack * 128 + 64);
                else
                    target.set(target.x, 13 * 64);
            }
            case 2 -> {
                int stacks = ((SixtyFourBoard) group).firstLayer.slotSize(index);
                // The track's slots wind inward: the corner slot, the outer bottom, right, top and
                // left edges at 53 px steps, then tighter inner rows, and finally the centre (288,
                // 288) for index 63 and above.
                if (index == 0)
                    target.set(64f * 0.75f, 64 * 0.25f);
                else if (index <= 8)
                    target.set(154 + (index - 1) * 53, 64 * 0.25f);
                else if (index <= 18)
                    target.set(64 * 8.75f, 50 + (index - 9) * 53);
                else if (index <= 28)
                    target.set(526 - (index - 19) * 53, 64 * 8.75f);
                else if (index <= 36)
                    target.set(64f * 0.25f, 526 - (index - 29) * 53);
                else if (index <= 44)
                    target.set(54 + (index - 37) * 53, 118);
                else if (index <= 50)
                    target.set(455, 155 + (index - 45) * 53);
                else if (index <= 56)
                    target.set(422 - (index - 51) * 53, 450);
                else if (index <= 60)
                    target.set(64 * 1.875f, 422 - (index - 57) * 53);
                else if (index <= 62)
                    target.set(64 * 2.5f + (index - 61) * 53, 225);
                else target.set(64 * 4.5f, 64 * 4.5f);

                // Pieces sharing a slot are spread around its point, with 2 to 6 pieces each
                // getting a fixed pattern; a single piece or more than 6 get no offset.
                if (stacks == 2) {
                    if (stack == 0) {
                        target.add(12, 12);
                    }
                    if (stack == 1) {
                        target.sub(12, 12);
                    }
                }
                if (stacks == 3) {
                    if (stack == 0) {
                        target.add(0, 14);
                    }
                    if (stack == 1) {
                        target.add(-15, -13);
                    }
                    if (stack == 2) {
                        target.add(15, -13);
                    }
                }
                if (stacks == 4) {
                    if (stack == 0) {
                        target.add(-14, 14);
                    }
                    if (stack == 1) {
                        target.add(14, 14);
                    }
                    if (stack == 2) {
                        target.add(-14, -14);
                    }
                    if (stack == 3) {
                        target.add(14, -14);
                    }
                }
                // With five pieces, stack 0 stays on the point itself and the other four take the
                // corners at 16 px.
                if (stacks == 5) {
                    if (stack == 1) {
                        target.add(-16, 16);
                    }
                    if (stack == 2) {
                        target.add(16, 16);
                    }
                    if (stack == 3) {
                        target.add(-16, -16);
                    }
                    if (stack == 4) {
                        target.add(16, -16);
                    }
                }
                if (stacks == 6) {
                    if (stack == 0) {
                        target.add(-14, 20);
                    }
                    if (stack == 1) {
                        target.add(-14, 0);
                    }
                    if (stack == 2) {
                        target.add(-14, -20);
                    }
                    if (stack == 3) {
                        target.add(14, 20);
                    }
                    if (stack == 4) {
                        target.add(14, 0);
                    }
                    if (stack == 5) {
                        target.add(14, -20);
                    }
                }
            }

            case 3 -> {
                // Slot 1 lays its stack out as a horizontal row at y = 896, one 64 px step per
                // stack level.
                if (index == 1) {
                    target.set((stack + 1) * 64, 64 * 14);
                } else {
                    int[] f = SpiderGame3.FOUNDATION;
                    // The four foundation slots are 64 px columns whose pieces stack upward 64 px
                    // apart; getPointCount gives these slots 12 positions.
                    if (f[0] <= index && index <= f[3]) {
                        // Foundations
                        target.set((index - f[0] + 1) * 64, (stack + 1) * 64);
                    } else if (SpiderGame3.isTableauCard(index)) {
                        // TABLEAU
                        int col = (index - SpiderGame3.TABLEAU[0]);
                        int l = ((SpiderGame3) group).spec.options.getInteger(0, "n.colors");
                        // Tableau slots form one column at x = 448 whose pitch depends on the
                        // colour-count option, e.g. 8 colours and col 2 give 1 * 3.5 * 64 + 88 =
                        // 312.
                        target.set(448, 8f / l * (col * 1.75f) * 64 + (88 - (l - 8) * 9));
                    } else {// waste
                        int[] w = SpiderGame3.WASTE;
                        if (w[0] <= index && index <= w[11]) {
                            // Waste stacks fill a 2-wide grid of 24 px cells: stack 0 at (308, y),
                            // 1 at (332, y), 2 at (308, y + 24); indices in none of these ranges
                            // leave target unchanged.
                            target.set(308 + (stack & 1) * 24, (index - w[0] + 1) * 64 - 12 + (stack >> 1) * 24);
                        }
                    }
                }
            }
            case 4 -> {
                // For layout 4 isSelected falls to its default branch, so this guard always
                // passes; slots are 256 px cells, e.g. size 3, index 5 gives (576, 320).
                if (isSelected(index)) {
                    int w = ((GridBoard) group).size;
                    target.set((index % w) * 256f + 64, (index / w) * 256f + 64);
                }
            }
            default -> {
                int xi = index % 10;
                int yi = index / 10;
                // Odd rows run right to left, so consecutive indices form a snake path, e.g. index
                // 9 is at (576, 0) and index 10 right above it at (576, 64).
                if ((yi & 1) != 0) xi = 9 - xi;
                int stacks = ((PyramidGame3) group).firstLayer.slotSize(index);
                target.set(xi * 64, yi * 64);
                // Same per-count offset table as layout 2, applied around the cell corner.
                if (stacks == 2) {
                    if (stack == 0) {
                        target.add(12, 12);
                    }
                    if (stack == 1) {
                        target.sub(12, 12);
                    }
                }
                if (stacks == 3) {
                    if (stack == 0) {
                        target.add(0, 14);
                    }
                    if (stack == 1) {
                        target.add(-15, -13);
                    }
                    if (stack == 2) {
                        target.add(15, -13);
                    }
                }
                if (stacks == 4) {
                    if (stack == 0) {
                        target.add(-14, 14);
                    }
                    if (stack == 1) {
                        target.add(14, 14);
                    }
                    if (stack == 2) {
                        target.add(-14, -14);
                    }
                    if (stack == 3) {
                        target.add(14, -14);
                    }
                }
                if (stacks == 5) {
                    if (stack == 1) {
                        target.add(-16, 16);
                    }
                    if (stack == 2) {
                        target.add(16, 16);
                    }
                    if (stack == 3) {
                        target.add(-16, -16);
                    }
                    if (stack == 4) {
                        target.add(16, -16);
                    }
                }
                if (stacks == 6) {
                    if (stack == 0) {
                        target.add(-14, 20);
                    }
                    if (stack == 1) {
                        target.add(-14, 0);
                    }
                    if (stack == 2) {
                        target.add(-14, -20);
                    }
                    if (stack == 3) {
                        target.add(14, 20);
                    }
                    if (stack == 4) {
                        target.add(14, 0);
                    }
                    if (stack == 5) {
                        target.add(14, -20);
                    }
                }
            }
        }
    }

    @Override
    public int getPointCount(int index) {
        return switch (layoutType) {
            // Only layout 3's foundation slots hold 12 positions; every other slot in every layout
            // has one.
            case 3 -> {
                int[] f = SpiderGame3.FOUNDATION;
                yield (f[0] <= index && index <= f[3]) ? 12 : 1;
            }
            default -> 1;
        };
    }

    @Override
    public Rectangle getBoundsRect() {
        switch (layoutType) {
            case 0 -> {
                return new Rectangle(0, 0, 64 * 18, 64 * 18);
            }
            case 1 -> {
                return new Rectangle(0, -64, 64 * 15, 64 * 15);
            }
            case 2 -> {
                return new Rectangle(0, 0, 64 * 10, 64 * 10);
            }

            case 3 -> {
                return new Rectangle(0, 0, 64 * 8, 64 * 15);
            }
            case 4 -> {
                float s = ((GridBoard) board).size * 4 + .5f;
                return new Rectangle(0, 0, s * 64, s * 64);
            }
            default -> {
                return new Rectangle(0, 0, 64 * 10, 64 * 10);
            }

        }
    }

    @Override
    public boolean isSelected(int index) {
        return switch (layoutType) {
            // Only the seven columns that findIndex can return are usable.
            case 1 -> index < 7;
            case 3 -> {
                int[] s = SpiderGame3.STOCK;
                // Slot 0 and the stock range are never usable; with the colour-count option at 6,
                // tableau slots 6 and 7 are excluded as well.
                boolean ok = (s[0] > index || index > s[1]) && index != 0;
                if (ok && ((SpiderGame3) board).spec.options.getInteger(0, "n.colors") == 6) {
                    int[] t = SpiderGame3.TABLEAU;
                    ok = index != t[6] && index != t[7];
                }
                yield ok;
            }
            default -> true;
        };
    }

    @Override
    public void setItem(ChainNode node, int stack, Vector2 vector2, boolean movingMode) {
        switch (layoutType) {
            default -> {
            }
            // Both paths call fetchPoint with stack 6, which gives y = 6 * 128 + 64 = 832, the
            // same height as the special slots, so y is 832 whichever slot is found; other layouts
            // do nothing here.
            case 1 -> {
                PawnGroup group = board;
                if (movingMode)
                    fetchPoint(((ConnectFourGame) group).firstLayer.slotOf(node.index), 6, vector2);
                else
                    fetchPoint(((ConnectFourGame) group).firstLayer.slotOf(stack), 6, vector2);
            }
        }
    }
}
