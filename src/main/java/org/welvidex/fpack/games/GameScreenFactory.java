/*
 * Builds and wires the play-screen widgets for one game: the board view, race-mode setup,
 * saved-game restore, the settings panel and the statistics panel. Subclasses supply createView
 * and createGame. createWidget loads viewAssets, calls createView and attaches a
 * FactoryWidgetListener, and both createSetupWidget and loadSavedGame go through createGame and
 * then createWidget. The game definition is looked up once by name from the screen's gameState,
 * and the rules check, stats and shadow settings all share it. GameDisposableScreen unloads
 * rulesAssets when its widget is disposed.
 */
package org.welvidex.fpack.games;

import app.billing.AuthReceiverManager;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;

import app.gamedef.GameDefinition;

import app.game.Game;
import app.game.GameSetup;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import app.game.Snapshot;
import app.game.SyncState;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.BoardWidget;
import org.welvidex.bgl.ui.widgets.ShadowBoardWidget;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.fpack.widgets.BottomBar;
import org.welvidex.fpack.widgets.BackgroundSwitcher;
import org.welvidex.fpack.widgets.IconSelectButton;
import org.welvidex.fpack.widgets.OkButtonWidget;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.RaceProgressBar;
import org.welvidex.fpack.widgets.RankedEntry;
import org.welvidex.fpack.widgets.ToggleOption;

import com.badlogic.gdx.Gdx;

import app.game2.GameAssets;
import app.game2.GameScreen;

import app.sound.SoundSettings;

import state.StateBuffer;

public abstract class GameScreenFactory
{
  /**
   * The owning screen, which supplies the asset manager, skin, strings and game state that every
   * builder here uses.
   */
  public final GameScreen context;

  /**
   * GameDisposableScreen.dispose unloads these from context.assets; nothing in this class loads
   * them.
   */
  public final GameDefinition rulesAssets;

  /**
   * Each createWidget call loads these into context.assets before the view is built.
   */
  public final GameDefinition viewAssets;

  /**
   * Resolved from context.gameState by the name given to the constructor. It holds the history,
   * the pieces and persisted options such as the shadows flag.
   */
  public final Game gameDef;

  /**
   * When false, createExtras returns null and the settings panel leaves out the IconSelectButton.
   */
  public boolean showExtras = true;

  public GameScreenFactory(GameScreen context, String name, GameDefinition rulesAssets,
                           GameDefinition viewAssets)
  {
    super();
    this.context = context;
    this.rulesAssets = rulesAssets;
    this.viewAssets = viewAssets;
    this.gameDef = context.gameState.get(name);
  }

  public AnimatedGroup createWidget(SyncState game)
  {
    TimeUtils.millis();
    var pool = context.assets;
    // The viewAssets go into the screen's manager before createView runs.
    viewAssets.loadAssets(pool);

    // createView must return a ZoomControl that is also an AnimatedGroup, because the result is
    // cast below.
    final ZoomControl ctrl = createView(game);
    final FactoryWidgetListener listener = new FactoryWidgetListener(this, ctrl);
    final AnimatedGroup group = (AnimatedGroup) ctrl;
    group.addListener2(listener);
    return group;
  }

  public abstract ZoomControl createView(SyncState game);

  /**
   * Picks the label of the play-again button. With one seat it is play if seatmask shares a bit
   * with the open seats, and retry otherwise. With more seats it is retry only when no bit is
   * shared and just one seat is active, and rematch in every other case. For example, seatmask
   * 0b10 against openSeatMask 0b01 gives canAdd false, so a two-seat setup with one active seat
   * shows retry.
   */
  public String getButtonText(GameSetup setup, int seatmask)
  {
    boolean canAdd = (seatmask & setup.openSeatMask()) != 0;
    String txt;
    if (setup.seats.size == 1)
    {
      txt = canAdd ? context.strings.get("options.play") : context.strings.get("options.retry");
    }
    else
    {
      if (!canAdd && setup.countActiveSeats() == 1)
      {
        txt = context.strings.get("options.retry");
      }
      else
      {
        txt = context.strings.get("options.rematch");
      }
    }
    return txt;
  }

