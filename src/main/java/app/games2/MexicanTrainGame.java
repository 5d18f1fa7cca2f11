/*
 * Registers "mexican.train" and builds its state, view and option panels. The constructor adds a
 * "hide.hand" flag constraint on this game's state entry. createGame makes a PuzzleGame, restoring
 * it from a saved array when one is given. createView builds a DominoSkin from the domino and UI
 * atlases and passes it, with sprites, drawables, styles, sounds and an ok icon, to
 * DominoGameScreen. The options panel attaches a hand-visibility toggle to the player list. The
 * settings panel adds a domino chooser and a toggle bound to the same "hide.hand" key.
 */
package app.games2;

import static app.game2.GameAssets.dominoAtlas;
import static app.game2.GameAssets.errorSound;
import static app.game2.GameAssets.swooshSound;
import static app.game2.GameAssets.uiAtlas;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.billing.AuthReceiverManager;
import app.core4.AssetRequest;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.DominoSkin;
import app.game2.GameScreen;
import app.gamedef.GameDefinition;
import app.games.PuzzleGame;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import future.TaggedValue;
import org.welvidex.bgl.ui.games.DominoGameScreen;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.BooleanPreference;
import org.welvidex.fpack.widgets.OkButtonWidget;
import org.welvidex.fpack.widgets.AvatarSelector;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.SelectDominoButton;
import org.welvidex.fpack.widgets.ToggleOption;
import org.welvidex.fpack.widgets.WidgetFactory;

public final class MexicanTrainGame extends GameScreenFactory {

    public MexicanTrainGame(GameScreen context) {
        super(context, "mexican.train",
                new GameDefinition(new AssetRequest[] {
                }, 6),
                new GameDefinition(new AssetRequest[] {
                        dominoAtlas,
                        swooshSound,
                        errorSound
                }, 6));
        // "hide.hand" is the same key that the settings toggle in createSettingsPanel binds
        // through BooleanPreference.
        context.gameState.get("mexican.train").addFlagConstraint("hide.hand", true);
    }

    @Override
    public final SyncState createGame(GameSetup opts, int[] state) {
        SyncState g = new PuzzleGame(opts);
        if (state != null) {
            g.load(state, false, true, true);
        }
        return g;
    }

    @Override
    public final ZoomControl createView(SyncState gs) {
        var dg = (PuzzleGame)gs;
        var heroSkin = new DominoSkin(context.batchPool, context.settings, (TextureAtlas)dominoAtlas.get(context.assets), (TextureAtlas)context.assets.get(uiAtlas.fileName, uiAtlas.type));
        // The skin is wrapped together with this factory and the value 5, and it is passed to the
        // screen as hole.
        var hole = new TaggedValue(this, heroSkin, 5);


        //The okIcon widget
        Table okIcon = WidgetFactory.createLabeledIcon(context.assets, context.strings, "icon-play", "continue.game");
        // Packing gives the icon its preferred size before the screen lays it out.
        okIcon.pack();

        // The train sprites come from two separate regions, "train-diffuse" and "train-specular",
        // and each createSprite call makes a new sprite from the same domino atlas.
        return new DominoGameScreen(dg,
                heroSkin,
                new SpriteDrawable(((TextureAtlas)context.assets.get(dominoAtlas.fileName, dominoAtlas.type)).createSprite("train-diffuse")),
                new SpriteDrawable(((TextureAtlas)context.assets.get(dominoAtlas.fileName, dominoAtlas.type)).createSprite("train-specular")),
                ((TextureAtlas)context.assets.get(dominoAtlas.fileName, dominoAtlas.type)).findRegion("rails"),
                context.skin.getDrawable("icon-cancel"),
                context.skin.getDrawable("lock"),
                context.skin.getDrawable("dark-gray"),
                context.skin.getDrawable("white"),
                context.skin.get(Label.LabelStyle.class),
                context.skin.getDrawable("burn-thin-frame"),
                context.skin.getDrawable("burn-thin-frame.bw"),
                context.skin.newDrawable("shadow",1,1,1,0.5f),
                context.skin.getDrawable("crown"),
                context.skin.getDrawable("black-mini-frame"),
                context.skin.get("default-black", Label.LabelStyle.class),
                hole,
                okIcon,
                context.sounds,
                swooshSound,
                errorSound);
    }

    @Override
    public PlayerSelectPanel createOptionsPanel(boolean singlePlayer, AuthReceiverManager authReceiverManager) {
        var settings = super.createOptionsPanel(singlePlayer, authReceiverManager);
        // The toggle is given the panel and the index 0.
        var handToggle = new HandVisibilityToggle(this, settings, 0);
        AvatarSelector playerList = settings.playerList;
        // The toggle is first registered so that later selection changes reach it, and then called
        // once directly so it matches the current selection at once.
        playerList.listeners.add(handToggle);
        handToggle.onSelected(playerList);
        return settings;
    }

    @Override
    public org.welvidex.fpack.widgets.OkButtonWidget createSettingsPanel(ZoomControl game) {
        var settingsPanel = super.createSettingsPanel(game);
        var dominos = new SelectDominoButton(context);
        // The button is put on the panel's disposable list, so it is disposed along with the
        // panel.
        settingsPanel.addDisposable(dominos);
        // Both widgets go on the "ui.settings" page, each on its own row; the domino button is
        // left-aligned.
        settingsPanel.getPageTable("ui.settings")
                .add(dominos)
                .left().row();
        settingsPanel.getPageTable("ui.settings")
                .add(new ToggleOption(context, "hide.dominoes", new BooleanPreference(gameDef, "hide.hand"))).row();
        return settingsPanel;
    }
}
