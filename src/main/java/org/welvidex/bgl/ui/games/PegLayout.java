/*
 * Places each pawn of a race game on a board made of 64-pixel cells and reports that board's size
 * to the view pane. The variant set by the constructor decides which screen type owner is cast to
 * and which slot numbering layoutPawn uses: a 56-slot track plus a slot past each entry run for
 * variant 0, and a 52-slot track otherwise. bind is the entry point: it takes the pawn's slot from
 * the world's first layer, turns it into grid coordinates and then pixels, fans out stacked pawns
 * and attaches them to the screen's board root.
 */
package org.welvidex.bgl.ui.games;

import app.game.Cell2;
import app.game.ChainNode;
import app.game.PackedSlotMap;
import app.games.LudoGame2;
import app.games.PawnGame;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import org.welvidex.bgl.ui.widgets.PawnPosition;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;
import org.welvidex.bgl.ui.widgets.WidgetConfig;

// Variant 0 lays out a TrackBoardScreen, any other variant a LudoBoardView.
public final class PegLayout implements ViewPaneLimits {
	/**
	 * 0 when built from a TrackBoardScreen and 1 from a LudoBoardView; every switch treats any
	 * non-zero value like 1.
	 */
	public final int variant;
	/**
	 * Grid offsets of the four spots in a base, indexed by slot minus the player's base index: a
	 * diamond inside a 3 by 3 block.
	 */
	public final int[][] offsets;
	public final AbstractGameBoard owner;
	/**
	 * Lower-left grid corner of each player's base, indexed by pawn.value >> 3.
	 */
	public final int[][] cellPositions;

	/**
	 * Both variants delegate to clampRect, so bounds always start at 0,0 with the screen's
	 * configured size.
	 */
	@Override
	public final Rectangle getBounds(Group container, Rectangle extent) {

		switch (variant) {
			case 0:
				return clampRect(container, extent);
			default:
				return clampRect(container, extent);
		}
	}

	@Override
	public final void bind(final Cell2 cell, PawnPosition position) {

		// Both cases run the same layoutPawn, which branches on variant itself; the cell must be a
		// ChainNode or the cast throws.
		switch (variant) {
			case 0:
				layoutPawn((ChainNode) cell, position);
				return;
			default:
				layoutPawn((ChainNode) cell, position);
				return;
		}
	}

	@Override
	public final Vector2 clampPoint(Group container, Vector2 vec) {

		// Writes the configured board width and height into the caller's vector and returns that
		// same vector.
		switch (variant) {
			case 0: {
				WidgetConfig map = ((TrackBoardScreen) owner).spriteSet;
				return vec.set(map.width, map.height);
			}
			default: {
				WidgetConfig map = ((LudoBoardView) owner).frame;
				return vec.set(map.width, map.height);
			}
		}
	}

	@Override
	public final Rectangle clampRect(Group container, Rectangle extent) {

		switch (variant) {
			case 0: {
				WidgetConfig map = ((TrackBoardScreen) owner).spriteSet;
				return extent.set(0.0F, 0.0F, map.width, map.height);
			}
			default: {
				WidgetConfig map = ((LudoBoardView) owner).frame;
				return extent.set(0.0F, 0.0F, map.width, map.height);
			}
		}
	}

