/*
 * Runs a dominoes game: builds a double-six or double-nine set, deals hands, chains the laid
 * dominoes, offers the active seat its moves and scores the hands left over. Layer slot 0 is the
 * boneyard, slot 1 the table and slot 2+seat each hand. The slots array holds the start seat in
 * entry 0, the packed fragment of table domino i in entry i+1, and the two open ends, or -1, in
 * FIRST_SLOT and LAST_SLOT. updatePositions turns fragments into grid positions, which
 * collectMoves marks in the occupied bitmap before it tries each open end; refresh and canFinish
 * build on collectMoves.
 */
package app.games;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;

import app.game.CellUtil;
import app.game.FieldSlot;
import app.games.GameAction;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.PackedSlotMap;
import app.game.PawnBuffer;
import app.game.PawnGroup;
import app.game.Pile;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import app.game.ChainNode;
import app.game.TablePawn;
import util.Random2;

import java.util.Arrays;

public final class DominoGame extends PawnGroup {
	public final PawnBuffer sprites;
	public final ObservedIntArray slots;

	/**
	 * Chain fragments fill entries 1 to 55, one per domino of the largest set, so the open ends
	 * sit at 56 and 57.
	 */
	public static final int FIRST_SLOT = 55 + 1;
	public static final int LAST_SLOT = FIRST_SLOT + 1;
	public static final int SLOT_COUNT = FIRST_SLOT + 2;
	/**
	 * Each row is {forward, sideways, quarter turns} for one attachment variant, turned by the
	 * open end's direction; rows 0 to 2 serve non-doubles and row 3 serves doubles.
	 */
	public final int[][] SPINNER_OFFSETS = {
			{-3, 1, 1},
			{ 0, 4, 0},
			{ 3, 1,-1},
			{ 0, 3, 1},
	};
	/**
	 * Footprint cells around a position: set 0 (rotation 0 or 180) spans x -1..0 and y -2..1,
	 * while set 1 (90 or 270) spans x -2..1 and y -1..0.
	 */
	public final int[][][] neighborOffsets = {
			{
					{-1, -2}, {-1, -1}, {-1, 0}, {-1, 1},
					{0, -2}, {0, -1}, {0, 0}, {0, 1}
			}, {
					{-2, 0}, {-1, 0}, {0, 0}, {1, 0},
					{-2, -1}, {-1, -1}, {0, -1}, {1, -1}
			}
	};
	public final int[][] DIRECTIONS = {
			{+1, 0},
			{ 0,+1},
			{-1, 0},
			{ 0,-1},
	};
	/**
	 * One bit per cell, with four longs per row, covering -128 to 127 on both axes; each
	 * collectMoves call rebuilds it.
	 */
	public final long[] occupied = new long[256 * 4];

	public final SlotGroup pathfinder;
	public final PlayTableMoveSet helper;
	public final int variant;

	public final int drawMove, passMove, endMove;

	public DominoGame(GameSetup setup) {
		super(setup, 7, 55, new ObservedIntArray(SLOT_COUNT), new PawnBuffer(), new SlotGroup(setup.seats.size, Random2.create()));
		sprites = getModule(PawnBuffer.class);
		slots = getModule(ObservedIntArray.class);
		pathfinder = getModule(SlotGroup.class);
		variant = setup.options.getInteger(1, "variant");

		// Create the domino set
		int maxPip = variant==5 ? 9 : 6;
		PackedSlotMap cells = firstLayer;
		// Starting pip2 at pip1 yields each pair once: 28 dominoes for a top pip of 6, and 55 for
		// 9.
		for(int pip1=0; pip1<=maxPip; pip1++) {
			for(int pip2=pip1; pip2<=maxPip; pip2++) {
				cells.add(new TablePawn(CellUtil.dominoId(pip1, pip2)), 0);
			}
		}
		for(TablePawn pawn = (TablePawn) cells.slots[0]; pawn != null; pawn = (TablePawn) pawn.prev)
			sprites.pawns.add(pawn);

		// Initialize movements
		helper = new PlayTableMoveSet(this);
		GameAction drawAction = new SwitchFlagAction(this, this, 0);
		FieldSlot passAction = new MenuAction(this, 0);
		FieldSlot endAction = new MenuAction(this, 1);
		drawMove = drawAction.newEmpty();
		passMove = passAction.newEmpty();
		endMove = endAction.newEmpty();

		slots.setIfChanged(0, MathUtils.random(setup.seats.size-1));

		// Set up the board (at the very end)
		setupBoard();
	}