  public final boolean hasRules()
  {
    // With the exception turned off, a missing key returns the ???key??? marker instead of
    // throwing, and the comparison below looks for that marker. The flag is set back to true
    // afterwards.
    I18NBundle.setExceptionOnMissingKey(false);
    String key = gameDef.name + ".rules";
    // The rules live in the game_rules bundle that GameScreen.showRules reads.
    boolean found = !("???" + key + "???").equals(I18NBundle.createBundle(context.fileResolver.resolve("game_rules"), "ISO-8859-1").get(key));
    I18NBundle.setExceptionOnMissingKey(true);
    return found;
  }

  public Actor createExtras()
  {
    return showExtras ? new BackgroundSwitcher(context.assets, context.settings.background) : null;
  }

  /**
   * When the seat count fits within gameDef.maxValue(), this builds an ordinary game. Otherwise it
   * switches to race mode: the game is played with only the first human seat, and a
   * RaceProgressBar covering all the original seats is laid over the top.
   */
  public WidgetGroup createSetupWidget(GameSetup state)
  {
    Gdx.graphics.requestRendering();

    if (state.seats.size <= gameDef.maxValue())
    {
      SyncState state2 = createGame(state, null);
      return createWidget(state2);
    }

    GameSetup state2 = null;

    // Build a setup holding only the first local player
    for (int i = 0; i < state.seats.size; i++)
    {
      var seat = state.getSeat(i);
      if (seat.isHuman())
      {
        Array<PlayerProfile> seats = new Array<>();
        seats.add(state.getSeat(i));
        state2 = new GameSetup(state.mode, seats);
        // The one-seat setup takes a copy of the original setup's options.
        state2.options.putAll(state.options.get());
        break;
      }
    }
    if (state2 == null)
    {
      Gdx.app.error("GameSetup", "Race mode needs at least one local player: " + state);
    }

    final var w = createWidget(createGame(state2, null));
    final var assets = context.assets;
    var local = context.gameState.bundle;
    final Skin skin = context.skin;
    var atlas = skin.getAtlas();
    var white = skin.getDrawable("white");
    skin.getDrawable("icon-ok");
    skin.getDrawable("icon-cancel");
    var crown = skin.getDrawable("crown");
    // The progress bar gets the full original seat list, not the one-seat setup.
    final var widget = new RaceProgressBar(assets, local, atlas, white, crown, state.seats);
    var root = new Table();
    root.setFillParent(true);
    root.add(widget).expand().fillX()
      .center().top().minHeight(16).pad(2, 32, 2, 32);
    w.addActor(root);
    var layout = w.layout;
    // Make sure the third region exists before reserving the bottom space
    while (layout.viewRects.size <= 2)
      layout.viewRects.add(new Rectangle());
    // Region 2 is reset to a zero-width rectangle of height 48 at the origin and then passed as
    // view bounds.
    Rectangle bottom = ((Rectangle) layout.viewRects.get(2)).set(0f, 0f, 0f, 48f);
    w.layout.setViewBounds(4, bottom);
    return w;
  }

