package app.games2;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Disposable;

import app.game2.GameAssets;

public final class GradientBackground extends Image implements Disposable {

	public final BoardWidget context;

	public GradientBackground (BoardWidget context) {
		this.context = context;
		// Loaded blocking so the drawable can be fetched right away below.
		GameAssets.battleshipAtlas.loadBlocking(context.params.assets);
		setDrawable(new SpriteDrawable(
			GameAssets.battleshipAtlas.get(context.params.assets).b("back-gradient")));
		pack();
	}

	@Override
	public void dispose () {
		// Releases the atlas load made in the constructor; call once per instance to keep loads
		// and unloads paired.
		GameAssets.battleshipAtlas.unload(context.params.assets);
	}
}
