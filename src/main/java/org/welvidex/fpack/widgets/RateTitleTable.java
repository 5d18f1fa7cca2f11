/*
 * A table that, after each layout pass, sets its title label to a landscape or portrait string
 * depending on its own size; the layout's anchor must be the GameScreen holding the strings.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.games.AnchorLayout;
import app.game2.GameScreen;
import app.font.PixelSnapLabel;

public final class RateTitleTable extends Table {

    public final AnchorLayout rateModel;
    public final Label titleLabel;

    public RateTitleTable(AnchorLayout rateModel, Skin skin, PixelSnapLabel titleLabel) {
        super(skin);
        this.rateModel = rateModel;
        this.titleLabel = titleLabel;
    }

    @Override
    public final void layout() {
        super.layout();
        var width = getWidth();
        var height = getHeight();
        var rateModel = this.rateModel;
        var titleLabel = this.titleLabel;
        // Only a strictly wider table counts as landscape: 800 by 480 picks the landscape title,
        // while a square one gets the portrait title.
        if (width > height) {
            titleLabel.setText(((GameScreen) rateModel.anchor).strings.get("rate.title.landscape"));
        } else {
            titleLabel.setText(((GameScreen) rateModel.anchor).strings.get("rate.title.portrait"));
        }

    }
}
