package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.font.PixelSnapLabel;

/**
 * A label in the skin's "title" style (the game titles on the carousel boxes).
 */
public class TitleLabel extends PixelSnapLabel {

    public TitleLabel(CharSequence text, Skin skin) {
        super(text, skin, "title");
    }
}
