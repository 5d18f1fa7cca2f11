/*
 * Table for the Zanzibar widget with a top row of three empty 20×20 images and, below it, a "-"
 * label in the info style spanning all three columns; it also keeps the given index.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public final class ScoreRowTable extends Table {
	public final ZanzibarWidget owner;
	public final int index;

	public ScoreRowTable(ZanzibarWidget game, int index) {
		owner = game;
		for (int j = 0; j < 3; ++j) {
			add(new Image()).size(20, 20);
		}
		row();
		add(new Label("-", game.infoLabelStyle)).colspan(3);
		this.index = index;
	}

}
