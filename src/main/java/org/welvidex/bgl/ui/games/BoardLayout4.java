/*
 * Computes view limits and pawn placement for four board kinds, picked by mode and by casting
 * target to the matching widget. clampRect and getBounds give the board rectangle, and clampPoint
 * gives the same width and height as a point. layoutPawn turns a pawn's slot in firstLayer into a
 * parent group, offset, scale, rotation and visibility in the PawnPosition it fills, and bind
 * forwards to it. Each method writes into and returns the object passed in, creating no new
 * geometry.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.game.Cell2;
import app.game.ChainNode;
import app.game.PackedSlotMap;
import app.games.CrapetteGame3;
import app.games.ChessGame2;
import app.games.MahjongBoard;
import app.games.PuzzleBoard;
import org.welvidex.bgl.ui.widgets.BoardWidget;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.PawnPosition;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;
import app.game2.TileSpriteFactory;

/**
 * One layout object for four board kinds chosen by mode; target must be the widget class that mode
 * casts to, or a ClassCastException is thrown.
 */
public final class BoardLayout4 implements ViewPaneLimits {
    // 0: Awale, 1: chess, 2: Klotski, anything else: Mahjong (peg solitaire: PegLayout4)
    public int mode;
    /**
     * The required class per mode: AwaleGameScreen for 0, KlotskiScreen for 2, and
     * MahjongGameBoard for 3 and, in the bounds methods, for any other value; mode 1 uses it only
     * as a BoardWidget.
     */
    public final BoardWidget target;

