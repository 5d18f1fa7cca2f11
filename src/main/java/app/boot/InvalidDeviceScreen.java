/*
 * Shows a fixed error screen: two quarters of the splash texture side by side, above a red,
 * wrapped message read from the strings bundle under the key invalid.device. Everything is built
 * once in the constructor. render only advances and draws the stage, and dispose releases the
 * stage, texture and font that this screen creates.
 */
package app.boot;


import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.ScreenAdapter;

public final class InvalidDeviceScreen extends ScreenAdapter {
    public final Stage stage;
    public final Texture atlas;
    private final BitmapFont font;

    public InvalidDeviceScreen(ScaledViewport viewport) {
        super();
        stage = new Stage(viewport);
        Table root = new Table();
        root.setFillParent(true);

        // A null format keeps the file's own pixel format, and false disables mipmaps.
        atlas = new Texture(Gdx.files.classpath("org/welvidex/gsm/res/loading.png"), (Pixmap.Format) null, false);
        atlas.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The float TextureRegion constructor takes texture coordinates, so this is the top-left
        // quarter and the icon below is the top-right quarter.
        Image splashImg = new Image(
                new TextureRegionDrawable(new TextureRegion(atlas, 0, 0, .5f, .5f)),
                Scaling.fit);
        splashImg.setAlign(Align.topRight);
        Image splashIcon = new Image(
                new TextureRegionDrawable(new TextureRegion(atlas, .5f, 0, 1, .5f)),
                Scaling.fit);
        splashIcon.setColor(Color.BLACK);
        splashIcon.setAlign(Align.topLeft);
        Table spc = new Table();
        // Zero padding on the inner sides, together with the topRight and topLeft alignment, puts
        // the two images flush against each other.
        spc.add(splashImg).pad(20).padRight(0);
        spc.add(splashIcon).pad(20).padLeft(0);

        // I18NBundle.get throws MissingResourceException if the key is absent.
        String text = I18NBundle.createBundle(Gdx.files.classpath("org/welvidex/gsm/res/strings"), "UTF-8").get("invalid.device");
        font = new BitmapFont();
        Label lbl = new Label(text, new Label.LabelStyle(font, Color.RED));
        lbl.setAlignment(Align.center);
        lbl.setWrap(true);

        root.add(spc).row();
        // fill with expandX gives the wrapping label the full row width, which it needs in order
        // to break lines.
        root.add(lbl).expandX().center().pad(20).fill().row();

        //Add to stage
        stage.addActor(root);
    }

    @Override
    public final void render(float deltaTime) {
        // Uses the graphics delta capped at about 33 ms rather than the passed value, so a long
        // frame cannot jump actions forward.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.033333335F));

        Gdx.gl.glClearColor(stage.getRoot().getColor().r, stage.getRoot().getColor().g, stage.getRoot().getColor().b, 1.0F);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.draw();
    }

    @Override
    public final void dispose() {
        stage.dispose();
        atlas.dispose();
        font.dispose();
    }

}
