package app.carousel;

import app.game.Game;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.I18NBundle;

public final class PressableActor extends CarouselItem {
    public final ClickListener pressSource;

    public PressableActor(com.badlogic.gdx.assets.AssetManager assetStore, Skin skin, I18NBundle languageModel, Game item, ClickListener listener) {
        super(assetStore, skin, languageModel, item);
        this.pressSource = listener;
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        // While the listener shows a visual press, b, g and r are set to 0.6. Otherwise all three
        // are reset to 1.0 every frame.
        if (this.pressSource.isVisualPressed()) {
            getColor().b = 0.6f;
            getColor().g = 0.6f;
            getColor().r = 0.6f;
            return;
        }
        getColor().b = 1.0f;
        getColor().g = 1.0f;
        getColor().r = 1.0f;
    }
}