    public BoardLayout4(BoardWidget target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Fixes mode at 3, the branch that every mode outside 0 to 2 falls into for bounds.
     */
    public BoardLayout4(MahjongGameBoard board) {
        this(board, 3);
    }

    @Override
    public final Rectangle clampRect(Group container, Rectangle rectangle) {
        // Folds any mode outside 0 to 2 into 3, so -1 or 7 get Mahjong bounds; getBounds delegates
        // its default here while modes 0 to 2 delegate back to getBounds, and this fold keeps the
        // two from calling each other endlessly.
        switch (mode >= 0 && mode <= 2 ? mode : 3) {
            case 0:
                return this.getBounds(container, rectangle);

            case 1:
                return this.getBounds(container, rectangle);

            case 2:
                return this.getBounds(container, rectangle);

            case 3:
                MahjongGameBoard board = (MahjongGameBoard) target;
                // Origin (-5, -5); width is tileHeight times (layoutHeight - layoutWidth) halved
                // plus tileSpacing, e.g. 40 * 10 * 0.5 + 4 = 204, and height uses tileWidth with
                // layoutOffset - layoutDepth the same way.
                return rectangle.set(
                        -5,
                        -5,
                        ((TileSpriteFactory) board.model).tileHeight()
                                * (((MahjongBoard) board.world).layoutHeight - ((MahjongBoard) board.world).layoutWidth)
                                * 0.5f
                                + ((TileSpriteFactory) board.model).tileSpacing(),
                        ((TileSpriteFactory) board.model).tileWidth()
                                * (((MahjongBoard) board.world).layoutOffset - ((MahjongBoard) board.world).layoutDepth)
                                * 0.5f
                                + ((TileSpriteFactory) board.model).tileSpacing()
                );
        }

        // Java needs a return after a switch without default; the folded key always hits a case
        // above.
        return this.getBounds(container, rectangle);
    }

    @Override
    public final Vector2 clampPoint(Group container, Vector2 vector) {
        switch (mode) {
            case 0: {
                AwaleGameScreen screen = (AwaleGameScreen) target;
                float width = screen.getWidth();
                float height = screen.getHeight();
                // Landscape (width > height) puts board.width first; a portrait or square screen
                // swaps the two.
                float x = width > height ? screen.board.width : screen.board.height;
                float y = width > height ? screen.board.height : screen.board.width;
                return vector.set(x, y);
            }

            case 1: {
                return vector.set(544.0F, 608.0F);
            }

            case 2: {
                KlotskiScreen screen2 = (KlotskiScreen) target;
                float width2 = screen2.getWidth();
                float height2 = screen2.getHeight();
                float scale = screen2.scale;
                Vector2 vector3;
                // Portrait or square uses redBlock.width and (scale + 1) * redBlock.height, each
                // less 64, and landscape swaps them; e.g. 400, 300 and scale 1 give (336, 536).
                if (width2 <= height2) {
                    float x2 = screen2.redBlock.width - (float) 64;
                    float y2 = (scale + (float) 1) * screen2.redBlock.height - (float) 64;
                    vector3 = vector.set(x2, y2);
                } else {
                    float x2 = (scale + (float) 1) * screen2.redBlock.height - (float) 64;
                    float y2 = screen2.redBlock.width - (float) 64;
                    vector3 = vector.set(x2, y2);
                }
                return vector3;
            }

            default: {
                MahjongGameBoard board = (MahjongGameBoard) target;
                return vector.set(
                        ((TileSpriteFactory) board.model).tileHeight()
                                * (((MahjongBoard) board.world).layoutHeight - ((MahjongBoard) board.world).layoutWidth)
                                * 0.5f
                                + ((TileSpriteFactory) board.model).tileSpacing(),
                        ((TileSpriteFactory) board.model).tileWidth()
                                * (((MahjongBoard) board.world).layoutOffset - ((MahjongBoard) board.world).layoutDepth)
                                * 0.5f
                                + ((TileSpriteFactory) board.model).tileSpacing()
                );
            }
        }
    }

    /**
     * Reads the pawn's slot and the bits of pawn.index left by elementMask; a mode outside 0 to 3
     * matches no case and leaves position untouched.
     */
    public final void layoutPawn(ChainNode pawn, PawnPosition position) {
        switch (mode) {
            case 0: {
                AwaleGameScreen screen = (AwaleGameScreen) target;
                int slot = ((CrapetteGame3) screen.world).firstLayer.slotOf(pawn.index);
                PackedSlotMap state = ((CrapetteGame3) screen.world).firstLayer;
                int seedIdx = pawn.index & state.elementMask;
                position.parent = screen.overlay;
                position.scaleX = 1.0F;
                position.scaleY = 1.0F;
                // Slots 0 to 5 run rightward at y 416 and 6 to 11 run back leftward at y 736, so
                // slot 6 sits above slot 5 (both x = 96 + 21 * 64 = 1440).
                if (slot < 6) {
                    position.x = 96.0F + (float) (slot * 4 + 1) * 64.0F;
                    position.y = 416.0F;
                } else if (slot < 12) {
                    position.x = 96.0F + (float) ((11 - slot) * 4 + 1) * 64.0F;
                    position.y = 736.0F;
                } else if (slot == 12) {
                    position.x = 96.0F + 832.0F - (float) (seedIdx / 3) * 48.0F - 14.0F - (float) 224;
                    position.y = 96.0F + (float) (seedIdx % 3) * 48.0F - 14.0F;
                } else {
                    position.x = 96.0F + (float) (slot - 12) * 13.0F * 64.0F + (float) (seedIdx / 3) * 48.0F - 14.0F;
                    position.y = 96.0F + (float) (seedIdx % 3) * 48.0F - 14.0F;
                }

                // inside a pit, seeds after the first are spread on an inner and an outer ring
                float xoffset;
                float yoffset;
                // Only slots below 12 get ring offsets; seedIdx 0 and 20 or more stay at the base
                // point.
                if (slot < 12) {
                    if (1 <= seedIdx && seedIdx < 7) {
                        // Inner ring: seedIdx 1 to 6 sit 60 degrees apart at radius 42.
                        float angle = (float) Math.PI * (float) seedIdx / 3.0F;
                        xoffset = 42.0F;
                        yoffset = 42.0F;
                        position.x = position.x + MathUtils.cos(angle) * xoffset;
                        position.y = position.y + MathUtils.sin(angle) * yoffset;
                    } else if (7 <= seedIdx && seedIdx < 20) {
                        // Outer ring steps 30 degrees at radius 84, cut to 75.6 on odd indices;
                        // e.g. seedIdx 7 lands at 210 degrees, 75.6 out.
                        float scale = seedIdx % 2 == 0 ? (float) 1 : 0.9F;
                        xoffset = 84.0F;
                        yoffset = 84.0F;
                        position.x = position.x + MathUtils.cos((float) Math.PI * (float) seedIdx / 6.0F) * scale * xoffset;
                        position.y = position.y + MathUtils.sin((float) Math.PI * (float) seedIdx / 6.0F) * scale * yoffset;
                    }
                }
                break;
            }

            case 1: {
                BoardWidget widget = target;
                int slot = ((ChessGame2) widget.game).firstLayer.slotOf(pawn.index);
                ChessGame2 game = (ChessGame2) widget.game;
                PackedSlotMap state = game.firstLayer;
                int seedIdx = state.elementMask & pawn.index;
                boolean faceHuman = game.spec.mode.getSettings().getBoolean("pawn.face.human", true);
                int color = ChessGame2.colorIndex(pawn.slot);

                // By default color 0 is upright and color 1 is turned 180; with pawn.face.human on
                // and this color's seat human, the pair flips.
                if (faceHuman && game.spec.getSeat(color).isHuman()) {
                    position.rotation = color == 1 ? (float) 0 : (float) 180;
                } else {
                    position.rotation = color == 0 ? (float) 0 : (float) 180;
                }

                position.parent = widget.boardGroup;
                int[] pawnRows = ChessGame2.pawnRowCodes;
                // pawnRowCodes slots hide the piece at a tenth scale near (256, -32) for color 0,
                // or (256, 608) otherwise; the two backRowCodes slots give half-scale rows 32
                // apart at y -32 and y 544.
                if (slot != pawnRows[0] && slot != pawnRows[1]) {
                    if (slot == ChessGame2.backRowCodes[0]) {
                        position.x = 32.0F * (float) seedIdx;
                        position.y = (float) -32;
                        position.scaleX = 0.5F;
                        position.scaleY = 0.5F;
                        position.visible = true;
                    } else if (slot == ChessGame2.backRowCodes[1]) {
                        position.x = 32.0F * (float) seedIdx;
                        position.y = (float) 544;
                        position.scaleX = 0.5F;
                        position.scaleY = 0.5F;
                        position.visible = true;
                    } else {
                        // Column slot & 7 and rankOf(slot) each step 64 from 32, e.g. column 3,
                        // rank 2 gives (224, 160).
                        position.x = 32.0F + (float) (slot & 7) * 64.0F;
                        position.y = 32.0F + (float) ChessGame2.rankOf(slot) * 64.0F;
                        position.scaleX = 1.0F;
                        position.scaleY = 1.0F;
                        position.visible = true;
                    }
                } else {
                    position.x = 256.0F;
                    position.y = color != 0 ? 608.0F : (float) -32;
                    position.scaleX = 0.1F;
                    position.scaleY = 0.1F;
                    position.visible = false;
                }
                break;
            }

            case 2: {
                KlotskiScreen screen2 = (KlotskiScreen) target;
                int slot = KlotskiScreen.INITIAL_VALUE;
                slot = ((PuzzleBoard) screen2.world).firstLayer.slotOf(pawn.index);
                Group parent;
                // Each group holds 20 slots: below 20 (negatives included) goes to leftHint, 20 to
                // 39 to rightHint, and 40 to 59 to victoryIndicator.
                if (slot < 20) {
                    parent = screen2.leftHint;
                } else if (slot < 40) {
                    parent = screen2.rightHint;
                } else {
                    if (slot >= 60) {
                        throw new GdxRuntimeException("Invalid slot");
                    }

                    parent = screen2.victoryIndicator;
                }

                position.parent = parent;
                // A 4-column by 5-row grid with 88 spacing; e.g. slot 27 is column 3, row 1, at
                // (278, 189).
                position.x = 14.0F + (float) (slot & 3) * 88.0F;
                position.y = 101.0F + (float) ((slot >> 2) % 5) * 88.0F;
                break;
            }

            case 3: {
                // Runs before both branches, since neither sets scale or rotation.
                position.reset();
                MahjongGameBoard board = (MahjongGameBoard) target;
                int s = ((MahjongBoard) board.world).firstLayer.slotOf(pawn.index);
                if (MahjongBoard.isOffBoard(s)) {
                    // The pawn's payload must be a PawnActor, or this cast throws.
                    position.captureFrom((PawnActor) pawn.payload);
                    position.parent = board.boardGroup;
                    position.visible = false;
                    position.z = 1f;
                } else {
                    int x = ((MahjongBoard) board.world).tileX(pawn);
                    int y = ((MahjongBoard) board.world).tileY(pawn);
                    int z = ((MahjongBoard) board.world).tileLayer(pawn);

                    // Tile coordinates count half tiles, and each layer shifts by tileSpacing and
                    // adds 0.1 to z; e.g. tileX 4, tileY 2, layer 1, tileHeight 40, tileWidth 30
                    // and spacing 4 give (84, 34).
                    int off = z * ((TileSpriteFactory) board.model).tileSpacing();
                    position.x = off + x * 0.5f * ((TileSpriteFactory) board.model).tileHeight();
                    position.y = off + y * 0.5f * ((TileSpriteFactory) board.model).tileWidth();

                    position.z = z * 0.1f;
                    position.parent = board.boardGroup;
                    position.visible = true;
                }

                break;
            }
        }
    }

    @Override
    public final void bind(Cell2 item, PawnPosition position) {
        layoutPawn((ChainNode) item, position);
    }

    @Override
    public final Rectangle getBounds(Group container, Rectangle rectangle) {
        switch (mode) {
            case 0: {
                AwaleGameScreen screen = (AwaleGameScreen) target;
                float width2 = screen.getWidth();
                float height2 = screen.getHeight();
                float x2 =
                        width2 > height2 ? screen.board.width : screen.board.height;
                float y2 =
                        width2 > height2 ? screen.board.height : screen.board.width;
                return rectangle.set((float) 0, (float) 0, x2, y2);
            }

            case 1: {
                return rectangle.set((float) 0, (float) 0, 544.0F, 608.0F);
            }

            case 2: {
                KlotskiScreen screen2 = (KlotskiScreen) target;
                float width = screen2.getWidth();
                float height = screen2.getHeight();
                float scale = screen2.scale;
                Rectangle bounds;
                // Starts at (32, 32) with 64 taken off each extent, leaving a 32 margin per edge;
                // orientation swaps width and height as in clampPoint.
                if (width <= height) {
                    float x = (float) 32;
                    float y = (float) 32;
                    float w = screen2.redBlock.width - (float) 64;
                    float h = (scale + (float) 1) * screen2.redBlock.height - (float) 64;
                    bounds = rectangle.set(x, y, w, h);
                } else {
                    float x = (float) 32;
                    float y = (float) 32;
                    float w = (scale + (float) 1) * screen2.redBlock.height - (float) 64;
                    float h = screen2.redBlock.width - (float) 64;
                    bounds = rectangle.set(x, y, w, h);
                }

                return bounds;
            }

            default:
                return clampRect(container, rectangle);
        }
    }
}
