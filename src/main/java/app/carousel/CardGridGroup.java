/*
 * Builds a vertically scrolling grid of game cards and keeps the selected game's row in view. The
 * constructor wraps each Game in a PressableActor of 159 by 238 units, each with its own
 * GridItemClickListener. It places the cards in a ShadowedGroup with no gap or padding, inside a
 * ScrollPane that only scrolls vertically. The selection starts from profile.lastPlayedGame, or
 * from a random item when that is null, and layout() then scrolls to the row holding selectedId.
 * dispose() releases the group and every child that implements Disposable.
 */
package app.carousel;

import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game.Game;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.game2.GameSettings;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import java.util.Iterator;

public final class CardGridGroup extends WidgetGroup implements Disposable {
    public final ShadowedGroup content;
    public final Array<Game> items;
    public final GameSettings profile;
    public final ScrollPane scrollPane;
    /**
     * Name of the selected game, compared with equals against each Game.name in layout(), so it
     * must match a name exactly to be scrolled to.
     */
    public String selectedId;
    public final SoundManager sounds;

    public CardGridGroup(GameScreen game, com.badlogic.gdx.assets.AssetManager assetStore, SoundManager sounds, I18NBundle languageModel, GameSettings profile, Array<Game> items, MenuScreen screen) {
        AssetRequest assetDescriptor = GameAssets.skin;
        Skin skin = (Skin) assetStore.get(assetDescriptor.fileName, assetDescriptor.type);
        this.sounds = sounds;
        this.profile = profile;
        this.items = items;
        setFillParent(true);
        ShadowedGroup shadowedGroup = new ShadowedGroup(game, assetStore);
        this.content = shadowedGroup;
        shadowedGroup.setGap(0);
        shadowedGroup.padding.set(0.0f, 0.0f, 0.0f, 0.0f);
        shadowedGroup.invalidate();
        shadowedGroup.centerVertically();
        Iterator<Game> it = items.iterator();
        while (it.hasNext()) {
            Game item = it.next();
            GridItemClickListener clickListener = new GridItemClickListener(this, screen);
            PressableActor pressableActor = new PressableActor(assetStore, skin, languageModel, item, clickListener);
            pressableActor.addListener(clickListener);
            // Tags the card with the game's name as its user object.
            pressableActor.setUserObject(pressableActor.item.name);
            // 159 by 238 is the cell size that layout() also divides by, 159 for column width and
            // 238 for row height, so changing one means changing both.
            pressableActor.setSize(159.0f, 238.0f);
            pressableActor.scale = 0.9f;
            shadowedGroup.addActor(pressableActor);
        }
        ScrollPane scrollPane = new ScrollPane(shadowedGroup, skin);
        scrollPane.setFillParent(true);
        // Disables horizontal scrolling only, so the grid moves up and down.
        scrollPane.setScrollingDisabled(true, false);
        this.scrollPane = scrollPane;
        addActor(scrollPane);
        String selected = profile.lastPlayedGame;
        // With no saved game, a random item is picked and written back to the profile; items must
        // not be empty here, since Array.random() returns null for an empty array and reading
        // .name would then throw.
        if (selected == null) {
            selected = items.random().name;
            profile.lastPlayedGame = selected;
        }
        this.selectedId = selected;
    }

    @Override
    public final void dispose() {
        this.content.dispose();
        for (Actor child : this.content.getChildren()) {
            if (ClassReflection.isInstance(Disposable.class, child)) {
                ((Disposable) child).dispose();
            }
        }
    }

    @Override
    public final void layout() {
        super.layout();
        Actor contentActor = this.content;
        // Cards per row: content 500 wide gives floor(500 / 159) = 3 columns, while anything under
        // 159 wide gives 0 and no scroll is attempted.
        int floor = MathUtils.floor(contentActor.getWidth() / 159.0f);
        if (floor > 0) {
            Array<Game> array = this.items;
            int size = array.size;
            int i = 0;
            // Linear search for the index of the item whose name equals selectedId, ending at -1
            // when none matches.
            while (true) {
                if (i >= size) {
                    i = -1;
                    break;
                } else if (array.get(i).name.equals(this.selectedId)) {
                    break;
                } else {
                    i++;
                }
            }
            if (i >= 0) {
                // scroll to the row that holds the selected item
                this.scrollPane.scrollTo(0.0f, contentActor.getHeight() - ((i / floor) + 1) * 238, contentActor.getWidth(), 238.0f, true, true);
            }
        }
    }
}
