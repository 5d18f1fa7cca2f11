package org.welvidex.fpack.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.carousel.CategoryFilterWindow;
import app.carousel.MenuScreen;
import app.game2.GameScreen;
import app.game2.GameSettings;

/**
 * A row of the menu's category window: shows only the games of its category (a null category,
 * the "all" row, turns the category filter off), then closes the window.
 */
public final class CategoryClickListener extends ClickListener {
    public final MenuScreen menu;
    public final CategoryFilterWindow window;
    public final String category;

    public CategoryClickListener(MenuScreen menu, CategoryFilterWindow window, String category) {
        this.menu = menu;
        this.window = window;
        this.category = category;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        ((GameScreen) menu.params).sounds.playClick();
        GameSettings settings = ((GameScreen) menu.params).settings;
        // The other categories go into unfavorites, which MenuScreen.refreshGames reads
        for (String key : menu.categoryKeys) {
            settings.unfavorites.removeValue(key, false);
            if (category != null && !key.equals(category)) {
                settings.unfavorites.add(key);
            }
        }
        settings.filterCategories = category != null;
        window.hideWithFade();
        menu.refreshGames();
    }
}
