/*
 * Image that shows or hides itself each frame from a filter flag in the owning screen's settings:
 * kind 0 follows filterNbPlayers, kind 1 follows filterCategories, and any other kind follows
 * filterFavorites.
 */
package app.carousel;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.game2.GameScreen;

public final class VisibilityImage extends Image {
	public final int kind;
	public final MenuScreen owner;

	public VisibilityImage(MenuScreen owner, com.badlogic.gdx.scenes.scene2d.utils.Drawable drawable, int kind) {
		super(drawable);
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void act(float delta) {
		final GameScreen screen = (GameScreen) owner.params;
		switch (kind) {
			default:
				super.act(delta);
				setVisible(screen.settings.filterFavorites);
				break;
			case 1: super.act(delta);
				setVisible(screen.settings.filterCategories);
				break;
			case 0: super.act(delta);
				setVisible(screen.settings.filterNbPlayers);
				break;
		}
	}
	
	
}