	/**
	 * Gathers and shuffles every domino, lays the double-six for variant 3 with three seats, deals
	 * the hands, fills the open ends and picks the first active seat.
	 */
	public final void setupBoard() {
		int numPlayers = setup.seats.size;

		// Put all dominoes back into the boneyard
		PackedSlotMap cells = firstLayer;
		int itemCount = cells.items.size;
		for(int i = 0; i<itemCount; i++)
			cells.move(cells.getItem(i), 0);
		cells.resetSlot(0);
		cells.shuffleSlot(0);

		// Give some starting dominoes
		if(variant == 3 && numPlayers==3) {
			TablePawn pawn = (TablePawn) cells.findItem(CellUtil.dominoId(6, 6));
			cells.move(pawn, 1);
			slots.setIfChanged(1, (pawn.slot<<16) | 0xff);

			sprites.place(pawn, 0, 0, 90);
		}

		// Hand size per variant, indexed by seat count minus two, with -1 marking an unsupported
		// count; for example, variant 0 deals 7, 6 or 5 dominoes for two, three or four seats.
		int[] removedDominos = new int[][]{
				{ 7, 6, 5 },
				{ 7, 7, 6 },
				{ 7, 7, 6 },
				{-1, 9, 7 },
				{ 7, 7, 6 },
				{-1,-1,13, 11, 9, 7, 6, 5 },
				{-1, 8, 6, 5 },
				{ 7, 7, 6 },
				{ 6, 6, 5 },
		}[variant];
		// Variant 3 therefore allows only three or four seats: five seats overrun its row and two
		// seats read -1.
		if(numPlayers>(removedDominos.length+1) || removedDominos[numPlayers-2]==-1)
			throw new GdxRuntimeException("Unsupported number of players ("+numPlayers+") for variant #"+variant+" for the Domino");

		// Deal pawns
		for(int playerID=0; playerID<numPlayers; playerID++) {
			// The window shrinks by one per pick while each pick leaves it, so a hand is exactly
			// the first hand-size boneyard dominoes, moved in order of falling key.
			for(int remaining=removedDominos[numPlayers-2]; remaining>0; remaining--) {
				// Among the first remaining dominoes of the boneyard, find the one with the highest value
				ChainNode maxPawn = null;
				int highestSum = -1;
				int scanned = 0;
				for(ChainNode pawn = cells.slots[0]; pawn != null && scanned<remaining; pawn = pawn.prev, scanned++) {
					int removedDomino = pawn.slot;

					// The key ranks the low-nibble pip first: 3 (low nibble) and 5 give 53, which
					// beats 2 and 6 at 38; a tie keeps the earlier domino.
					int sum = CellUtil.otherPip(removedDomino)+(removedDomino & 0xf)*0x10;
					if(sum>highestSum) {
						highestSum = sum;
						maxPawn = pawn;
					}
				}
				cells.move(maxPawn, 2+playerID);
			}
		}

		// Initialize slots: no open end, or both ends of the double-six laid before the deal
		for(int i=FIRST_SLOT; i<=LAST_SLOT; i++)
			slots.setIfChanged(i, cells.isSlotEmpty(1) ? -1 : (cells.slots[1].slot<<8) | (i-FIRST_SLOT));

		// Player with max domino starts
		if(variant==3 && numPlayers==4) {
			TablePawn dominoPawn = (TablePawn) cells.findItem(CellUtil.dominoId(6, 6));
			// Shift binds looser than subtraction, so this is 1<<(hand slot - 2), the seat holding
			// the double-six, which is then played.
			activeMask = 1<<cells.slotOf(dominoPawn.index)-2;
			applyMove(helper.addMove(dominoPawn, 0, 0, 90, (dominoPawn.slot<<16) | 0xff));
		} else activeMask = 1<<slots.values[0];

		setDirty(true);
	}

	@Override public final int mapIndex(int index) {
		return helper.ownsMove(index) ? slotView.computeFor(helper.movedPiece(index), 1, false) : index;
	}