  /**
   * Restores a persisted game. The snapshot name must equal gameDef.name, the title is parsed as
   * the setup JSON, and the data, when present, is read into a StateBuffer whose last state
   * becomes the starting stack. Null data starts the game from the setup alone. Each failure,
   * including any exception, is logged and returns null.
   */
  public final WidgetGroup loadSavedGame(Snapshot gameSnapshotWrapper)
  {
    try
    {
      final String gameSnapshotName = gameSnapshotWrapper.name;
      Gdx.app.log("GameSkin", "Loading saved game for " + gameSnapshotName);
      Game game = this.gameDef;
      if (!game.name.equals(gameSnapshotName))
      {
        Gdx.app.error("GameSkin", "Invalid load requested mismatch on game id " + gameSnapshotName + " / " + game.name);
        return null;
      }

      GameSetup setup = GameSetup.fromJson(gameSnapshotWrapper.title, game, this.context.gameState.players);
      if (setup == null)
      {
        Gdx.app.error("GameSkin", "Failed to load persisted setup");
        return null;
      }

      final byte[] stackSnapshot = gameSnapshotWrapper.data;
      int[] stack = null;
      if (stackSnapshot != null)
      {
        var state = new StateBuffer();
        state.read(stackSnapshot);
        if (state.size() == 0)
        {
          Gdx.app.error("GameSkin", "Load failed for '" + gameSnapshotName + " : no state found in saved stack");
          return null;
        }

        // Take the last state
        stack = state.last(null);
      }

      final var widget = createGame(setup, stack);
      return createWidget(widget);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * By default a game has no settings of its own. If a subclass returns an actor, it is added to
   * the game.settings page.
   */
  public Actor createGameSettings(GameSetup setup)
  {
    return null;
  }

  public PlayerSelectPanel createOptionsPanel(boolean enable, AuthReceiverManager callback)
  {
    return new PlayerSelectPanel(context, gameDef, enable, callback);
  }

  /**
   * Copies the finished game's setup for the next round. With exactly two seats and a mode that
   * swaps seats, the two players trade places and their positions go with them: position 0 is
   * written to seat 1 and position 1 to seat 0.
   */
  public GameSetup createSetupState(SyncState game)
  {
    var setup = new GameSetup(game.setup);
    var seats = setup.seats;
    if (seats.size == 2 && setup.mode.swapSeats)
    {
      var first = setup.getSeat(0);
      var second = setup.getSeat(1);
      seats.set(0, second);
      setup.dedupeSeats();
      seats.set(1, first);
      setup.dedupeSeats();
      float angleA = setup.getPosition(0);
      float angleB = setup.getPosition(1);
      setup.setAngle(angleA, 1);
      setup.setAngle(angleB, 0);
    }
    return setup;
  }

  // Builds the settings panel
  public OkButtonWidget createSettingsPanel(ZoomControl ctrl)
  {
    final var context = this.context;
    var pane = new OkButtonWidget(context);

    var actor = createGameSettings(((AnimatedGroup) ctrl).world.setup);
    if (actor != null)
    {
      pane.getPageTable("game.settings")
        .add(actor).expand().fill();
    }

    pane.getPageTable("ui.settings").setBackground(context.skin.getDrawable("gray"));
    // ShadowBoardWidget is tested first and gets ShadowsSetting mode 0. A BoardWidget gets mode 1,
    // and its toggle is left out when its shadow service is forced. In both cases the toggle
    // appears only when shadowMode is nonzero.
    if (ctrl instanceof ShadowBoardWidget)
    {
      var w = (ShadowBoardWidget) ctrl;
      if (w.shadowMode != 0)
      {
        pane.getPageTable("ui.settings").add(new ToggleOption(context, "show.shadows",
            new ShadowsSetting(this, w, 0)))
          .left().expandX().row();
      }
    }
    else if (ctrl instanceof BoardWidget)
    {
      var w = (BoardWidget) ctrl;
      var layout = w.shadowService;
      if (layout.shadowMode != 0 && !layout.forced)
      {
        pane.getPageTable("ui.settings").add(new ToggleOption(context, "show.shadows",
          new ShadowsSetting(this, w, 1))).left().expandX().row();
      }
    }

    if (showExtras)
      pane.getPageTable("ui.settings").add(new IconSelectButton(context, null)).row();

    pane.getPaneLabel("sound.settings").setText(context.strings.get("sound.settings"));
    pane.getPageTable("sound.settings").add(SoundSettings.create(context)).expand().fill();
    return pane;
  }

  /**
   * Builds the statistics panel. Non-guest profiles with at least one recorded match become ranked
   * entries, sorted by RankedEntry's ordering. These feed the global table together with the game
   * icon, average score, entry count and win count. A second page shows a win-rate chart when
   * maxValue() is 1 and an Elo chart otherwise, followed by one leaderboard for each piece.
   */
  public BottomBar createStatsPanel()
  {
    BottomBar bb = new BottomBar(context);
    Array<RankedEntry> ranks = new Array<>();
    var gscreen = bb.context;
    Skin skin = gscreen.skin;
    for (var user : gscreen.gameState.players.profiles)
    {
      if (user.isGuest())
        continue;
      int localCount = gameDef.history.countMatches(user.id);
      if (localCount != 0)
      {
        RankedEntry re = new RankedEntry();
        re.actor = user.resolveIcon(skin);
        re.label = user.name;
        re.level = localCount;
        re.score = gameDef.history.scoreOf(user.id);
        re.subLevel = gameDef.history.countExclusive(user.id);
        ranks.add(re);
      }
    }
    ranks.sort();
    bb.getPaneLabel("player.time").setText(gscreen.strings.get("stats.global"));
    var sgl = bb.getPageTable("player.time");
    sgl.defaults().pad(2);
    final Table globalTable = sgl;
    {
      final String gname = gameDef.name;
      var iconReq = GameAssets.iconAsset(gname);
      // Load the icon synchronously
      iconReq.loadBlocking(gscreen.assets);
      // Keep the request with the panel's assets
      bb.disposables.add(iconReq);
      // The texture is available straight away because loadBlocking has already finished.
      var txt = (Texture) gscreen.assets.get(iconReq.fileName, iconReq.type);
      final var stat = gameDef.history;
      final float averageScore = stat.averageScore();
      final int countAll = stat.countEntries();
      int countWins = 0;
      {
        // Count the records holding exactly one negative entry
        var data = stat.data;
        // The history data is a run of records. Each record starts with stride header values,
        // followed by recordLength(i) entries. A record counts as a win when exactly one of its
        // entries is negative. For example, with stride 2 and a record of length 3 at i = 0, the
        // entries sit at 2, 3 and 4, and the next record starts at 5.
        for (int i = 0, n = data.size; i < n; )
        {
          int skip = stat.recordLength(i);
          int matches = 0;
          for (int k = 0; k < skip; k++)
            if (data.get(stat.stride + (i + k)) < 0)
              matches++;

          if (matches == 1)
            countWins++;
          i += stat.stride + skip;
        }
      }
      Image icon = new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new TextureRegion(txt)), Scaling.fit);
      icon.setAlign(Align.left);
      bb.buildStatsTable(globalTable, ranks, icon, "player.name", averageScore, countAll, countWins);
    }
    if (gameDef.maxValue() == 1)
    {
      bb.getPaneLabel("win.rate").setText(gscreen.strings.get("stats.win.rate"));
      Table table = new Table(skin);
      BottomBar.buildWinRateChart(gscreen, table, gameDef, null);
      sgl = bb.getPageTable("win.rate");
      sgl.add(new ScrollPane(table, skin)).expand().fill();
    }
    else
    {
      bb.getPaneLabel("elo.chart").setText(gscreen.strings.get("stats.elo"));
      Table table = new Table(skin);
      BottomBar.buildEloChart(gscreen, table, gameDef);
      sgl = bb.getPageTable("elo.chart");
      sgl.add(new ScrollPane(table, skin)).expand().fill();
    }
    for (var svb : gameDef.pieces)
    {
      bb.buildLeaderboard(svb);
    }
    return bb;
  }

  /**
   * Subclasses build the game state from a setup. stack is null for a new game, and holds the last
   * saved state when a game is restored.
   */
  public abstract SyncState createGame(GameSetup state, int[] stack);

  /** The stats and settings dialogs of the play screen's menu. */
  public final ModalBackground createStatsDialog()
  {
    return createStatsPanel();
  }

  public final ModalBackground createSettingsDialog(ZoomControl ctrl)
  {
    return createSettingsPanel(ctrl);
  }

  /** The idle hint opens the rules only for a game that has them. */
  public boolean isRulesHintEnabled()
  {
    // This reloads the rules bundle on every call, through hasRules.
    return hasRules();
  }
}
