/*
 * Builds the actor for a sudoku cell from its value and state. Value -1 gives a "?" label, while 0
 * and -2 give an eraser or pencil icon over a gray backdrop. Any other value is drawn as an animal
 * picture or as a digit, depending on the game's "symbol" setting. state picks the backdrop: 0 is
 * gray, 1 is light gray, and 2 has none and uses the small "russo-14" text.
 */
package app.games2;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import app.game2.GameAssets;
import app.games.SudokuLevelScreen;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import org.welvidex.bgl.ui.games.BoardListener;
import org.welvidex.bgl.ui.games.TypedImage;
import org.welvidex.bgl.ui.widgets.ShaderLabel;

public final class SymbolCellFactory implements BoardListener {

	public final SudokuGame game;
	public final ShaderProgram fontShader;
	public final int[] symbolIndices;

	public SymbolCellFactory (SudokuGame game, ShaderProgram fontShader) {
		this.game = game;
		this.fontShader = fontShader;
		// Digits 1 to 9 map to animal region indexes through symbolIndices[value - 1]; for
		// example, value 1 uses region 10.
		this.symbolIndices = new int[] {10, 15, 25, 4, 13, 30, 18, 27, 29};
	}

	@Override
	public Actor createCell (int value, int state) {
		SudokuGame sm = game;

		switch (value) {
		case -1: {
			ShaderLabel nl = new ShaderLabel(fontShader, "?", sm.context.skin.get("russo-32-gray-back", Label.LabelStyle.class));
			nl.setFontScale(1.5f);
			nl.setAlignment(Align.center);
			nl.pack();
			return nl;
		}
		case 0: {
			Stack s = new Stack();
			s.add(new Image(sm.context.skin.getDrawable("gray")));

			Actor cl = new CenteredLayoutWidget(fontShader, new SpriteDrawable(
				new AtlasSprite(((TextureAtlas) GameAssets.sudokuAtlas.get(sm.context.assets)).findRegion("eraser"))), Align.center);
			cl.setScale(0.9f);
			s.add(cl);
			return s;
		}
		case -2: {
			Stack s = new Stack();
			s.add(new Image(sm.context.skin.getDrawable("gray")));
			Actor cl = new CenteredLayoutWidget(fontShader, new SpriteDrawable(
				new AtlasSprite(((TextureAtlas) GameAssets.sudokuAtlas.get(sm.context.assets)).findRegion("pencil"))), 0);
			cl.setScale(0.9f);
			s.add(cl);
			return s;
		}
		}

		// The setting is read each time a cell is made, so a change affects only the cells created
		// after it.
		boolean showSymbols = ((SudokuLevelScreen)sm.gameDef).getSettings().getInteger(0, "symbol") == 1;

		if (showSymbols) {
			Stack s = new Stack();
			// State 2 cells get no backdrop image, only the symbol.
			if (state != 2) {
				s.add(new Image(sm.context.skin.getDrawable(state == 0 ? "gray" : "light-gray")));
			}
			TypedImage ti = new TypedImage(this, new SpriteDrawable(
				new AtlasSprite(sm.context.skin.getAtlas().findRegion("animals", symbolIndices[value - 1]))), Scaling.fit, 3);
			ti.setAlign(Align.center);
			ti.setScale(0.8f);
			s.add(ti);
			return s;
		}

		String n = Integer.toString(value);
		String styleName = null;
		switch (state) {
		case 0:
			styleName = "russo-32-gray-back";
			break;
		case 1:
			styleName = "russo-32-light-gray-back";
			break;
		case 2:
			styleName = "russo-14";
			break;
		}
		ShaderLabel nl = new ShaderLabel(fontShader, n, sm.context.skin.get(styleName, Label.LabelStyle.class));
		// The 1.5 font scale matches the "?" label, so digits and the placeholder are drawn at the
		// same size.
		nl.setFontScale(1.5f);
		nl.setAlignment(Align.center);
		nl.pack();
		return nl;
	}
}