	/**
	 * Rewrites the variant byte of each non-double fragment and re-places the chain as it goes;
	 * doubles keep their byte and restart the pair count. When checked, consecutive non-doubles
	 * get 1,1,0,1,1,1,2,1,1,1,0 and so on, because the first domino of each pair takes edges,
	 * which steps between 0 and 2; with ignoreConflicts, all of them get 1.
	 */
	public static void assignSlots(DominoGame game, boolean ignoreConflicts) {
		int counter = 0, edges = 1, edgeDrust = -1;
		for(int i = 0; i<game.firstLayer.slotSize(1); ++i) {
			int frag = game.slots.values[i + 1];
			int type = (frag >> 16) & 0xff, occupied = (frag >> 8) & 0xff;
			if(!CellUtil.isDouble(type)) {
				game.slots.setIfChanged(i+1, (type << 16) | (occupied << 8) | ((counter==0) ? edges : 1));
				if(!ignoreConflicts && ++counter==2) {
					if((edges=edges+edgeDrust)==0)
						edgeDrust = +1;
					if(edges==2) {
						counter = 0;
						edgeDrust = -1;
					} else counter = 0;
				}
			} else counter = 0;
			game.updatePositions(i);
		}
	}

	/**
	 * Reads the bitmap from the latest collectMoves call. An odd rotation/90, including -90,
	 * selects the wide footprint.
	 */
	public final boolean isFreeAt(int cellX, int cellY, int rotation) {
		int variant = (rotation/90)&1;
		for(int i = 0; i<8; ++i) {
			int[] off = neighborOffsets[variant][i];
			if(isOccupied(cellX+off[0], cellY+off[1]))
				return false;
		}
		return true;
	}

