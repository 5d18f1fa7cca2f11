/*
 * Draws the game grid in two passes of 48-pixel cells read from the game's cell data. The first
 * pass draws the cell backgrounds, bombs and marks. The second switches the batch to the board's
 * font shader and prints counts 1 to 8 in palette colours. It restores the previous shader and the
 * font cache colour afterwards, so other drawing is unaffected.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import app.games.MinesweeperGame2;
import com.badlogic.gdx.graphics.g2d.Batch;
import app.games2.TrainBoard;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public final class BoardRenderer extends Actor {
	public final AbstractExplosionBoard board;
	/**
	 * Entry k - 1 colours the count k; for example, a count of 3 is drawn in palette[2], the red
	 * one.
	 */
	public final Color[] palette;
	public final Color tint = new Color();

	public BoardRenderer(TrainBoard board) {
		palette = new Color[]{
			new Color(0.1f, 0.5f, 1, 1),
			new Color(0, 0.9f, 0, 1),
			new Color(1, 0.2f, 0.2f, 1),
			new Color(0.5f, 0, 0.5f, 1),
			new Color(0.5f, 0, 0, 1),
			new Color(0, 0.5f, 0.5f, 1),
			new Color(0.1f, 0.1f, 0.1f, 1),
			new Color(0.5f, 0.5f, 0.5f, 1)
		};
		this.board = board;
		MinesweeperGame2 game = (MinesweeperGame2) board.world;
		// The actor's size is the game's width and height in 48-pixel cells.
		setSize(game.width * 48, game.height * 48);
	}

	@Override
	public final void draw(Batch batch, float parentAlpha) {
		AbstractExplosionBoard b = board;
		MinesweeperGame2 g = (MinesweeperGame2) b.world;
		int width = g.width;
		int height = g.height;
		// Stage 0 also draws the bomb image under unflagged cells that hold a bomb; stage 1 hides
		// marks.
		final boolean gameLost = g.stage == 0;
		final boolean noFlags = g.stage == 1;
		Color c = getColor();
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);

		int node;
		float ox, oy;
		for (int y = 0; y < width; y++) {
			for (int x = 0; x < height; x++) {
				ox = getX() + y * 48;
				oy = getY() + x * 48;
				if (g.isFlagged(x, y)) {
					b.pileTexture.draw(batch, ox, oy, 48, 48);
					if (g.hasBomb(x, y)) {
						b.emptyTexture.draw(batch, ox + 2, oy + 2, 44, 44);
					}
				} else {
					b.cornerTexture.draw(batch, ox, oy, 48, 48);
					if (gameLost && g.hasBomb(x, y)) {
						b.emptyTexture.draw(batch, ox + 2, oy + 2, 44, 44);
					}
					if (!noFlags && g.hasMark(x, y)) {
						b.highlightTexture.draw(batch, ox + 6, oy + 4, 36, 36);
					}
				}
			}
		}
		ShaderProgram s = batch.getShader();
		batch.setShader(b.fontShader);
		Label.LabelStyle l = b.titleStyle;
		int cost;
		final BitmapFont font = l.font;
		c = font.getCache().getColor();
		tint.set(c); //save tint
		for (int y = 0; y < width; y++) {
			for (int x = 0; x < height; x++) {
				ox = getX() + y * 48;
				oy = getY() + x * 48;
				if (g.isFlagged(x, y)) {
					node = g.index(x, y);
					// The count is the low four bits of the cell value; for example, 0x23 gives 3.
					// Only counts 1 to 8 are drawn.
					cost = g.cells.values[node] & 0x0f;
					if (cost > 0 & cost < 9) {
						font.getCache().getColor().set(palette[cost-1]);
						String text = Integer.toString(cost);
						font.getCache().clear();
						// The text is placed 14 pixels in from the left and 14 pixels down from
						// the top of the cell.
						font.getCache().addText(text, ox + 14, oy + 48 - 14, 0, text.length(), 0, Align.left, false);
						font.getCache().draw(batch);
					}

				}
			}
		}
		//restore tint
		font.getCache().getColor().set(tint);
		batch.setShader(s);

	}
}
