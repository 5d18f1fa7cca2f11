/*
 * Plugs air hockey into the shared game-screen factory by building the HockeyTable model, its
 * board view, the player panel and the puck-size settings UI. createGame picks a board format from
 * the screen's aspect ratio and stores it in the game options under "format". createView reads
 * that option back to choose which sprite atlas to load, so both rely on sizeIndices. The settings
 * table and the options panel offer the same three puck-size values, 0 to 2.
 */
package app.games2;

import org.welvidex.bgl.ui.widgets.WidgetConfig;
import app.billing.AuthReceiverManager;
import app.core4.AssetRequest;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.games.HockeyTable;
import app.gamedef.GameDefinition;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.IntArray;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.games.GameUpdateTask;
import org.welvidex.fpack.widgets.GamePreferenceInt;
import org.welvidex.fpack.widgets.LockableToggleButton;
import org.welvidex.fpack.widgets.MessageTableBuilder;
import org.welvidex.fpack.widgets.TileRowTable;
import org.welvidex.fpack.widgets.PlayerPanel;
import org.welvidex.fpack.widgets.PlayerSelectPanel;

public final class AirHockeyGame extends GameScreenFactory {

  /**
   * Format values written to the "format" option; entry i pairs with aspectRatios[i], and
   * createView maps a stored value back to that index.
   */
  public final int[] sizeIndices = {0, 1, 2};
  /**
   * Landscape width-to-height ratios in ascending order; createGame relies on this order to pick
   * the first one larger than the screen's.
   */
  public final float[] aspectRatios = {
    1024f / 768,
    1920f / 1200,
    1920f / 1080
  };

  public AirHockeyGame(final GameScreen ctx) {
    // The second definition lists the puck texture, distance-field shader and three sounds that
    // createView passes to the board widget.
    super(ctx, "air.hockey",
          new GameDefinition(new AssetRequest[0], 6),
          new GameDefinition(new AssetRequest[]{GameAssets.puckTexture, GameAssets.fontDistanceShader, GameAssets.bassSound, GameAssets.bellSound, GameAssets.errorSound}, 6));
    showExtras = false;
  }

  @Override
  public AnimatedGroup createWidget(final SyncState logic0) {
    // Expects the model built by createGame; any other SyncState fails this cast.
    final HockeyTable logic = (HockeyTable) logic0;
    final AnimatedGroup p = super.createWidget(logic);
    final PlayerPanel panel = new PlayerPanel(context, p);
    p.addListener2(new GameUpdateTask(p, panel));
    panel.hideSeatMarkers(false);
    panel.thinkingOn = false;
    // Badges are turned off on each seat, which must be a TileRowTable for the cast to hold.
    for (int i = 0; i < panel.seats.size; i++)
      ((TileRowTable) panel.seats.get(i)).setShowBadges(false);
    return p;
  }

  @Override
  public HockeyTable createGame(final GameSetup gameSetup, final int[] dataIn) {
    // find the most appropriate format by comparing the device's current aspect
    // ratio with the predefined ones from above
    int value = aspectRatios.length - 1;
    // The loop leaves value at the smallest index whose ratio exceeds r, or at the last index when
    // none does: for 1280x1024, r = 1.25 is below 1024/768 (about 1.33), so value ends at 0; for
    // 2560x1080, r is about 2.37, nothing exceeds it, and value stays 2.
    float r = (float) Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight();
    // Flipping portrait sizes keeps r at least 1, so a rotated screen picks the same format as its
    // landscape form.
    if (r < 1) r = 1 / r;
    for (int i = aspectRatios.length - 1; i >= 0; i--)
      if (r < aspectRatios[i])
        value = i;
    // The stored value is sizeIndices[value], not the index itself, and createView undoes this
    // with indexOf.
    gameSetup.options.putInteger(sizeIndices[value], "format");

    final HockeyTable game = new HockeyTable(gameSetup);
    // A null dataIn starts a fresh game; otherwise saved state is loaded into it.
    if (dataIn != null)
      game.load(dataIn, false, true, true);
    return game;
  }

  @Override
  public ZoomControl createView(final SyncState game0) {
    final HockeyTable game = (HockeyTable) game0;
    final var ctx = this.context;
    // Turns the stored format value back into an atlas index; with sizeIndices equal to {0, 1, 2}
    // the value and index coincide.
    final int boardSize = IntArray.with(sizeIndices).indexOf(game.spec.options.getInteger(0, "format"));
    final var atlases = GameAssets.airHockeySprites[boardSize];
    // The chosen atlas is loaded synchronously so the get call below finds it ready.
    atlases.loadBlocking(ctx.assets);
    return new GameBoardWidget(this,
                               game,
                               ctx.sounds,
                               (WidgetConfig) atlases.get(ctx.assets),
                               new TextureRegion((Texture) ctx.assets.get(GameAssets.puckTexture.fileName, GameAssets.puckTexture.type)),
                               (ShaderProgram) ctx.assets.get(GameAssets.fontDistanceShader.fileName, GameAssets.fontDistanceShader.type),
                               ctx.skin.get("russo-32", Label.LabelStyle.class),
                               GameAssets.bassSound,
                               GameAssets.bellSound,
                               GameAssets.errorSound,
                               atlases);
  }

  @Override
  public Actor createGameSettings(final GameSetup gameSetup) {
    // Maps each puck.size value to its label key, the same three values the toggle buttons in
    // createOptionsPanel write.
    final var mtb = new MessageTableBuilder(context.skin, context.strings, gameSetup);
    mtb.setRowText(0, "puck.size", "air.hockey.mallet.normal");
    mtb.setRowText(1, "puck.size", "air.hockey.mallet.small");
    mtb.setRowText(2, "puck.size", "air.hockey.mallet.tiny");
    return mtb.build();
  }

  @Override
  public PlayerSelectPanel createOptionsPanel(final boolean enabled, final AuthReceiverManager authManager) {
    final PlayerSelectPanel panel = super.createOptionsPanel(enabled, authManager);
    // Outside debug mode only one human may play, and the seat count is reapplied from the player
    // count currently chosen in the selector.
    if (!context.debugMode) {
      panel.playerList.maxHumans = 1;
      panel.playerList.setSeatCount(panel.playerList.seatCountSelector.playerCounts[panel.playerList.seatCountSelector.selectedIndex]);
    }
    panel.seatPanel.resetMode();

    final Table selectTable = panel.getPageTable("game.settings");
    final ButtonGroup<LockableToggleButton> bg = new ButtonGroup<>();
    final GamePreferenceInt puckSize = new GamePreferenceInt(gameDef, "puck.size");
    // With a minimum of one, libGDX's ButtonGroup checks a button as it is added when too few are
    // checked; zero while the buttons are created lets them keep the state from the puck.size
    // preference, and raising it to one afterwards stops the user from unchecking all three.
    bg.setMinCheckCount(0);
    selectTable.add(new LockableToggleButton(context, "air.hockey.mallet.normal", bg, 0, false, puckSize)).expandX().left().row();
    selectTable.add(new LockableToggleButton(context, "air.hockey.mallet.small", bg, 1, false, puckSize)).expandX().left().row();
    selectTable.add(new LockableToggleButton(context, "air.hockey.mallet.tiny", bg, 2, false, puckSize)).expandX().left().row();
    bg.setMinCheckCount(1);

    return panel;
  }
}