	/**
	 * Game move generator
	 * @param playerID Seat whose hand is checked
	 * @param output Output buffer that will be filled with move IDs, may be null
	 * @return True if the dominoes on the table overlap, or if an open end or a matching domino has no free place
	 */
	public final boolean collectMoves(int playerID, IntArray output) {
		// A footprint cell that is already marked means two dominoes overlap, so true returns
		// before any move is generated.
		Arrays.fill(occupied, 0);
		for(TablePawn pawn = (TablePawn) firstLayer.slots[1]; pawn != null; pawn = (TablePawn) pawn.prev) {

			// Init neighbor map with domino itself
			int cellX = 128+(int)pawn.x, cellY = 128+(int)pawn.y, rotation = (int) pawn.rotation;
			int variant = (rotation/90)&1;
			for(int i = 0; i<8; ++i) {
				int[] off = neighborOffsets[variant][i];
				int neighborX = cellX+off[0], neighborY = cellY+off[1];
				long setMask = 1L << (neighborX & 63);

				int arrayIndex = neighborY*4+neighborX/64;
				if((occupied[arrayIndex] & setMask)!=0)
					return true;
				else occupied[arrayIndex] |= setMask;
			}
		}

		// Generate moves
		boolean possible = false;
		for(int slot=FIRST_SLOT; slot<=LAST_SLOT; ++slot) {
			int slotData = slots.values[slot];
			int cellIndex = slotData>>8, side = slotData&1;
			if(slotData==-1) continue;

			// Find domino in the grid
			TablePawn angle = (TablePawn) firstLayer.findItem(cellIndex);
			int param = CellUtil.pipAt(cellIndex, side);

			boolean isDies = CellUtil.isDouble(cellIndex);
			if(isDies) {
				// A double can be extended on both of its long sides
				boolean placed = false;
				for(int offsetAngle=0; offsetAngle<2; ++offsetAngle) {
					// Adding 0 or 2 quarter turns gives both directions along the double; for
					// example, rotation 90 puts the bases at y+3 and y-3.
					int proposedAngle = ((offsetAngle*2)+((int)angle.rotation) /90)&3;

					int baseX = (int) angle.x+3*DIRECTIONS[proposedAngle][0], baseY = (int) angle.y+3*DIRECTIONS[proposedAngle][1];
					proposedAngle *= 90;

					if(isFreeAt(baseX, baseY, proposedAngle+90) && !isOccupied((int) angle.x+DIRECTIONS[proposedAngle/90][0]*6, (int) angle.y+DIRECTIONS[proposedAngle/90][1]*6)) {
						if(output!=null) {
							for(TablePawn pawn = (TablePawn) firstLayer.slots[2 + playerID]; pawn != null; pawn = (TablePawn) pawn.prev) {
								int pawnSlot = pawn.slot;
								int pawnOne = pawnSlot&0xf, pawnTwo = CellUtil.otherPip(pawnSlot);
								if(pawnOne==param || pawnTwo==param)
									output.add(helper.addMove(pawn, baseX, baseY, (proposedAngle+(pawnOne==param ? 90 : 270))%360, (pawnSlot<<16)|(angle.slot<<8)|offsetAngle));
							}
						}
						// Set when the place is free even if no hand domino matches, so a double
						// end is flagged only when both of its sides are blocked.
						placed = true;
					}
				}
				// Flag an open end that cannot be extended
				possible |= !placed;
			} else {
				// For each domino of the player's hand
				for(TablePawn pawn = (TablePawn) firstLayer.slots[2+playerID]; pawn != null; pawn = (TablePawn) pawn.prev) {
					int pawnSlot = pawn.slot;
					int pawnOne = pawnSlot&0xf, pawnTwo = CellUtil.otherPip(pawnSlot);

					if(pawnOne!=param && pawnTwo!=param) // Not compatible
						continue;

					boolean placed = false;
					for(int controlPoint=0; controlPoint<4; ++controlPoint) {
						if(controlPoint==3 && pawnOne!=pawnTwo)
							continue;
						else if(controlPoint<3 && pawnOne==pawnTwo)
							continue;

						// direction of movement
						int proposedAngle = ((side==0 ? 0 : 2) + ((int)angle.rotation) /90)&3;

						// Position of the Pawn
						int baseX = ((int)angle.x+SPINNER_OFFSETS[controlPoint][0]*DIRECTIONS[proposedAngle][0]-SPINNER_OFFSETS[controlPoint][1]*DIRECTIONS[proposedAngle][1]);
						// Both coordinates turn the row's (forward f, sideways s) offset by step
						// d: x = ax + f*dx - s*dy and y = ay + f*dy + s*dx; for example, a parent
						// at (0,0) with rotation 0, side 0 and control point 0 gives (-3,1).
						int baseY = ((int)angle.y+SPINNER_OFFSETS[controlPoint][0]*DIRECTIONS[proposedAngle][1]+SPINNER_OFFSETS[controlPoint][1]*DIRECTIONS[proposedAngle][0]);
						int baseAngle = ((proposedAngle+SPINNER_OFFSETS[controlPoint][2])*90);

						if(isFreeAt(baseX, baseY, baseAngle)) {
							// The move data packs domino id, parent id and control point in the
							// same fragment layout that updatePositions reads back.
							if(output!=null)
								output.add(helper.addMove(pawn, baseX, baseY, (baseAngle+(pawnTwo==param ? 0 : 180))%360, (pawnSlot<<16)|(angle.slot<<8)|controlPoint));
							placed = true;
						}
					}
					// Flag a matching domino that has no free place
					possible |= !placed;
				}
			}
		}
		return possible;
	}

	/**
	 * Returns -1 when no seat is active or the boneyard is empty; otherwise asks slotView about
	 * the boneyard head and the hand of the lowest active seat.
	 */
	public final int getNextPlayer() {
		return (activeMask!=0 && !firstLayer.isSlotEmpty(0)) ? slotView.computeFor(firstLayer.slots[0], 2 + Integer.numberOfTrailingZeros(activeMask), false) : -1;
	}

