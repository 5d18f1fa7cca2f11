/*
 * Supplies view-pane limits and per-tile placement for a board laid out as columns of stacked
 * tiles in the PuzzleGame slot map. Every bounds query goes through setRowBounds, which sizes a
 * rectangle from the seat count and a row count: getBounds passes a fixed 90, clampRect the
 * largest slot size among slot 9 and slots 10 onward, and clampPoint zero. bind turns a cell's
 * slot and stack level into x, y and rotation on the owner's batch group, and hides slot 9. The
 * bounds field only serves as scratch space for clampPoint.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;

import app.game.Cell2;
import app.game.ChainNode;
import app.game.CellUtil;
import app.games.PuzzleGame;
import app.math.CapacityMath;
import layout.Alignment;
import org.welvidex.bgl.ui.widgets.PawnPosition;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;

public final class BoardBoundsProvider2 implements ViewPaneLimits
{
	public final DominoGameScreen owner;
	public final Rectangle bounds;

	public BoardBoundsProvider2(DominoGameScreen owner)
	{
		this.owner = owner;
		this.bounds = new Rectangle();
	}

	@Override
	public Rectangle getBounds(Group parent, Rectangle out)
	{
		setRowBounds(90, out);
		return out;
	}

	@Override
	public Rectangle clampRect(Group parent, Rectangle rectangle)
	{
		DominoGameScreen owner = this.owner;
		int points = 0;
		int len = ((PuzzleGame) owner.world).spec.seats.size;
		// Scans slot 9 (when i is -1) plus slots 10 through seats + 10 and keeps the largest slot
		// size; with 3 seats that is slots 9, 10, 11, 12 and 13.
		for (int i = -1; i < len + 1; i++)
		{
			int seg = i == -1 ? 9 : i + 10;
			points = Math.max(points, ((PuzzleGame) owner.world).slotMap.slotSize(seg));
		}
		setRowBounds(points, rectangle);
		return rectangle;
	}

	@Override
	public Vector2 clampPoint(Group parent, Vector2 out)
	{
		Rectangle bounds = this.bounds;
		setRowBounds(0, bounds);
		return out.set(bounds.width, bounds.height);
	}

	public void setRowBounds(int row, Rectangle bounds)
	{
		DominoGameScreen owner = this.owner;
		float width = CapacityMath.dampOffset(((PuzzleGame) owner.world).spec.seats.size, 69f, 2f, 1.1f, 69f);
		float height = Alignment.align(138f, row + 2, 199.5f, 64f);
		// The rectangle starts at y = -48, below the board origin; its width depends only on the
		// seat count and its height only on the row.
		bounds.set(0, -48, width, height);
	}

	@Override
	public void bind(Cell2 cell, PawnPosition out)
	{
		ChainNode tile = (ChainNode) cell;
		var owner = this.owner;
		int segment = ((PuzzleGame) owner.world).slotMap.slotOf(tile.index);
		int level = ((PuzzleGame) owner.world).slotMap.elementMask & tile.index;

		var batchGroup = owner.batchGroup;
		// Slot 9 is parked past the last column and hidden: with 4 seats x = 4 * 0.5 * 151.8 =
		// 303.6. Segments that are neither 9 nor a tile value leave out untouched, without a
		// reset.
		if (segment == 9)
		{
			out.reset();
			out.x = ((PuzzleGame) owner.world).spec.seats.size * 0.5f * 69f * 2f * 1.1f;
			out.y = 266f;
			out.rotation = 90;
			out.parent = batchGroup;
			out.flipped = true;
			out.visible = false;
		}
		else if(PuzzleGame.isTileValue(segment))
		{
			out.reset();
			// Columns are 69 * 2 * 1.1 = 151.8 apart, counted from slot 10, so slot 12 gives x =
			// 303.6.
			out.x = (segment - 10) * 69f * 2f * 1.1f;
			out.y = 66.5f;
			var chain = ((PuzzleGame) owner.world).slotMap.slots[segment];
			int bottomLevel = ((PuzzleGame) owner.world).slotMap.slotSize(segment);
			// For a tile at level L in a slot of size S, the loop visits S - L nodes from
			// slots[segment] along prev, adding 69 for wide nodes and 138 otherwise; S = 3, L = 1
			// with no wide nodes lifts y by 276.
			int levelDiff = bottomLevel - level;
			while (chain != null && levelDiff > 0)
			{
				if (CellUtil.isWide(chain.slot))
					out.y += 69f;
				else
					out.y += 138f;

				chain = chain.prev;
				levelDiff--;
			}

			int slot = tile.slot;
			// Wide tiles rise a further 34.5, which is half their 69 height.
			if (CellUtil.isWide(slot))
				out.y += 34.5f;

			// Wide tiles lie at 90 degrees; other tiles get 180 when count is 0 and 0 when count
			// is 1.
			out.rotation = (CellUtil.isWide(slot) ? 90 : (1 - tile.count) * 180);
			out.parent = batchGroup;
			out.flipped = true;
			out.visible = true;
		}
	}
}
