/*
 * Plugs the Yahtzee dice game into the shared game-screen factory. createGame builds a
 * YahtzeeLogic state, restored from saved ints when given. createView passes that state to a
 * YahtzeeBoard with label and scroll styles, a distance-field shader, 3D dice models and textures,
 * sounds, a score label group, a particle effect and the UI atlas. The board's roll listener feeds
 * context.settings.statsListener, and createStatsPanel builds dice stats in the bottom bar. The
 * settings panel adds a dice selector.
 */
package app.games2;

import org.welvidex.bgl.ui.widgets.ShaderLabel;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;

import app.core4.AssetRequest;
import com.badlogic.gdx.files.FileHandle;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.GameScreen;
import app.gamedef.GameDefinition;
import app.games.YahtzeeLogic;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import org.welvidex.bgl.ui.games.YahtzeeBoard;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.BottomBar;
import org.welvidex.fpack.widgets.OkButtonWidget;
import org.welvidex.fpack.widgets.SelectDiceButton;
import org.welvidex.fpack.widgets.WidgetFactory;

import static app.game2.GameAssets.blackCherryTexture;
import static app.game2.GameAssets.dice6Model;
import static app.game2.GameAssets.diceBoardModel;
import static app.game2.GameAssets.diceRollSound;
import static app.game2.GameAssets.diceRollerBackTexture;
import static app.game2.GameAssets.diceTexture;
import static app.game2.GameAssets.errorSound;
import static app.game2.GameAssets.fontDistanceShader;
import static app.game2.GameAssets.success2Sound;
import static app.game2.GameAssets.uiAtlas;

public final class YahtzeeGame extends GameScreenFactory {

    public YahtzeeGame(GameScreen screen) {
        // The first definition requests no assets. The second lists the shader, the dice models
        // and textures, and three sounds.
        super(screen, "yahtzee",
            new GameDefinition(new AssetRequest[0], 6),
            new GameDefinition(new AssetRequest[]{
                fontDistanceShader, diceTexture, dice6Model,
                diceBoardModel, blackCherryTexture,
                diceRollerBackTexture, diceRollSound, success2Sound,
                errorSound}, 6)
        );
        // This runs after super, so it overrides whatever the base constructor set for showExtras.
        showExtras = false;
    }

    @Override
    public SyncState createGame(GameSetup gameSetup, int[] data) {
        YahtzeeLogic core = new YahtzeeLogic(gameSetup);
        // A null array means a new game. Otherwise the saved ints restore the scores and dice.
        if (data != null) {
            core.load(data, false, true, true);
        }

        return core;
    }

    @Override
    public ZoomControl createView(SyncState core) {
        // This cast holds only for state built by createGame above.
        YahtzeeLogic game = (YahtzeeLogic) core;
        // The shader is fetched once and shared by the centered score label and the board.
        ShaderProgram shader = (ShaderProgram) fontDistanceShader.get(context.assets);

        ShaderLabel score = new ShaderLabel(shader, context.strings.get("yahtzee.mark"), context.skin);
        score.setAlignment(Align.center);
        // The label fills the group it joins, and the group is handed to the board whole.
        score.setFillParent(true);
        com.badlogic.gdx.scenes.scene2d.Group group = new com.badlogic.gdx.scenes.scene2d.Group();
        group.addActor(score);

        // The dice palette is picked by context.settings.diceFaces[1], so that entry must be a
        // valid index into context.diceSkins.palettes.
        YahtzeeBoard m = new YahtzeeBoard(game,
            context.sounds,
            context.skin.get("russo-14", Label.LabelStyle.class),
            context.skin.get("russo-32", Label.LabelStyle.class),
            context.skin.get("invisible", ScrollPane.ScrollPaneStyle.class),
            shader,
            context.skin.getDrawable("black-mini-frame"),
            context.skin.get("default-black", Label.LabelStyle.class),
            errorSound,
            context.assets,
            diceBoardModel,
            blackCherryTexture,
            diceRollerBackTexture,
            diceRollSound,
            success2Sound,
            context.strings.get("roll.dice.fling"),
            (com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable) context.skin.getDrawable("white"),
            context.skin.getDrawable("hand"),
            context.skin.get("default", Label.LabelStyle.class),
            context.diceSkins.palettes[context.settings.diceFaces[1]],
            group,
            WidgetFactory.createIconPanel(context.assets, "icon-cancel"),
            context.strings.get("yahtzee.score.info"),
            Gdx.files.internal("effects/firework-stars.p"),
            (TextureAtlas) context.assets.get(uiAtlas.fileName, uiAtlas.type));
        // Rolls on the board's dice reach the shared stats listener, which feeds the dice stats
        // built in createStatsPanel.
        m.diceBoard.addRollListener(context.settings.statsListener);
        return m;
    }

    @Override
    public OkButtonWidget createSettingsPanel(ZoomControl widget) {
        OkButtonWidget pan = super.createSettingsPanel(widget);
        // The dice selector goes on the ui.settings page, left-aligned on its own row.
        pan.getPageTable("ui.settings").add(new SelectDiceButton(context)).left().row();
        return pan;
    }

    @Override
    public BottomBar createStatsPanel() {
        BottomBar bar = super.createStatsPanel();
        // Dice stats are built on the bar that the base class returns, before it is handed back.
        bar.buildDiceStats();
        return bar;
    }

}
