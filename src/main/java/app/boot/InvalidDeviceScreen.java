package app.boot;

import android.opengl.GLES20;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.t_2;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;

import app.backend.BundleLocator;
import app.graphics.GLTexture;
import app.regions.DrawableWrapper;
import app.util2.Helpers;

import io.buffer.MoveRules;

/**
 * Standalone screen showing the splash, the icon and the localized "invalid.device" text. It
 * creates its own texture, strings bundle and font.
 */
public final class InvalidDeviceScreen extends MoveRules {
    public final com.badlogic.gdx.scenes.scene2d.f_2 stage;
    public final GLTexture atlas;

    public InvalidDeviceScreen(ScaledViewport viewport) {
        super();
        stage = new com.badlogic.gdx.scenes.scene2d.f_2(viewport);
        Table root = new Table();
        root.setFillParent(true);

        // Uses the same texture and the same splash and icon regions as LoadingScreen.
        atlas = new GLTexture(new BundleLocator(null, "org/welvidex/gsm/res/loading.png", 1), 0, false);
        atlas.setFilter(2, 2);
        Image splashImg = new Image(
                new t_2(new DrawableWrapper(atlas, 0, 0, .5f, .5f)),
                Scaling.fit);
        splashImg.setAlign(18);
        Image splashIcon = new Image(
                new t_2(new DrawableWrapper(atlas, .5f, 0, 1, .5f)),
                Scaling.fit);
        splashIcon.setColor(Color.i);
        splashIcon.setAlign(10);
        Table spc = new Table();
        // The 20 padding is removed between the two images so they sit side by side with no gap.
        spc.add(splashImg).pad(20).padRight(0);
        spc.add(splashIcon).pad(20).padLeft(0);

        // I18NBundle.get throws MissingResourceException when the key is absent from the bundle.
        String text = I18NBundle.createBundle(new BundleLocator(null, "org/welvidex/gsm/res/strings", 1), "UTF-8").get("invalid.device");
        Label lbl = new Label(text, new Label.LabelStyle(new BitmapFont(), Color.E));
        lbl.setAlignment(1);
        lbl.setWrap(true);

        root.add(spc).row();
        root.add(lbl).expandX().center().pad(20).fill().row();

        //Add to stage
        stage.L0(root);
    }

    @Override
    public final void render(float deltaTime) {
        // The step is capped at 1/30 s, so one long frame advances actions by at most about 33 ms.
        stage.K0(Math.min(Helpers.dataStore.getDeltaTime(), 0.033333335F));

        // The clear color is always opaque; only its color channels come from the stage.
        GLES20.glClearColor(stage.e.getColor().a, stage.e.getColor().b, stage.e.getColor().c, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        stage.S0();
    }

    @Override
    public final void dispose() {
        stage.dispose();
        atlas.dispose();
    }

}
