/*
 * An Image that shows the "back-gradient" sprite of the battleship atlas, sized to it by pack. The
 * constructor loads the atlas synchronously, and dispose unloads it, so every instance must be
 * disposed to release its hold on the atlas.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Disposable;

import app.game2.GameAssets;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import org.welvidex.fpack.games.GameScreenFactory;

public final class GradientBackground extends Image implements Disposable {

	public final GameScreenFactory factory;

	public GradientBackground (GameScreenFactory factory) {
		this.factory = factory;
		// The atlas must be fully loaded here, because get is called right after to build the
		// sprite.
		GameAssets.battleshipAtlas.loadBlocking(factory.context.assets);
		setDrawable(new SpriteDrawable(
			((TextureAtlas) GameAssets.battleshipAtlas.get(factory.context.assets)).createSprite("back-gradient")));
		pack();
	}

	@Override
	public void dispose () {
		GameAssets.battleshipAtlas.unload(factory.context.assets);
	}
}
