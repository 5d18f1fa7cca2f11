/*
 * Supplies Shut the Box to the shared game-screen factory: a VariantBoardGame model, a
 * ShutTheBoxScreen view with a dice roller, a player panel, and a chooser for four rule variants.
 * The settings table and options panel both write the "variant" option with values 0 to 3.
 * createView picks the shutTheBox12Sprites config when variantGame.variant is 2 and
 * shutTheBox9Sprites otherwise. Each roll of the view's dice is also reported to the settings'
 * stats listener.
 */
package app.games2;

import org.welvidex.bgl.ui.widgets.WidgetConfig;
import app.billing.AuthReceiverManager;
import app.core4.AssetRequest;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.games.VariantBoardGame;
import app.gamedef.GameDefinition;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import org.welvidex.bgl.ui.games.ShutTheBoxScreen;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.games.GameUpdateTask;
import org.welvidex.fpack.widgets.GamePreferenceInt;
import org.welvidex.fpack.widgets.LockableToggleButton;
import org.welvidex.fpack.widgets.MessageTableBuilder;
import org.welvidex.fpack.widgets.PlayerPanel;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.WidgetFactory;

public final class ShutTheBoxGame extends GameScreenFactory {
  public ShutTheBoxGame(GameScreen ctx) {
    // The second definition lists both sprite sets, the dice models, textures and sounds, so
    // either variant's sprites are available to createView.
    super(ctx, "shut.the.box",
          new GameDefinition(new AssetRequest[0], 6),
          new GameDefinition(new AssetRequest[]{
                             GameAssets.fontDistanceShader,
                             GameAssets.shutTheBox9Sprites,
                             GameAssets.shutTheBox12Sprites,
                             GameAssets.diceBoardModel,
                             GameAssets.blackCherryTexture,
                             GameAssets.diceRollerBackTexture,
                             GameAssets.diceTexture,
                             GameAssets.dice6Model,
                             GameAssets.diceRollSound,
                             GameAssets.errorSound}, 6));
    showExtras = false;
  }

  @Override
  public AnimatedGroup createWidget(final SyncState logic0) {
    final VariantBoardGame logic = (VariantBoardGame) logic0;
    final AnimatedGroup p = super.createWidget(logic);
    final PlayerPanel panel = new PlayerPanel(context, p);
    // Updates reach the panel through a ChoiceLabelListener wrapped around it rather than the
    // panel directly.
    p.addListener2(new GameUpdateTask(p, new ChoiceLabelListener(p, panel)));
    return p;
  }

  @Override
  public VariantBoardGame createGame(final GameSetup gameSetup, final int[] dataIn) {
    final VariantBoardGame game = new VariantBoardGame(gameSetup);
    // A null dataIn starts a fresh game; otherwise saved state is loaded into it.
    if (dataIn != null)
      game.load(dataIn, false, true, true);
    return game;
  }

  @Override
  public ZoomControl createView(final SyncState variantGame0) {
    final VariantBoardGame variantGame = (VariantBoardGame) variantGame0;
    final var ctx = this.context;
    final Table continueTable = WidgetFactory.createLabeledIcon(ctx.assets, ctx.strings, "icon-play", "continue.game");
    // Packed before being handed to the view, so the table already has its preferred size.
    continueTable.pack();
    // Entry 1 of settings.diceFaces selects the dice palette, and variant 2 switches the sprite
    // config from shutTheBox9Sprites to shutTheBox12Sprites.
    ShutTheBoxScreen view = new ShutTheBoxScreen(variantGame,
                                                 ctx.assets,
                                                 ctx.diceSkins.palettes[ctx.settings.diceFaces[1]],
                                                 GameAssets.diceBoardModel,
                                                 GameAssets.blackCherryTexture,
                                                 GameAssets.diceRollerBackTexture,
                                                 ctx.skin.getDrawable("hand"),
                                                 ctx.strings.get("roll.dice.fling"),
                                                 ctx.skin.get("default", Label.LabelStyle.class),
                                                 ctx.skin.getDrawable("black-mini-frame"),
                                                 ctx.skin.get("default-black", Label.LabelStyle.class),
                                                 (WidgetConfig) (variantGame.variant == 2 ? GameAssets.shutTheBox12Sprites : GameAssets.shutTheBox9Sprites).get(ctx.assets),
                                                 ctx.skin.getDrawable("white"),
                                                 ctx.skin.get("russo-14", Label.LabelStyle.class),
                                                 ctx.skin.get("russo-32", Label.LabelStyle.class),
                                                 (ShaderProgram) ctx.assets.get(GameAssets.fontDistanceShader.fileName, GameAssets.fontDistanceShader.type),
                                                 ctx.skin.getDrawable("dark-gray"),
                                                 ctx.skin.get(Label.LabelStyle.class),
                                                 ctx.skin.getDrawable("burn-thin-frame"),
                                                 continueTable,
                                                 ctx.sounds,
                                                 GameAssets.errorSound,
                                                 GameAssets.diceRollSound);

    // Every roll of the view's dice roller is also passed to the settings' statsListener.
    view.diceRoller.addRollListener(ctx.settings.statsListener);

    return view;
  }

  @Override
  public com.badlogic.gdx.scenes.scene2d.Actor createGameSettings(final GameSetup gameSetup) {
    // Maps each variant value to its label key, the same four values the toggle buttons in
    // createOptionsPanel write.
    final var mtb = new MessageTableBuilder(context.skin, context.strings, gameSetup);
    mtb.setRowText(0, "variant", "shut.the.box.variant.golf");
    mtb.setRowText(1, "variant", "shut.the.box.variant.missionary");
    mtb.setRowText(2, "variant", "shut.the.box.variant.full.house");
    mtb.setRowText(3, "variant", "shut.the.box.variant.thai");
    return mtb.build();
  }

  @Override
  public PlayerSelectPanel createOptionsPanel(final boolean enabled, final AuthReceiverManager authManager) {
    PlayerSelectPanel panel = super.createOptionsPanel(enabled, authManager);
    // The settings pane is titled with the rules-variant text instead of its default label.
    panel.getPaneLabel("game.settings").setText(context.strings.get("rules.variant"));

    final Table selectTable = panel.getPageTable("game.settings");
    final ButtonGroup<LockableToggleButton> bg = new ButtonGroup<>();
    final GamePreferenceInt variant = new GamePreferenceInt(gameDef, "variant");
    // A minimum of zero while the buttons are created stops ButtonGroup from force-checking the
    // first one added, so they keep the state from the variant preference.
    bg.setMinCheckCount(0);

    selectTable.add(new LockableToggleButton(context, "shut.the.box.variant.golf", bg, 0, false, variant)).expandX().left().row();
    selectTable.add(new LockableToggleButton(context, "shut.the.box.variant.missionary", bg, 1, false, variant)).expandX().left().row();
    selectTable.add(new LockableToggleButton(context, "shut.the.box.variant.full.house", bg, 2, false, variant)).expandX().left().row();
    selectTable.add(new LockableToggleButton(context, "shut.the.box.variant.thai", bg, 3, false, variant)).expandX().left().row();

    // Raised to one afterwards so the user cannot uncheck all four variants.
    bg.setMinCheckCount(1);
    return panel;
  }
}