	@Override public final void refresh() {
		PlayTableMoveSet moveSet = helper;
		moveSet.entryPool.freeAll(moveSet.entries);
		moveSet.entries.clear();

		int playerID = Integer.numberOfTrailingZeros(activeMask);
		int slot = 2+playerID;
		PackedSlotMap cells = firstLayer;
		// Empty hand: the player can only pass
		if(cells.isSlotEmpty(slot)) {
			addChanged(passMove);
			return;
		} // Empty table: any domino of the hand can be played first
		if(cells.isSlotEmpty(1)) {
			for(TablePawn pawn = (TablePawn) cells.slots[slot]; pawn != null; pawn = (TablePawn) pawn.prev) {
				int slotData = pawn.slot;
				addChanged(moveSet.addMove(pawn, 0, 0, CellUtil.isDouble(slotData) ? 90 : 0, (slotData<<16)|0xff));
			}
			return;
		} updatePositions(0);

		IntArray moves = this.moves;
		// collectMoves appends placements straight into moves; a true result discards them and
		// leaves endMove as the only move.
		if(collectMoves(playerID, moves)) {
			clearChanged();
			moves.add(endMove);
			return;
		}
		// When there is no placement, variants 0 and 2 first call addPawn with the boneyard head
		// and this seat's hand.
		if(!hasChanges()) switch(variant) {
		case 0:
			if(!cells.isSlotEmpty(0))
				addPawn(cells.slots[0], slot);
			break;
		case 2:
			if(!cells.isSlotEmpty(0))
				addPawn(cells.slots[0], slot);
			break;
		} if(!hasChanges()) {
			// Pass only if no other player can play either
			for(int i = 0; moves.size==0 && i<setup.seats.size; i++)
				if(i!=playerID)
					collectMoves(i, moves);
			// Moves gathered for other seats are cleared, so this seat is not offered them.
			if(moves.size==0) {
				addChanged(passMove);
				return;
			} else moves.clear();
		} if(!hasChanges())
			addChanged(drawMove);
	}

	/**
	 * Variant 2 gives every seat -(sum/5), so 23 pips give -4. Other variants give a single lowest
	 * seat the other hands' pips minus its own: sums 3, 10 and 12 give 19, 0 and 0, and a tied
	 * lowest sum gives all zeros.
	 */
	public final int[] computeScores() {
		GameSetup setup = this.setup;
		int[] result = new int[setup.seats.size];
		int pawnCount = setup.seats.size;

		int minScore = Integer.MAX_VALUE;
		int winnersBits = 0;
		int pipsSum = 0;
		for(int playerID=0; playerID<pawnCount; playerID++) {
			// Sum relative pips
			int sum = 0;
			for(TablePawn pawn = (TablePawn) firstLayer.slots[2 + playerID]; pawn != null; pawn = (TablePawn) pawn.prev) {
				int slot = pawn.slot;
				sum += (slot&0xf)+ CellUtil.otherPip(slot);
			}
			result[playerID] = sum;
			pipsSum+=sum;

			// Find winner(s)
			if(sum==minScore)
				winnersBits |= 1<<playerID;
			else if(sum<minScore) {
				winnersBits = 1<<playerID;
				minScore = sum;
			}
		} switch(variant) {
		case 2:
			for(int playerID=0; playerID<pawnCount; playerID++)
				result[playerID] = -Math.max(result[playerID]/5, 0);
			break;
		default: // Other variants
			if(Integer.bitCount(winnersBits)==1) {
				int playerID = Integer.numberOfTrailingZeros(winnersBits);
				int score = pipsSum-result[playerID]*2;
				Arrays.fill(result, 0);
				result[playerID] = score;
			} else Arrays.fill(result, 0);
			break;
		}
		return result;
	}

	/**
	 * The copy runs the constructor, so it shuffles, deals and draws its own start seat.
	 */
	@Override public final ReadOnlyPawnView getView() {
		return new ReadOnlyPawnView(this, new DominoGame(setup));
	}

	@Override public final Pile createView() {
		return new MoveHandler(this);
	}

	public final boolean isOccupied(int cellX, int cellY) {
		cellX += 128;
		cellY += 128;
		if(cellX<0)
			throw new GdxRuntimeException("Invalid x : "+cellX);
		else if(cellY<0)
			throw new GdxRuntimeException("Invalid y : "+cellY);

		long setMask = (1L << (cellX & 63));
		int arrayIndex = cellY*4+cellX/64;
		return (occupied[arrayIndex] & setMask)!=0;
	}