	public final void layoutPawn(final ChainNode pawn, PawnPosition position) {

		switch (variant) {
			case 0: {
				TrackBoardScreen screen = (TrackBoardScreen) owner;
				int slot = ((PawnGame) screen.world).firstLayer.slotOf(pawn.index);
				PackedSlotMap slots = ((PawnGame) screen.world).firstLayer;
				int element = pawn.index & slots.elementMask;
				// Player index is the pawn's value with its low three bits dropped; for example,
				// value 17 gives player 2.
				int pi = pawn.value >> 3;
				// Number of pawns sharing this slot, which decides below whether they are fanned
				// out.
				int count = slots.slotSize(slot);
				PawnGame game = (PawnGame) screen.world;

				int bi = game.baseIndex[pi];

				if (slot <= (bi + 3) && bi <= slot) {
					// one of the four spots inside the player's base
					int[] cell = cellPositions[pi];
					float baseX = cell[0] + 1.5F;
					// Slot bi + 2 picks offset {1, 2}: for player 0 at corner 0,0 that is grid
					// 2.5, 3.5, which becomes pixel 192, 256.
					int[] offset = offsets[slot - bi];
					position.x = baseX + offset[0];
					position.y = cell[1] + 1.5F + offset[1];
				} else {
					int[] entrySlots = game.secondaryTargets;
					int e0 = entrySlots[0];
					// Each entry run covers six slots from its secondaryTargets value. The runs
					// are tested before the track, so a slot number inside a run never reaches the
					// track branches; run 0 climbs column 7 from y 1 to 6.
					if (slot <= (e0 + 5) && e0 <= slot) {
						position.x = 7.0F;
						position.y = (float) slot - e0 + 1.0F;
					} else {
						int e2 = entrySlots[2];
						if (slot <= (e2 + 5) && e2 <= slot) {
							// With two players, runs 1 and 2 swap orientation: run 2 goes along
							// row 7 from the left and run 1 comes down column 7 from the top.
							if (game.spec.players.size == 2) {
								position.x = (float) slot - e2 + 1.0F;
								position.y = 7.0F;
							} else {
								position.x = 7.0F;
								position.y = 13.0F - ((float) slot - e2);
							}
						} else {
							int e1 = entrySlots[1];
							if (slot <= (e1 + 5) && e1 <= slot) {
								if (game.spec.players.size == 2) {
									position.x = 7.0F;
									position.y = 13.0F - ((float) slot - e1);
								} else {
									position.x = (float) slot - e1 + 1.0F;
									position.y = 7.0F;
								}
							} else {
								int e3 = entrySlots[3];
								if (slot <= (e3 + 5) && e3 <= slot) {
									position.x = 13.0F - ((float) slot - e3);
									position.y = 7.0F;
								} else if (slot == e0 + 6) {
									position.x = element;
									position.y = -1.0F;
								} else if (slot == e1 + 6) {
									position.x = -1.0F;
									position.y = 14.0F - element;
								} else if (slot == e2 + 6) {
									position.x = 14.0F - element;
									position.y = 15.0F;
								} else if (slot == e3 + 6) {
									position.x = -1.0F;
									position.y = element;
								} else if (slot <= 6) {
									position.x = 6.0F;
									position.y = slot;
								} else if (slot <= 12) {
									position.x = 12.0F - slot;
									position.y = 6.0F;
								} else if (slot == 13) {
									position.x = 0.0F;
									position.y = 7.0F;
								} else if (slot <= 20) {
									position.x = slot - 14.0F;
									position.y = 8.0F;
								} else if (slot <= 26) {
									position.x = 6.0F;
									position.y = slot - 12.0F;
								} else if (slot == 27) {
									position.x = 7.0F;
									position.y = 14.0F;
								} else if (slot <= 34) {
									position.x = 8.0F;
									position.y = 14.0F - (slot - 28.0F);
								} else if (slot <= 40) {
									position.x = slot - 34.0F + 8.0F;
									position.y = 8.0F;
								} else if (slot == 41) {
									position.x = 14.0F;
									position.y = 7.0F;
								} else if (slot <= 48) {
									position.x = 14.0F - (slot - 42.0F);
									position.y = 6.0F;
								} else if (slot <= 54) {
									position.x = 8.0F;
									position.y = 6.0F - (slot - 48.0F);
								} else if (slot == 55) {
									position.x = 7.0F;
									position.y = 0.0F;
								}
							}
						}
					}
				}

				// Converts grid units to pixels at 64 per cell, adding half a cell so the pawn
				// sits on the cell centre.
				float x = position.x = (position.x + 0.5F) * 64.0F;
				position.y = (position.y + 0.5F) * 64.0F;

				// several pawns on one slot are spread around its centre
				if (count > 1 && slot != game.secondaryTargets[pi] + 6) {
					float ang = (element * 2 & 2 | element / 2) * 90.0F + 45.0F;
					position.x = MathUtils.cosDeg(ang) * 20.0F + x;
					float y = position.y;
					position.y = MathUtils.sinDeg(ang) * 20.0F + y;
					position.scaleX = 0.7F;
				} else {
					position.scaleX = 0.8F;
				}

				position.parent = screen.boardRoot;
				position.visible = true;
				// scaleY copies scaleX so the pawn always scales uniformly.
				position.scaleY = position.scaleX;

				return;
			}
			default: {
				// Uses the same base and entry-run mapping as variant 0; only the track numbering,
				// the pixel origin and the fan differ.
				LudoBoardView screen = (LudoBoardView) owner;
				int slot = ((LudoGame2) screen.world).firstLayer.slotOf(pawn.index);
				PackedSlotMap slots = ((LudoGame2) screen.world).firstLayer;
				int element = pawn.index & slots.elementMask;
				int pi = pawn.value >> 3;
				int count = slots.slotSize(slot);
				LudoGame2 game = (LudoGame2) screen.world;

				int bi = game.baseIndex[pi];

				if (slot <= (bi + 3) && bi <= slot) {
					// one of the four spots inside the player's base
					int[] cell = cellPositions[pi];
					float baseX = cell[0] + 1.5F;
					int[] offset = offsets[slot - bi];
					position.x = baseX + offset[0];
					position.y = cell[1] + 1.5F + offset[1];
				} else {
					int[] entrySlots = game.secondaryTargets;
					int e0 = entrySlots[0];
					if (slot <= (e0 + 5) && e0 <= slot) {
						position.x = 7.0F;
						position.y = (float) slot - e0 + 1.0F;
					} else {
						int e2 = entrySlots[2];
						if (slot <= (e2 + 5) && e2 <= slot) {
							if (game.spec.players.size == 2) {
								position.x = (float) slot - e2 + 1.0F;
								position.y = 7.0F;
							} else {
								position.x = 7.0F;
								position.y = 13.0F - ((float) slot - e2);
							}
						} else {
							int e1 = entrySlots[1];
							if (slot <= (e1 + 5) && e1 <= slot) {
								if (game.spec.players.size == 2) {
									position.x = 7.0F;
									position.y = 13.0F - ((float) slot - e1);
								} else {
									position.x = (float) slot - e1 + 1.0F;
									position.y = 7.0F;
								}
							} else {
								int e3 = entrySlots[3];
								if (slot <= (e3 + 5) && e3 <= slot) {
									position.x = 13.0F - ((float) slot - e3);
									position.y = 7.0F;
								} else if (slot <= 5) {
									position.x = 6.0F;
									position.y = slot;
								} else if (slot <= 11) {
									position.x = 11.0F - slot;
									position.y = 6.0F;
								} else if (slot == 12) {
									position.x = 0.0F;
									position.y = 7.0F;
								} else if (slot <= 18) {
									position.x = slot - 13.0F;
									position.y = 8.0F;
								} else if (slot <= 24) {
									position.x = 6.0F;
									position.y = slot - 10.0F;
								} else if (slot == 25) {
									position.x = 7.0F;
									position.y = 14.0F;
								} else if (slot <= 31) {
									position.x = 8.0F;
									position.y = 14.0F - (slot - 26.0F);
								} else if (slot <= 37) {
									position.x = slot - 32.0F + 9.0F;
									position.y = 8.0F;
								} else if (slot == 38) {
									position.x = 14.0F;
									position.y = 7.0F;
								} else if (slot <= 44) {
									position.x = 14.0F - (slot - 39.0F);
									position.y = 6.0F;
								} else if (slot <= 50) {
									position.x = 8.0F;
									position.y = 5.0F - (slot - 45.0F);
								} else if (slot == 51) {
									position.x = 7.0F;
									position.y = 0.0F;
								}
							}
						}
					}
				}

				// Subtracting 1.5 cells moves the origin, so grid 1.5, 1.5 lands on pixel 0, 0.
				float x = position.x = (position.x - 1.5F) * 64.0F;
				position.y = (position.y - 1.5F) * 64.0F;

				// several pawns on one slot are spread around its centre
				if (count > 1) {
					float ang = (element * 2 & 2 | element / 2) * 90.0F + 45.0F;
					position.x = MathUtils.cosDeg(ang) * 18.0F + x;
					float y = position.y;
					position.y = MathUtils.sinDeg(ang) * 18.0F + y;
					position.scaleX = 0.4F;
				} else {
					position.scaleX = 0.8F;
				}

				position.parent = screen.boardRoot;
				position.visible = true;
				position.scaleY = position.scaleX;

				return;
			}
		}
	}

	public PegLayout(TrackBoardScreen screen) {
		super();
		variant = 0;
		owner = screen;
		offsets = new int[][]{{0, 1}, {1, 0}, {1, 2}, {2, 1}};
		cellPositions = new int[][]{{0, 0}, {0, 9}, {9, 9}, {9, 0}};
		// With two players the second base moves from 0,9 to 9,9, the corner diagonal to the first
		// player's base at 0,0.
		if (((PawnGame) screen.world).spec.players.size == 2) {
			cellPositions[1][0] = 9;
		}
	}

	public PegLayout(LudoBoardView screen) {
		super();
		variant = 1;
		owner = screen;
		offsets = new int[][]{{0, 1}, {1, 0}, {1, 2}, {2, 1}};
		cellPositions = new int[][]{{0, 0}, {0, 9}, {9, 9}, {9, 0}};
		// Applies the same two-player base move as the TrackBoardScreen constructor.
		if (((LudoGame2) screen.world).spec.players.size == 2) {
			cellPositions[1][0] = 9;
		}
	}
}
