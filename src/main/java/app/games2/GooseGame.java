/*
 * Builds the game of the goose for the game screen factory: a `SixtyFourBoard` state and a card
 * game widget with dice. The full definition lists every asset `createView` reads, so those must
 * be loaded first. The settings panel adds a dice selector, and the stats panel gains dice
 * statistics fed by the view's roll listener.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.badlogic.gdx.assets.AssetManager;
import app.core4.AssetRequest;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.games.SixtyFourBoard;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import app.gamedef.GameDefinition;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import org.welvidex.bgl.ui.games.CardGameWidget;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.SelectDiceButton;
import org.welvidex.fpack.widgets.OkButtonWidget;
import org.welvidex.fpack.widgets.BottomBar;

/**
 * Game of the goose.
 *
 */
public final class GooseGame extends GameScreenFactory { 

    public GooseGame(GameScreen context) {
        // The first definition requests no assets. The second covers the board sprites, the piece
        // atlas, the dice texture and model, the distance-field shader and five sounds.
        super(context, "game.of.goose",
            new GameDefinition(new AssetRequest[0], 6),
            new GameDefinition(new AssetRequest[]{
                    GameAssets.gameOfGooseSprites,
                    GameAssets.draughtsAtlas,
                    GameAssets.diceTexture,
                    GameAssets.dice6Model,
                    GameAssets.fontDistanceShader,
                    GameAssets.swooshSound,
                    GameAssets.diceRollSound,
                    GameAssets.bonusSound,
                    GameAssets.malusSound,
                    GameAssets.errorSound}, 6));
    }

    @Override
    public SyncState createGame(GameSetup spec, int[] pinnedDominoes) {
        // The state is a `SixtyFourBoard`; when pinned values are given, it is loaded from them.
        SyncState game = new SixtyFourBoard(spec);
        if (pinnedDominoes != null) 
            game.load(pinnedDominoes, false, true, true);

        return game;
    }

    @Override
    public ZoomControl createView(SyncState game) {
        // The cast requires the state that `createGame` built.
        SixtyFourBoard me = (  SixtyFourBoard ) game;
        AssetManager assets = context.assets;
        WidgetConfig bg = (WidgetConfig) GameAssets.gameOfGooseSprites.get(assets);
        AssetRequest atlasRequest = GameAssets.draughtsAtlas;
        // The white draught region from the draughts atlas serves as the piece image on this
        // board.
        AtlasRegion whitePiece = ((TextureAtlas) assets.get(atlasRequest.fileName, atlasRequest.type)).findRegion("draught-white");
        AssetRequest shaderRequest = GameAssets.fontDistanceShader;
        com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable whiteDrawable = (com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable) context.skin.getDrawable("white");
        // The dice palette is chosen by entry 1 of the settings' dice faces, and the roll hint
        // text is the "roll.dice.fling" string.
        CardGameWidget w = new CardGameWidget(me,
                context.sounds,
                bg,
                whitePiece,
                context.skin.get("russo-14-2x", Label.LabelStyle.class),
                (ShaderProgram) assets.get(shaderRequest.fileName, shaderRequest.type),
                context.skin.getDrawable("black-mini-frame"),
                context.skin.get("default-black", Label.LabelStyle.class),
                GameAssets.swooshSound,
                GameAssets.bonusSound,
                GameAssets.malusSound,
                GameAssets.errorSound,
                GameAssets.diceRollSound,
                context.strings.get("roll.dice.fling"),
                context.skin.getDrawable("hand"),
                context.skin.get("default", Label.LabelStyle.class),
                context.diceSkins.palettes[context.settings.diceFaces[1]]);
        // Each roll is passed to the settings' stats listener.
        w.diceRoller.addRollListener(context.settings.statsListener);
        return w;
    }

    @Override
    public OkButtonWidget createSettingsPanel(ZoomControl actor) {
        OkButtonWidget controls = super.createSettingsPanel(actor);

        // The dice selector is added to the UI settings page, left-aligned, on its own row.
        controls.getPageTable("ui.settings")
                .add(new SelectDiceButton(context)).left().row();

        return controls;
    }

    @Override
    public BottomBar createStatsPanel() {
        // The base stats panel is extended with dice statistics.
        BottomBar p = super.createStatsPanel();
        p.buildDiceStats();
        return p;
    }
}