	/**
	 * Re-places table dominoes from chain position startSlotIndex onward; each position derives
	 * from its parent's, so a change needs a call from its own position. Fragment bits 16-23 name
	 * the domino, bits 8-15 its parent and bits 0-7 the variant; position 0 goes to the origin.
	 */
	public final void updatePositions(int startSlotIndex) {
		PackedSlotMap cells = firstLayer;
		int cellCount = cells.slotSize(1);
		for(int i = startSlotIndex; i<cellCount; ++i) {
			int frag = slots.values[i+1];
			int cellIndex = (frag >> 8)&0xff;
			int side = frag&0xff;

			// Find element
			frag >>= 16;
			TablePawn itemPawn = (TablePawn) cells.findItem(frag&0xff);

			// Set position
			if(i==0)
				sprites.place(itemPawn, 0, 0, CellUtil.isDouble(itemPawn.slot) ? 90 : 0);
			else {
				TablePawn parentPawn = (TablePawn) cells.findItem(cellIndex);
				int finalPositionX = 0, finalPositionY = 0, finalAngle = 0;

				int parentSlot = parentPawn.slot;
				boolean isParentDies = CellUtil.isDouble(parentSlot);
				// Mirrors the double branch of collectMoves, with the variant byte choosing which
				// side of the parent is used.
				if(isParentDies) {

					// Get position
					int baseAngle = ((side*2)+((int)(parentPawn.rotation/90))&3);
					finalPositionX = (int) parentPawn.x+3*DIRECTIONS[baseAngle][0];
					finalPositionY = (int) parentPawn.y+3*DIRECTIONS[baseAngle][1];

					// Set angle
					finalAngle = baseAngle+(((itemPawn.slot&0xf)==(parentSlot&0xf)) ? 1 : 3);
				} else {
					int exposedValue = parentSlot&0xf;
					int slotData = itemPawn.slot;
					// After the flip, pawnSide is 0 when the item carries the parent's low-nibble
					// pip, and it chooses the direction in the same way as side does in
					// collectMoves.
					int pawnSide = (((slotData&0xf)==exposedValue || CellUtil.otherPip(slotData)==exposedValue) ? 1 : 0);
					pawnSide^=1;

					// Get position
					int exposedIndex = CellUtil.pipAt(parentSlot, pawnSide);
					finalAngle = pawnSide==0 ? 0 : 2;
					finalAngle += ((int)(parentPawn.rotation/90));
					finalAngle &= 3;

					// Set position
					finalPositionX = ((int)parentPawn.x+SPINNER_OFFSETS[side][0]*DIRECTIONS[finalAngle][0]-SPINNER_OFFSETS[side][1]*DIRECTIONS[finalAngle][1]);
					finalPositionY = ((int)parentPawn.y+SPINNER_OFFSETS[side][0]*DIRECTIONS[finalAngle][1]+SPINNER_OFFSETS[side][1]*DIRECTIONS[finalAngle][0]);

					// Set angle
					finalAngle += SPINNER_OFFSETS[side][2];
					finalAngle += (CellUtil.otherPip(itemPawn.slot)==exposedIndex ? 0 : 2);

				}
				// The sum can be negative, for example 0 plus row 2's -1, and &3 turns -1 into 3,
				// which is 270 degrees.
				sprites.place(itemPawn, finalPositionX, finalPositionY, (finalAngle&3)*90);
			}
		}
	}

	/**
	 * Recursively tries the placement variants of the chained dominoes
	 * @param ballSlot The first chain position whose variant may change
	 * @param lastBallSlot The last chain position to try
	 * @return True as soon as a variant is found for which collectMoves reports nothing, false otherwise
	 */
	public final boolean canFinish(int playerID, int ballSlot, int lastBallSlot) {
		int frag = slots.values[ballSlot+1];
		int type = (frag >> 16) & 0xff, direction = (frag >> 8) & 0xff, side = frag & 0xff;
		// Doubles have a single variant and are passed over, while non-double variants cycle
		// through 0, 1 and 2, with updatePositions re-placing the chain from here after each
		// change. Three failures leave the byte at its starting value; a success keeps the variant
		// that worked.
		if(CellUtil.isDouble(type)) {
			if(ballSlot==lastBallSlot)
				return !collectMoves(playerID, null);
			else return canFinish(playerID, ballSlot+1, lastBallSlot);
		} else for(int i = 0; i<3; ++i) {
			if(ballSlot==lastBallSlot) {
				if(!collectMoves(playerID, null))
					return true;
			} else if(canFinish(playerID, ballSlot+1, lastBallSlot))
				return true;
			side=(side+1)%3;
			slots.setIfChanged(ballSlot+1, (type<<16) | (direction<<8) | side);
			updatePositions(ballSlot);
		} return false;
	}
}
