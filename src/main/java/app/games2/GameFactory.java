/*
 * Builds everything the shared screen factory asks for, for one of sixteen games chosen by an
 * integer index: the game identifier, the asset lists, the setup state, the options and settings
 * panels, the logic object and the board view. The index goes through three static helpers into
 * the super constructor and is then kept in variantIndex, which every override switches on. The
 * constructor also puts flag constraints on some games, and those flags match the defaults of the
 * toggles the panels later show. createGame and createView must agree, because each view branch
 * casts the state to the exact class that the createGame branch of the same index builds.
 */
package app.games2;

import com.badlogic.gdx.assets.AssetManager;
import app.billing.AuthReceiverManager;
import app.gamedef.GameDefinition;
import app.core4.AssetRequest;
import app.game.Constraint;
import app.game.Game;
import app.game.GameSetup;
import app.game.Preferences;
import app.game.SyncState;
import app.game2.AbstractCardGroup;
import app.game2.CardSprite;
import app.game2.CardStyleClassic;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.game2.TarotCardSprites;
import app.game2.TileSpriteFactory;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import app.games.ConnectFourGame;
import app.games.CrapetteGame;
import app.games.CrapetteGame2;
import app.games.CrapetteGame3;
import app.games.CrapetteGame4;
import app.games.FortyThievesGame;
import app.games.FreeCell;
import app.games.FreecellGame;
import app.logic.GolfGame;
import app.games.GridGame;
import app.games.KingPileLogic;
import app.games.KlondikeGame;
import app.games.KlondikeGame2;
import app.games.MemoryGame2;
import app.games.OhHellGame;
import app.games.PegSolitaire;
import app.games.PegSolitaireGame;
import app.games.ShisenshoGame;
import app.games.SpiderGame;
import app.games.SpiderGame2;
import app.games.SpiderGame3;
import app.games.SpiderGame4;
import app.games.WideDealGame;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import org.welvidex.bgl.ui.games.AwaleGameScreen;
import org.welvidex.bgl.ui.games.BoardWidget;
import org.welvidex.bgl.ui.games.ChainBoard;
import org.welvidex.bgl.ui.games.ColorBlindBoardScreen;
import org.welvidex.bgl.ui.games.RotatingWheelActor;
import org.welvidex.bgl.ui.games.FoundationBoard;
import org.welvidex.bgl.ui.games.FoundationGameWidget;
import org.welvidex.bgl.ui.games.GameBoardActor;
import org.welvidex.bgl.ui.games.PegSolitaireBoard;
import org.welvidex.bgl.ui.games.SolitaireTableWidget;
import org.welvidex.bgl.ui.games.TypedImage;
import org.welvidex.bgl.ui.games.MahjongBoard;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.PolygonWidget;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.games.GameUpdateTask;
import org.welvidex.fpack.widgets.BooleanPreference;
import org.welvidex.fpack.widgets.CardSelectButton;
import org.welvidex.fpack.widgets.MoveFooter;
import org.welvidex.fpack.widgets.GamePreferenceInt;
import org.welvidex.fpack.widgets.PlayerPanel;
import org.welvidex.fpack.widgets.LockableToggleButton;
import org.welvidex.fpack.widgets.MessageTableBuilder;
import org.welvidex.fpack.widgets.OkButtonWidget;
import org.welvidex.fpack.widgets.PagedPanel;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.SelectMahjongButton;
import org.welvidex.fpack.widgets.ShaderToggleButton;
import org.welvidex.fpack.widgets.ToggleOption;
import org.welvidex.fpack.widgets.WidgetFactory;

/**
 * One class serves sixteen games, and variantIndex picks the branch in every method. Valid indexes
 * are 0 to 15. The default branch does not cover the same variants everywhere. In gameId it covers
 * only 0. In loadAssets and playAssets it covers every card variant (0, 3 to 9, 11 and 14). In
 * createWidget, createGame and createView it covers only 15. A new index has to be added to every
 * switch, or it ends up in defaults that belong to different games.
 */
public final class GameFactory extends GameScreenFactory {
   /**
    * Fixed once in the constructor and read by every switch below. A value outside 0 to 15 does
    * not fail anywhere; it simply falls into each method's default branch.
    */
   public final int variantIndex;

   /**
    * gameId, loadAssets and playAssets run as arguments to super, before this object exists, so
    * they must be static and take the index as a parameter; variantIndex is only assigned after
    * super returns. The switch then adds flag constraints to the game stored in context.gameState
    * under the same key that gameId returns for the index: variant 6, for example, uses "freecell"
    * in both places. Variants 0, 1, 2, 7, 8, 11, 12 and 15 fall into default and get no flags.
    */
   public GameFactory(GameScreen context, int variant) {
      super(context, gameId(variant), loadAssets(variant), playAssets(variant));
      this.variantIndex = variant;
      switch (variant) {
         case 3: {
            Game game = context.gameState.get("crapette.nordique");
            // auto.foundation is set to true here, and true is also the default of the
            // auto.foundation toggle that createSettingsPanel adds for variant 3.
            game.addFlagConstraint("auto.foundation", true);
            break;
         }
         case 4: {
            Game game = context.gameState.get("crapette");
            game.addFlagConstraint("auto.foundation", true);
            // optimize.zoom is the second toggle that addGameSettings offers, and variant 4 calls
            // that helper from both panel methods, so both flags set here can be changed by the
            // user.
            game.addFlagConstraint("optimize.zoom", true);
            break;
         }
         case 5: {
            Game game = context.gameState.get("forty.thieves");
            game.addFlagConstraint("auto.foundation", true);
            // Variant 5 flags auto.foundation, auto.landscape and optimize.zoom, which are three
            // of the four rows that addUiSettings adds, all with a default of true.
            game.addFlagConstraint("auto.landscape", true);
            game.addFlagConstraint("optimize.zoom", true);
            break;
         }
         case 6: {
            Game game = context.gameState.get("freecell");
            game.addFlagConstraint("auto.foundation", true);
            break;
         }
         case 9: {
            Game game = context.gameState.get("klondike");
            game.addFlagConstraint("auto.foundation", true);
            // auto.landscape for variant 9 can be changed by the auto.landscape toggle that
            // createSettingsPanel adds for this index.
            game.addFlagConstraint("auto.landscape", true);
            break;
         }
         case 10: {
            Game game = context.gameState.get("mastermind");
            // false matches the Boolean.FALSE default of the color.blind toggle in
            // createOptionsPanel for variant 10.
            game.addFlagConstraint("color.blind", false);
            break;
         }
         case 13:
            // Unlike the other cases, this one puts the flag on the inherited gameDef field
            // instead of looking the game up in context.gameState. true matches the Boolean.TRUE
            // default of both highlight toggles that variant 13 shows.
            this.gameDef.addFlagConstraint("highlight", true);
            break;
         case 14: {
            Game game = context.gameState.get("spider");
            game.addFlagConstraint("auto.foundation", true);
            break;
         }
         default:
            break;
      }
   }

   // Identifier of the game played by the given variant index.
   private static String gameId(int variant) {
      // The returned strings also serve as the keys the constructor uses with
      // context.gameState.get, so renaming one here means renaming it there too. Index 0 and any
      // index outside 1 to 15 all give "aces.up"; for example, 16 or -1 maps silently to the same
      // game as 0.
      switch (variant) {
         case 1:
            return "awale";
         case 2:
            return "connect.four";
         case 3:
            return "crapette.nordique";
         case 4:
            return "crapette";
         case 5:
            return "forty.thieves";
         case 6:
            return "freecell";
         case 7:
            return "golf";
         case 8:
            return "king.pile";
         case 9:
            return "klondike";
         case 10:
            return "mastermind";
         case 11:
            return "memory";
         case 12:
            return "peg.solitaire";
         case 13:
            return "shisensho";
         case 14:
            return "spider";
         case 15:
            return "squares";
         default:
            return "aces.up";
      }
   }

   // Assets needed before the game's settings can be shown.
   private static GameDefinition loadAssets(int variant) {
      // Every list in this method and in playAssets is wrapped in a GameDefinition with the same
      // second argument, 6. Variants 2 and 15 need nothing loaded before their settings are shown,
      // so they pass empty arrays.
      switch (variant) {
         case 1:
            return new GameDefinition(new AssetRequest[]{GameAssets.pawnAtlas, GameAssets.awaleSprites}, 6);
         case 2:
            return new GameDefinition(new AssetRequest[0], 6);
         case 10:
            return new GameDefinition(new AssetRequest[]{GameAssets.mastermindSprites, GameAssets.pawnAtlas}, 6);
         case 12:
            // Only the first peg board is requested here. createOptionsPanel for variant 12 loads
            // the whole solitaireSprites array itself with loadBlocking before it reads any board.
            return new GameDefinition(new AssetRequest[]{GameAssets.solitaireSprites[0], GameAssets.pawnAtlas}, 6);
         case 13:
            return new GameDefinition(new AssetRequest[]{GameAssets.mahjongAtlas}, 6);
         case 15:
            return new GameDefinition(new AssetRequest[0], 6);
         default:
            return new GameDefinition(new AssetRequest[]{GameAssets.cardShader, GameAssets.cardsAtlas}, 6);
      }
   }

   // Assets needed to play the game.
   private static GameDefinition playAssets(int variant) {
      // For each index this list holds everything that loadAssets lists for it, plus the sounds
      // the matching createView branch passes to its board. Variant 1, for example, adds
      // swooshSound and errorSound to pawnAtlas and awaleSprites. The sounds listed here match,
      // index by index, the ones handed to the view constructors.
      switch (variant) {
         case 1:
            return new GameDefinition(new AssetRequest[]{GameAssets.pawnAtlas, GameAssets.awaleSprites, GameAssets.swooshSound, GameAssets.errorSound}, 6);
         case 2:
            // loadAssets for variant 2 requests nothing, so connectFourSprites and
            // connectFourAtlas appear only in this list, and createView reads both of them.
            return new GameDefinition(new AssetRequest[]{GameAssets.connectFourSprites, GameAssets.connectFourAtlas, GameAssets.swooshSound, GameAssets.errorSound}, 6);
         case 10:
            return new GameDefinition(new AssetRequest[]{GameAssets.mastermindSprites, GameAssets.pawnAtlas, GameAssets.clickSound, GameAssets.errorSound}, 6);
         case 12: {
            AssetRequest[] boards = GameAssets.solitaireSprites;
            // This takes the first five boards, so solitaireSprites must hold at least five
            // entries. createOptionsPanel also reads indexes 0 to 4.
            return new GameDefinition(new AssetRequest[]{boards[0], boards[1], boards[2], boards[3], boards[4], GameAssets.pawnAtlas, GameAssets.clickSound, GameAssets.errorSound}, 6);
         }
         case 13:
            return new GameDefinition(new AssetRequest[]{GameAssets.mahjongAtlas, GameAssets.swooshSound, GameAssets.errorSound}, 6);
         case 15:
            // Variant 15 lists only sounds. Its board sprites come from squaresSprites and are
            // loaded on demand in createView.
            return new GameDefinition(new AssetRequest[]{GameAssets.clickSound, GameAssets.errorSound}, 6);
         // This list is shared by every card variant: 0, 3 to 9, 11 and 14. createView reads
         // cardShader and cardsAtlas for them, and both are listed here.
         default:
            return new GameDefinition(new AssetRequest[]{GameAssets.cardShader, GameAssets.cardsAtlas, GameAssets.moveCardSound, GameAssets.flipCardSound, GameAssets.errorSound}, 6);
      }
   }

   /**
    * Each branch takes the widget from super.createWidget and attaches extra UI to it. MoveFooter
    * objects, and the PlayerPanel in variant 2, are built with context and view but are not
    * stored; nothing here keeps a reference to them. MoveFooter gets true for variants 0, 5 to 8
    * and 14, and false for 9, 10 and 12.
    */
   @Override
   public final AnimatedGroup createWidget(SyncState gameState) {
      switch (this.variantIndex) {
         case 0: {
            AnimatedGroup view = super.createWidget(gameState);
            new MoveFooter(this.context, view, true);
            return view;
         }
         case 1: {
            AnimatedGroup view = super.createWidget(gameState);
            PlayerPanel toolbar = new PlayerPanel(this.context, view);
            // Only variant 1 wraps the toolbar in a PanelLabelUpdater before handing it to
            // GameUpdateTask. Variants 3, 11 and the default branch pass the toolbar directly.
            view.addListener2(new GameUpdateTask(view, new PanelLabelUpdater(view, toolbar)));
            return view;
         }
         case 2: {
            AnimatedGroup view = super.createWidget(gameState);
            new PlayerPanel(this.context, view);
            return view;
         }
         case 3: {
            AnimatedGroup view = super.createWidget(gameState);
            PlayerPanel toolbar = new PlayerPanel(this.context, view);
            view.addListener2(new GameUpdateTask(view, toolbar));
            return view;
         }
         case 4: {
            AnimatedGroup view = super.createWidget(gameState);
            PlayerPanel toolbar = new PlayerPanel(this.context, view);
            // Variant 4 hands GameUpdateTask a ChoiceLabelListener built from the toolbar, the
            // view and 1, instead of the toolbar itself.
            view.addListener2(new GameUpdateTask(view, new ChoiceLabelListener(toolbar, view, 1)));
            return view;
         }
         case 5:
         case 6:
         case 7:
         case 8: {
            AnimatedGroup view = super.createWidget(gameState);
            new MoveFooter(this.context, view, true);
            return view;
         }
         case 9:
         case 10: {
            AnimatedGroup view = super.createWidget(gameState);
            new MoveFooter(this.context, view, false);
            return view;
         }
         case 11: {
            AnimatedGroup view = super.createWidget(gameState);
            PlayerPanel toolbar = new PlayerPanel(this.context, view);
            view.addListener2(new GameUpdateTask(view, toolbar));
            return view;
         }
         case 12: {
            AnimatedGroup view = super.createWidget(gameState);
            new MoveFooter(this.context, view, false);
            return view;
         }
         case 13: {
            AnimatedGroup view = super.createWidget(gameState);
            // Variant 13 picks its extras by the number of seats in the setup. With two or more
            // players it adds a PlayerPanel and a GameOptionsPanel listener. With one player, or
            // none, it adds only a MahjongRemainingWidget.
            if (gameState.setup.players.size > 1) {
               PlayerPanel toolbar = new PlayerPanel(this.context, view);
               view.addListener2(new GameOptionsPanel(this, view, toolbar, false, view, 1));
            } else {
               new MahjongRemainingWidget(this, this.context, view, view);
            }
            return view;
         }
         case 14: {
            AnimatedGroup view = super.createWidget(gameState);
            new MoveFooter(this.context, view, true);
            return view;
         }
         default: {
            AnimatedGroup view = super.createWidget(gameState);
            PlayerPanel toolbar = new PlayerPanel(this.context, view);
            view.addListener2(new GameUpdateTask(view, toolbar));
            return view;
         }
      }
   }

   /**
    * Single-player games of variants 5, 6, 9, 13 and 14 get their own label. Any other case,
    * including those variants with more than one seat, breaks out and uses the inherited text. The
    * choice between play and retry is a bit test: a mask of 0b0110 with deviceType 0b0010 gives a
    * non-zero AND and the play string, while deviceType 0b1000 gives 0 and the retry string.
    * Variant 13 reads the layout keys; the others read the deal keys.
    */
   @Override
   public final String getButtonText(GameSetup gameSetup, int deviceType) {
      switch (this.variantIndex) {
         case 5:
            if (gameSetup.players.size == 1) {
               return (gameSetup.getMask() & deviceType) != 0 ? this.context.strings.get("options.play.deal") : this.context.strings.get("options.retry.deal");
            }
            break;
         case 6:
            if (gameSetup.players.size == 1) {
               return (gameSetup.getMask() & deviceType) != 0 ? this.context.strings.get("options.play.deal") : this.context.strings.get("options.retry.deal");
            }
            break;
         case 9:
            if (gameSetup.players.size == 1) {
               return (gameSetup.getMask() & deviceType) != 0 ? this.context.strings.get("options.play.deal") : this.context.strings.get("options.retry.deal");
            }
            break;
         case 13:
            if (gameSetup.players.size == 1) {
               return (gameSetup.getMask() & deviceType) != 0 ? this.context.strings.get("options.play.layout") : this.context.strings.get("options.retry.layout");
            }
            break;
         case 14:
            if (gameSetup.players.size == 1) {
               return (gameSetup.getMask() & deviceType) != 0 ? this.context.strings.get("options.play.deal") : this.context.strings.get("options.retry.deal");
            }
            break;
         default:
            break;
      }

      // Reached by every variant without its own label and by any multi-player setup of variants
      // 5, 6, 9, 13 and 14.
      return super.getButtonText(gameSetup, deviceType);
   }

   /**
    * Returns an actor that describes the setup's chosen options, or null for variants 1 to 4 and
    * 8, which have no branch. Every value passed to setRowText is one that the matching toggle
    * group in createOptionsPanel can store. Variant 14, for example, ties n.suits 3 to
    * "spider.four.suits", the same value the third spider button carries. If a button value
    * changes, the row here must change with it.
    */
   @Override
   public final com.badlogic.gdx.scenes.scene2d.Actor createGameSettings(GameSetup gameSetup) {
      switch (this.variantIndex) {
         case 0: {
            MessageTableBuilder builder = new MessageTableBuilder(this.context.skin, this.context.strings, gameSetup);
            builder.setRowText(0, "variant", "aces.up.variant.base");
            builder.setRowText(1, "variant", "aces.up.variant.two.deck");
            builder.setRowText(2, "variant", "aces.up.variant.tarot");
            return builder.build();
         }
         case 5: {
            MessageTableBuilder builder = new MessageTableBuilder(this.context.skin, this.context.strings, gameSetup);
            builder.setRowText(0, "variant", "forty.thieves.variant.strict");
            // The second Forty Thieves row is tied to 8, not 1, matching the value of the second
            // button in createOptionsPanel.
            builder.setRowText(8, "variant", "forty.thieves.variant.josephine");
            return builder.build();
         }
         case 6: {
            MessageTableBuilder builder = new MessageTableBuilder(this.context.skin, this.context.strings, gameSetup);
            // Variants 6, 9 and 13 show the deal number as a header. That deal is the one
            // createSetupState or createOptionsPanel picked at random. Variants 5 and 14 also
            // randomise the deal but show no header.
            builder.addHeader(this.context.strings.format("deal.number", gameSetup.options.getInt(0, "deal")));
            return builder.build();
         }
         case 7: {
            MessageTableBuilder builder = new MessageTableBuilder(this.context.skin, this.context.strings, gameSetup);
            builder.setRowText(0, "variant", "golf.variant.strict");
            builder.setRowText(1, "variant", "golf.variant.queen");
            builder.setRowText(2, "variant", "golf.variant.corner");
            return builder.build();
         }
         case 9: {
            MessageTableBuilder builder = new MessageTableBuilder(this.context.skin, this.context.strings, gameSetup);
            // Variant 9 uses addRow with a boolean option key and a string key, instead of
            // value-based setRowText rows. The three keys are the same ones its options panel
            // toggles.
            builder.addRow("draw.by.three", "klondike.draw.by.three");
            builder.addRow("single.draw", "klondike.single.draw");
            builder.addRow("thoughtfull", "klondike.thoughtfull");
            builder.addHeader(this.context.strings.format("deal.number", gameSetup.options.getInt(0, "deal")));
            return builder.build();
         }
         case 10: {
            MessageTableBuilder builder = new MessageTableBuilder(this.context.skin, this.context.strings, gameSetup);
            builder.setRowText(6, "n.colors", "mastermind.option.6");
            builder.setRowText(8, "n.colors", "mastermind.option.8");
            return builder.build();
         }
         case 11: {
            MessageTableBuilder builder = new MessageTableBuilder(this.context.skin, this.context.strings, gameSetup);
            builder.setRowText(0, "board.size", "memory.mini");
            builder.setRowText(1, "board.size", "memory.small");
            builder.setRowText(2, "board.size", "memory.medium");
            builder.setRowText(3, "board.size", "memory.large");
            builder.setRowText(4, "board.size", "memory.xlarge");
            return builder.build();
         }
         case 12:
            // Variant 12 shows a PieceIcon built from the assets and the chosen board.type,
            // instead of text rows.
            return new PieceIcon(this.context.assets, gameSetup.options.getInt(0, "board.type"));
         case 13: {
            MessageTableBuilder builder = new MessageTableBuilder(this.context.skin, this.context.strings, gameSetup);
            builder.addHeader(this.context.strings.format("deal.number", gameSetup.options.getInt(0, "deal")));
            return builder.build();
         }
         case 14: {
            MessageTableBuilder builder = new MessageTableBuilder(this.context.skin, this.context.strings, gameSetup);
            builder.setRowText(1, "n.suits", "spider.one.suit");
            builder.setRowText(2, "n.suits", "spider.two.suits");
            builder.setRowText(3, "n.suits", "spider.four.suits");
            return builder.build();
         }
         case 15: {
            MessageTableBuilder builder = new MessageTableBuilder(this.context.skin, this.context.strings, gameSetup);
            builder.setRowText(0, "board.type", "squares.4x3.mini");
            builder.setRowText(1, "board.type", "squares.4x3.small");
            builder.setRowText(2, "board.type", "squares.4x3.medium");
            builder.setRowText(3, "board.type", "squares.4x3.large");
            builder.setRowText(4, "board.type", "squares.4x3.xlarge");
            return builder.build();
         }
         default:
            return null;
      }
   }

   /**
    * For single-player games of variants 5, 6, 9, 13 and 14, the deal option is replaced by a
    * random index from 0 to count minus one. MathUtils.random(n) includes n, so a count of 100
    * becomes random(99) and gives 0 to 99. A count of 0 would pass -1, which the underlying
    * nextInt rejects with an exception, so each deal constraint needs at least one entry.
    * Multi-player setups keep the deal from the inherited setup.
    */
   @Override
   public final GameSetup createSetupState(SyncState gameState) {
      switch (this.variantIndex) {
         case 5: {
            GameSetup setupState = super.createSetupState(gameState);
            // A single player starts from a random deal.
            if (gameState.getPlayerCount() == 1) {
               // gameDef is cast to the class each branch names, so for index 5 it must be a
               // FortyThievesGame or a ClassCastException is thrown. The other four branches
               // depend on their own casts in the same way.
               Constraint constraint = ((FortyThievesGame) this.gameDef).getConstraint("deal");
               setupState.options.putInt(MathUtils.random(constraint.getCount() - 1), "deal");
            }
            return setupState;
         }
         case 6: {
            GameSetup setupState = super.createSetupState(gameState);
            if (gameState.getPlayerCount() == 1) {
               Constraint constraint = ((FreecellGame) this.gameDef).getConstraint("deal");
               setupState.options.putInt(MathUtils.random(constraint.getCount() - 1), "deal");
            }
            return setupState;
         }
         case 9: {
            GameSetup setupState = super.createSetupState(gameState);
            if (gameState.getPlayerCount() == 1) {
               Constraint constraint = ((KlondikeGame) this.gameDef).getConstraint("deal");
               setupState.options.putInt(MathUtils.random(constraint.getCount() - 1), "deal");
            }
            return setupState;
         }
         case 13: {
            GameSetup setupState = super.createSetupState(gameState);
            if (gameState.getPlayerCount() == 1) {
               Constraint constraint = ((ShisenshoGame) this.gameDef).getConstraint("deal");
               setupState.options.putInt(MathUtils.random(constraint.getCount() - 1), "deal");
            }
            return setupState;
         }
         case 14: {
            GameSetup setupState = super.createSetupState(gameState);
            if (gameState.getPlayerCount() == 1) {
               Constraint constraint = ((SpiderGame4) this.gameDef).getConstraint("deal");
               setupState.options.putInt(MathUtils.random(constraint.getCount() - 1), "deal");
            }
            return setupState;
         }
         default:
            return super.createSetupState(gameState);
      }
   }

   /**
    * Adds per-variant controls to the inherited options panel; variants 1 and 8 get it unchanged.
    * The toggle groups all follow one pattern. The minimum check count is 0 while the buttons are
    * built, because a libGDX ButtonGroup with a minimum of 1 checks a button as it is added if
    * none is checked yet, which would override the stored preference. It is raised to 1 afterwards
    * so the last checked button cannot be unchecked. Each LockableToggleButton carries the option
    * value it stands for.
    */
   @Override
   public final PlayerSelectPanel createOptionsPanel(boolean isHost, AuthReceiverManager authHandler) {
      Game game = this.gameDef;
      switch (this.variantIndex) {
         case 0: {
            PlayerSelectPanel panel = super.createOptionsPanel(isHost, authHandler);
            Table table = panel.getPageTable("aces.up.variant");
            ButtonGroup group = new ButtonGroup<>();
            GamePreferenceInt variant = new GamePreferenceInt(game, "variant");
            group.setMinCheckCount(0);
            table.add(new LockableToggleButton(this.context, "aces.up.variant.base", group, 0, false, variant)).expandX().left().row();
            table.add(new LockableToggleButton(this.context, "aces.up.variant.two.deck", group, 1, false, variant)).expandX().left().row();
            table.add(new LockableToggleButton(this.context, "aces.up.variant.tarot", group, 2, false, variant)).expandX().left().row();
            group.setMinCheckCount(1);
            return panel;
         }
         case 2: {
            PlayerSelectPanel panel = super.createOptionsPanel(isHost, authHandler);
            // Two seat colours, red then yellow, matching the pawn-flat-red and pawn-flat-yellow
            // regions that createView looks up for variant 2.
            Color[] colors = {Color.RED, Color.YELLOW};
            panel.seatPanel.setColors(colors);
            return panel;
         }
         case 3: {
            PlayerSelectPanel panel = super.createOptionsPanel(isHost, authHandler);
            Table table = panel.getPageTable("game.settings");
            // This preference is built from the game object itself, whereas most of the other
            // branches pass game.getPreferences().
            BooleanPreference autoFoundation = new BooleanPreference(game, "auto.foundation", Boolean.TRUE);
            table.add(new ToggleOption(this.context, "card.auto.foundation", autoFoundation)).row();
            return panel;
         }
         case 4: {
            PlayerSelectPanel panel = super.createOptionsPanel(isHost, authHandler);
            // Variant 4 clears the seat colours instead of setting them.
            panel.seatPanel.clearColors();
            // addGameSettings adds the auto.foundation and optimize.zoom toggles to game.settings.
            // createSettingsPanel calls it too, so both panels show the same two preferences.
            this.addGameSettings(panel, ((CrapetteGame) game).getPreferences());
            return panel;
         }
         case 5: {
            // Variants 5, 6, 9, 13 and 14 write a random deal into the game's preferences before
            // super.createOptionsPanel runs, so the new value is already stored when the panel is
            // built. The range works as in createSetupState: a count of 100 gives 0 to 99, and a
            // count of 0 throws.
            Constraint constraint = ((FortyThievesGame) game).getConstraint("deal");
            int i = MathUtils.random(constraint.getCount() - 1);
            constraint.setValue(game.getPreferences(), i);
            PlayerSelectPanel panel = super.createOptionsPanel(isHost, authHandler);
            // Variant 5 gives the variant pane its own title string before filling that page.
            panel.getPaneLabel("variant").setText(this.context.strings.get("forty.thieves.variant"));
            Table table = panel.getPageTable("variant");
            ButtonGroup group = new ButtonGroup<>();
            group.setMinCheckCount(0);
            GamePreferenceInt variantPref = new GamePreferenceInt(game, "variant");
            table.add(new LockableToggleButton(this.context, "forty.thieves.variant.strict", group, 0, false, variantPref)).row();
            // This button carries 8, not 1, and createGameSettings shows the same value, so the
            // two must change together.
            table.add(new LockableToggleButton(this.context, "forty.thieves.variant.josephine", group, 8, false, variantPref)).row();
            group.setMinCheckCount(1);
            // addUiSettings adds four ui.settings rows whose defaults match the three flags the
            // constructor sets for variant 5.
            this.addUiSettings(panel, ((FortyThievesGame) game).getPreferences());
            return panel;
         }
         case 6: {
            Constraint constraint = ((FreecellGame) game).getConstraint("deal");
            int i = MathUtils.random(constraint.getCount() - 1);
            constraint.setValue(game.getPreferences(), i);
            PlayerSelectPanel panel = super.createOptionsPanel(isHost, authHandler);
            Table uiSettings = panel.getPageTable("ui.settings");
            // auto.foundation defaults to TRUE here, the same value the constructor pre-sets for
            // variant 6.
            BooleanPreference autoFoundation = new BooleanPreference(game.getPreferences(), "auto.foundation", Boolean.TRUE);
            uiSettings.add(new ToggleOption(this.context, "card.auto.foundation", autoFoundation)).row();
            return panel;
         }
         case 7: {
            PlayerSelectPanel panel = super.createOptionsPanel(isHost, authHandler);
            Table table = panel.getPageTable("golf.variant");
            ButtonGroup group = new ButtonGroup<>();
            GamePreferenceInt variant = new GamePreferenceInt(game, "variant");
            group.setMinCheckCount(0);
            table.add(new LockableToggleButton(this.context, "golf.variant.strict", group, 0, false, variant)).expandX().left().row();
            table.add(new LockableToggleButton(this.context, "golf.variant.queen", group, 1, false, variant)).expandX().left().row();
            table.add(new LockableToggleButton(this.context, "golf.variant.corner", group, 2, false, variant)).expandX().left().row();
            group.setMinCheckCount(1);
            return panel;
         }
         case 9: {
            Constraint constraint = ((KlondikeGame) game).getConstraint("deal");
            int i = MathUtils.random(constraint.getCount() - 1);
            constraint.setValue(game.getPreferences(), i);
            PlayerSelectPanel panel = super.createOptionsPanel(isHost, authHandler);
            Table table = panel.getPageTable("game.settings");
            // Variant 9 builds all four of its BooleanPreferences here with null in the third
            // argument, unlike the TRUE or FALSE used elsewhere in this method.
            BooleanPreference drawByThree = new BooleanPreference(game.getPreferences(), "draw.by.three", null);
            table.add(new ToggleOption(this.context, "klondike.draw.by.three", drawByThree)).row();
            BooleanPreference singleDraw = new BooleanPreference(game.getPreferences(), "single.draw", null);
            table.add(new ToggleOption(this.context, "klondike.single.draw", singleDraw)).row();
            BooleanPreference thoughtful = new BooleanPreference(game.getPreferences(), "thoughtfull", null);
            table.add(new ToggleOption(this.context, "klondike.thoughtfull", thoughtful)).row();
            Table uiSettings = panel.getPageTable("ui.settings");
            BooleanPreference autoFoundation = new BooleanPreference(game.getPreferences(), "auto.foundation", null);
            uiSettings.add(new ToggleOption(this.context, "card.auto.foundation", autoFoundation)).row();
            return panel;
         }
         case 10: {
            PlayerSelectPanel panel = super.createOptionsPanel(isHost, authHandler);
            Table table = panel.getPageTable("game.settings");
            ButtonGroup group = new ButtonGroup<>();
            GamePreferenceInt variant = new GamePreferenceInt(game, "n.colors");
            group.setMinCheckCount(0);
            // The stored n.colors value is the number in each label's key, 6 or 8, and
            // createGameSettings uses those same two values.
            table.add(new LockableToggleButton(this.context, "mastermind.option.6", group, 6, false, variant)).row();
            table.add(new LockableToggleButton(this.context, "mastermind.option.8", group, 8, false, variant)).row();
            group.setMinCheckCount(1);
            // The FALSE default matches the color.blind flag the constructor sets for variant 10.
            BooleanPreference colorBlindPref = new BooleanPreference(game.getPreferences(), "color.blind", Boolean.FALSE);
            table.add(new ToggleOption(this.context, "mastermind.color.blind", colorBlindPref)).row();
            return panel;
         }
         case 11: {
            PlayerSelectPanel panel = super.createOptionsPanel(isHost, authHandler);
            // Variant 11 retitles the game.settings pane before filling it with the board sizes.
            panel.getPaneLabel("game.settings").setText(this.context.strings.get("memory.board.size"));
            Table table = panel.getPageTable("game.settings");
            ButtonGroup group = new ButtonGroup<>();
            GamePreferenceInt variant = new GamePreferenceInt(game, "board.size");
            group.setMinCheckCount(0);
            table.add(new LockableToggleButton(this.context, "memory.mini", group, 0, false, variant)).row();
            table.add(new LockableToggleButton(this.context, "memory.small", group, 1, false, variant)).row();
            table.add(new LockableToggleButton(this.context, "memory.medium", group, 2, false, variant)).row();
            // The large and xlarge buttons, values 3 and 4, get true in the fourth argument while
            // the three smaller sizes get false. Variant 12 passes true the same way for its fifth
            // board, where i >= 4.
            table.add(new LockableToggleButton(this.context, "memory.large", group, 3, true, variant)).row();
            table.add(new LockableToggleButton(this.context, "memory.xlarge", group, 4, true, variant)).row();
            group.setMinCheckCount(1);
            return panel;
         }
         case 12: {
            // Every peg board is loaded with loadBlocking before the loop below calls get on
            // indexes 0 to 4. playAssets lists only those five, so any entry beyond index 4 is
            // loaded here but never shown.
            for (int i = 0; i < GameAssets.solitaireSprites.length; ++i) {
               GameAssets.solitaireSprites[i].loadBlocking(this.context.assets);
            }

            PegSolitaireGame logic = (PegSolitaireGame) game;
            // For this variant a DisposingGameWidget replaces super.createOptionsPanel. It is
            // given this factory, the peg solitaire logic and 2, so the page-table calls below act
            // on that widget.
            DisposingGameWidget panel = new DisposingGameWidget(this, this.context, logic, isHost, authHandler, 2);
            panel.getPaneLabel("game.settings").setText(this.context.strings.get("pegsolitaire.board"));
            Table table = panel.getPageTable("game.settings");
            ButtonGroup group = new ButtonGroup<>();
            group.setMinCheckCount(0);
            GamePreferenceInt boardPref = new GamePreferenceInt(game, "board.type");

            // Only indexes 0 to 4 get a button, so board.type can only take values 0 to 4, which
            // is the range that createView relies on when it indexes solitaireSprites.
            for (int i = 0; i < 5; ++i) {
               WidgetConfig cfg = (WidgetConfig) GameAssets.solitaireSprites[i].get(this.context.assets);
               PolygonWidget widget = new PolygonWidget(cfg);
               ImageButton button = new VariantButton(this.context, widget, group, i, i >= 4, boardPref);
               // Fits the longer side of each board into the 88-unit cell. A 176 by 120 config
               // gives 88 / 176 = 0.5, so it is drawn 88 by 60.
               button.getImage().setScale(88.0F / Math.max(cfg.width, cfg.height));
               table.add(button).size(88.0F);
            }

            group.setMinCheckCount(1);
            // TypedImage is added with addActor, as a plain child outside the table's cell layout,
            // and it receives the same button group.
            table.addActor(new TypedImage(this.context.skin, group));
            return panel;
         }
         case 13: {
            Constraint constraint = ((ShisenshoGame) game).getConstraint("deal");
            int i = MathUtils.random(constraint.getCount() - 1);
            constraint.setValue(game.getPreferences(), i);
            PlayerSelectPanel panel = super.createOptionsPanel(isHost, authHandler);
            Table uiSettings = panel.getPageTable("ui.settings");
            BooleanPreference highlight = new BooleanPreference(game.getPreferences(), "highlight", Boolean.TRUE);
            // The highlight row is centred, and its TRUE default matches the flag the constructor
            // puts on gameDef for variant 13.
            uiSettings.add(new ToggleOption(this.context, "mahjong.highlight.movable", highlight)).center().row();
            return panel;
         }
         case 14: {
            Constraint constraint = ((SpiderGame4) game).getConstraint("deal");
            int i = MathUtils.random(constraint.getCount() - 1);
            constraint.setValue(game.getPreferences(), i);
            PlayerSelectPanel panel = super.createOptionsPanel(isHost, authHandler);
            Table table = panel.getPageTable("game.settings");
            ButtonGroup group = new ButtonGroup<>();
            GamePreferenceInt suits = new GamePreferenceInt(game, "n.suits");
            group.setMinCheckCount(0);
            // The n.suits values are 1, 2 and 3 for the three buttons, and createGameSettings ties
            // its rows to those same three values.
            table.add(new LockableToggleButton(this.context, "spider.one.suit", group, 1, false, suits)).row();
            table.add(new LockableToggleButton(this.context, "spider.two.suits", group, 2, false, suits)).row();
            table.add(new LockableToggleButton(this.context, "spider.four.suits", group, 3, false, suits)).row();
            group.setMinCheckCount(1);
            // This toggle shares the page with the suit buttons, and its TRUE default matches the
            // constructor's flag for variant 14.
            BooleanPreference autoFoundation = new BooleanPreference(game.getPreferences(), "auto.foundation", Boolean.TRUE);
            table.add(new ToggleOption(this.context, "card.auto.foundation", autoFoundation)).row();
            return panel;
         }
         case 15: {
            PlayerSelectPanel panel = super.createOptionsPanel(isHost, authHandler);
            // Six seat colours for variant 15, compared with two for variant 2.
            Color[] colors = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.MAGENTA, Color.ORANGE};
            panel.seatPanel.setColors(colors);
            panel.getPaneLabel("game.settings").setText(this.context.strings.get("squares.board.size"));
            Table table = panel.getPageTable("game.settings");
            ButtonGroup group = new ButtonGroup<>();
            GamePreferenceInt boardType = new GamePreferenceInt(game, "board.type");
            group.setMinCheckCount(0);
            // The stored board.type values 0 to 4 are the range that createView uses to index
            // squaresSprites.
            table.add(new LockableToggleButton(this.context, "squares.4x3.mini", group, 0, false, boardType)).left().row();
            table.add(new LockableToggleButton(this.context, "squares.4x3.small", group, 1, false, boardType)).left().row();
            table.add(new LockableToggleButton(this.context, "squares.4x3.medium", group, 2, false, boardType)).left().row();
            table.add(new LockableToggleButton(this.context, "squares.4x3.large", group, 3, false, boardType)).left().row();
            table.add(new LockableToggleButton(this.context, "squares.4x3.xlarge", group, 4, false, boardType)).left().row();
            group.setMinCheckCount(1);
            return panel;
         }
         default:
            // Only variants 1 and 8 reach this branch.
            return super.createOptionsPanel(isHost, authHandler);
      }
   }

   /**
    * Adds per-variant controls to the inherited in-game settings panel. Variants 1, 2, 12 and 15
    * have no branch and get it unchanged. Every CardSelectButton is registered with addDisposable
    * on the panel before it is added to a ui.settings row.
    */
   @Override
   public final OkButtonWidget createSettingsPanel(ZoomControl panel) {
      Game game = this.gameDef;
      switch (this.variantIndex) {
         case 0: {
            OkButtonWidget settingsPanel = super.createSettingsPanel(panel);
            CardSelectButton button = new CardSelectButton(this.context, 0, 1, 3, 4);
            settingsPanel.addDisposable(button);
            settingsPanel.getPageTable("ui.settings").add(button).left().row();
            // Variant 0 adds a second CardSelectButton with different arguments, and it is
            // registered with addDisposable the same way.
            CardSelectButton secondButton = new CardSelectButton(this.context, 3, 1, 3);
            settingsPanel.addDisposable(secondButton);
            settingsPanel.getPageTable("ui.settings").add(secondButton).left().row();
            return settingsPanel;
         }
         case 3: {
            OkButtonWidget settingsPanel = super.createSettingsPanel(panel);
            CardSelectButton button = new CardSelectButton(this.context, 3, 1, 3);
            settingsPanel.addDisposable(button);
            settingsPanel.getPageTable("ui.settings").add(button).left().row();
            // Variant 3 puts its auto.foundation toggle on the game.settings page, while variants
            // 6, 9 and 14 put theirs on ui.settings.
            settingsPanel.getPageTable("game.settings")
                  .add(new ToggleOption(this.context, "card.auto.foundation",
                  new BooleanPreference(game, "auto.foundation", Boolean.TRUE))).left().row();
            return settingsPanel;
         }
         case 4: {
            OkButtonWidget settingsPanel = super.createSettingsPanel(panel);
            CardSelectButton button = new CardSelectButton(this.context, 0, 2, 3, 4);
            settingsPanel.addDisposable(button);
            settingsPanel.getPageTable("ui.settings").add(button).left().row();
            // Calls the same helper as the options panel, so variant 4's two toggles appear in
            // both places.
            this.addGameSettings(settingsPanel, ((CrapetteGame) game).getPreferences());
            return settingsPanel;
         }
         case 5: {
            OkButtonWidget settingsPanel = super.createSettingsPanel(panel);
            CardSelectButton button = new CardSelectButton(this.context, 0, 1, 3);
            settingsPanel.addDisposable(button);
            settingsPanel.getPageTable("ui.settings").add(button).left().row();
            // Variant 5 reuses addUiSettings, which makes its four rows identical in the options
            // and settings panels.
            this.addUiSettings(settingsPanel, ((FortyThievesGame) game).getPreferences());
            return settingsPanel;
         }
         case 6: {
            OkButtonWidget settingsPanel = super.createSettingsPanel(panel);
            CardSelectButton button = new CardSelectButton(this.context, 0, 1, 3);
            settingsPanel.addDisposable(button);
            settingsPanel.getPageTable("ui.settings").add(button).left().row();
            settingsPanel.getPageTable("ui.settings")
                  .add(new ToggleOption(this.context, "card.auto.foundation",
                  new BooleanPreference(game, "auto.foundation", Boolean.TRUE))).row();
            return settingsPanel;
         }
         case 7: {
            OkButtonWidget settingsPanel = super.createSettingsPanel(panel);
            CardSelectButton button = new CardSelectButton(this.context, 0, 1, 3);
            settingsPanel.addDisposable(button);
            settingsPanel.getPageTable("ui.settings").add(button).left().row();
            return settingsPanel;
         }
         case 8: {
            OkButtonWidget settingsPanel = super.createSettingsPanel(panel);
            CardSelectButton button = new CardSelectButton(this.context, 0, 0, 3);
            settingsPanel.addDisposable(button);
            settingsPanel.getPageTable("ui.settings").add(button).left().row();
            return settingsPanel;
         }
         case 9: {
            OkButtonWidget settingsPanel = super.createSettingsPanel(panel);
            CardSelectButton button = new CardSelectButton(this.context, 0, 1, 3);
            settingsPanel.addDisposable(button);
            settingsPanel.getPageTable("ui.settings").add(button).left().row();
            // Here BooleanPreference is built with only the game and the key, a form no other
            // branch uses.
            settingsPanel.getPageTable("ui.settings")
                  .add(new ToggleOption(this.context, "card.auto.foundation",
                  new BooleanPreference(game, "auto.foundation"))).left().row();
            // HandedToggle gets 1 here, while addUiSettings, used by variant 5, builds it with 0.
            settingsPanel.getPageTable("ui.settings")
                  .add(new ToggleOption(this.context, "left.handed", new HandedToggle(this, 1))).left()
                  .row();
            settingsPanel.getPageTable("ui.settings")
                  .add(new ToggleOption(this.context, "auto.landscape",
                  new BooleanPreference(game.getPreferences(), "auto.landscape", null))).left().row();
            return settingsPanel;
         }
         case 10: {
            OkButtonWidget settingsPanel = super.createSettingsPanel(panel);
            // The ZoomControl passed in is cast to AnimatedGroup to reach world.setup, so for
            // variant 10 it must be an AnimatedGroup or a ClassCastException is thrown.
            settingsPanel.getPageTable("ui.settings")
                  .add(new ToggleOption(this.context, "mastermind.color.blind",
                  new BooleanPreference(((AnimatedGroup) panel).world.setup,
                  Boolean.FALSE))).row();
            return settingsPanel;
         }
         case 11: {
            OkButtonWidget settingsPanel = super.createSettingsPanel(panel);
            CardSelectButton button = new CardSelectButton(this.context, 1, 0, 3);
            settingsPanel.addDisposable(button);
            settingsPanel.getPageTable("ui.settings").add(button).left().row();
            return settingsPanel;
         }
         case 13: {
            OkButtonWidget settingsPanel = super.createSettingsPanel(panel);
            // Variant 13 gets a SelectMahjongButton and the highlight toggle, with no
            // CardSelectButton.
            settingsPanel.getPageTable("ui.settings").add(new SelectMahjongButton(this.context)).left().row();
            settingsPanel.getPageTable("ui.settings")
                  .add(new ToggleOption(this.context, "mahjong.highlight.movable",
                  new BooleanPreference(game, "highlight", Boolean.TRUE))).center().row();
            return settingsPanel;
         }
         case 14: {
            OkButtonWidget settingsPanel = super.createSettingsPanel(panel);
            CardSelectButton button = new CardSelectButton(this.context, 0, 1, 3);
            settingsPanel.addDisposable(button);
            settingsPanel.getPageTable("ui.settings").add(button).left().row();
            settingsPanel.getPageTable("ui.settings")
                  .add(new ToggleOption(this.context, "card.auto.foundation",
                  new BooleanPreference(game, "auto.foundation", Boolean.TRUE))).row();
            return settingsPanel;
         }
         default:
            return super.createSettingsPanel(panel);
      }
   }

   /**
    * Builds the logic object for the index from the setup. When state is non-null it is restored
    * with load(state, false, true, true); a null state leaves the newly built game untouched. The
    * class chosen here fixes the cast in createView: index 5 builds a SpiderGame2 and createView
    * casts to SpiderGame2, so changing one side without the other throws a ClassCastException.
    */
   @Override
   public final SyncState createGame(GameSetup gameSetup, int[] state) {
      switch (this.variantIndex) {
         case 0: {
            SyncState game = new OhHellGame(gameSetup);
            if (state != null) {
               game.load(state, false, true, true);
            }
            return game;
         }
         case 1: {
            SyncState game = new CrapetteGame3(gameSetup);
            if (state != null) {
               game.load(state, false, true, true);
            }
            return game;
         }
         case 2: {
            SyncState game = new ConnectFourGame(gameSetup);
            if (state != null) {
               game.load(state, false, true, true);
            }
            return game;
         }
         case 3: {
            SyncState game = new KingPileLogic(gameSetup);
            if (state != null) {
               game.load(state, false, true, true);
            }
            return game;
         }
         case 4: {
            // Variant 4 is the only constructor that takes extra arguments, two false values after
            // the setup.
            SyncState game = new CrapetteGame2(gameSetup, false, false);
            if (state != null) {
               game.load(state, false, true, true);
            }
            return game;
         }
         case 5: {
            SyncState game = new SpiderGame2(gameSetup);
            if (state != null) {
               game.load(state, false, true, true);
            }
            return game;
         }
         case 6: {
            SyncState game = new FreeCell(gameSetup);
            if (state != null) {
               game.load(state, false, true, true);
            }
            return game;
         }
         case 7: {
            SyncState game = new GolfGame(gameSetup);
            if (state != null) {
               game.load(state, false, true, true);
            }
            return game;
         }
         case 8: {
            SyncState game = new CrapetteGame4(gameSetup);
            if (state != null) {
               game.load(state, false, true, true);
            }
            return game;
         }
         case 9: {
            SyncState game = new KlondikeGame2(gameSetup);
            if (state != null) {
               game.load(state, false, true, true);
            }
            return game;
         }
         case 10: {
            SyncState game = new SpiderGame3(gameSetup);
            if (state != null) {
               game.load(state, false, true, true);
            }
            return game;
         }
         case 11: {
            SyncState game = new MemoryGame2(gameSetup);
            if (state != null) {
               game.load(state, false, true, true);
            }
            return game;
         }
         case 12: {
            SyncState game = new PegSolitaire(gameSetup);
            if (state != null) {
               game.load(state, false, true, true);
            }
            return game;
         }
         case 13: {
            SyncState game = new WideDealGame(gameSetup);
            if (state != null) {
               game.load(state, false, true, true);
            }
            return game;
         }
         case 14: {
            SyncState game = new SpiderGame(gameSetup);
            if (state != null) {
               game.load(state, false, true, true);
            }
            return game;
         }
         // Index 15, and any out-of-range index, builds a GridGame, which the default branch of
         // createView then casts.
         default: {
            SyncState game = new GridGame(gameSetup);
            if (state != null) {
               game.load(state, false, true, true);
            }
            return game;
         }
      }
   }

   /**
    * Turns the running game into its board actor. The card variants (0, 3 to 9, 11 and 14) read
    * cardShader and cardsAtlas, and most of them set hovered and call updateState before the
    * sprites reach the board; variant 4 sets selected instead. The remaining variants pull atlas
    * regions and skin drawables by name from the AssetManager, so renaming a region in an atlas
    * breaks the lookup here.
    */
   @Override
   public final ZoomControl createView(SyncState gameState) {
      switch (this.variantIndex) {
         case 0: {
            OhHellGame localGame = (OhHellGame) gameState;
            ShaderProgram shader = (ShaderProgram) GameAssets.cardShader.get(this.context.assets);
            TextureAtlas cards = (TextureAtlas) GameAssets.cardsAtlas.get(this.context.assets);
            int variant = localGame.getVariant();
            AbstractCardGroup sprites;
            // A variant value of 2 picks tarot sprites, matching the "aces.up.variant.tarot" row
            // at value 2 in createGameSettings; values 0 and 1 use classic sprites.
            if (variant == 2) {
               sprites = new TarotCardSprites(this.context.batchPool, cards, shader, this.context.settings);
               sprites.hovered = true;
               sprites.updateState();
            } else {
               sprites = new CardStyleClassic(this.context.batchPool, cards, shader, this.context.settings);
               sprites.hovered = true;
               sprites.updateState();
            }
            return new BoardWidget(localGame, this.context.sounds, sprites, GameAssets.moveCardSound, GameAssets.flipCardSound, GameAssets.errorSound);
         }
         case 1: {
            CrapetteGame3 localGame = (CrapetteGame3) gameState;
            AssetManager assets = this.context.assets;
            WidgetConfig awaleSprites = (WidgetConfig) GameAssets.awaleSprites.get(assets);
            AssetRequest effects = GameAssets.uiAtlas;
            // uiAtlas and skin are not in this variant's asset lists, so they must
            // already be loaded by the time this view is made.
            AtlasRegion shadow = ((TextureAtlas) assets.get(effects.fileName, effects.type)).findRegion("shadow");
            AssetRequest pawns = GameAssets.pawnAtlas;
            AtlasRegion pawnDiffuse = ((TextureAtlas) assets.get(pawns.fileName, pawns.type)).findRegion("pawn-diffuse");
            AtlasRegion pawnSpecular = ((TextureAtlas) assets.get(pawns.fileName, pawns.type)).findRegion("pawn-specular");
            AssetRequest skin = GameAssets.skin;
            Drawable playIcon = ((Skin) assets.get(skin.fileName, skin.type)).getDrawable("icon-play");
            AssetRequest gameSwooshSound = GameAssets.swooshSound;
            AssetRequest messageSound = GameAssets.errorSound;
            return new AwaleGameScreen(localGame, this.context.sounds, awaleSprites, shadow, pawnDiffuse, pawnSpecular, playIcon, gameSwooshSound, messageSound);
         }
         case 2: {
            ConnectFourGame localGame = (ConnectFourGame) gameState;
            AssetManager assets = this.context.assets;
            WidgetConfig cfg = (WidgetConfig) GameAssets.connectFourSprites.get(assets);
            // skin is not in variant 2's asset lists either, so, as in case 1, it has to be loaded
            // already.
            AssetRequest skin = GameAssets.skin;
            Drawable white = ((Skin) assets.get(skin.fileName, skin.type)).getDrawable("white");
            AssetRequest pawns = GameAssets.connectFourAtlas;
            AtlasRegion redPawn = ((TextureAtlas) assets.get(pawns.fileName, pawns.type)).findRegion("pawn-flat-red");
            AtlasRegion yellowPawn = ((TextureAtlas) assets.get(pawns.fileName, pawns.type)).findRegion("pawn-flat-yellow");
            return new RotatingWheelActor(localGame, this.context.sounds, cfg, white, redPawn, yellowPawn, GameAssets.swooshSound, GameAssets.errorSound);
         }
         case 3: {
            KingPileLogic localGame = (KingPileLogic) gameState;
            ShaderProgram shader = (ShaderProgram) GameAssets.cardShader.get(this.context.assets);
            TextureAtlas cards = (TextureAtlas) GameAssets.cardsAtlas.get(this.context.assets);
            // Variant 3 always uses tarot sprites, with no option to switch.
            TarotCardSprites sprites = new TarotCardSprites(this.context.batchPool, cards, shader, this.context.settings);
            sprites.hovered = true;
            sprites.updateState();
            return new FoundationBoard(localGame, this.context.sounds, sprites, GameAssets.moveCardSound, GameAssets.flipCardSound, GameAssets.errorSound);
         }
         case 4: {
            CrapetteGame2 localGame = (CrapetteGame2) gameState;
            ShaderProgram shader = (ShaderProgram) GameAssets.cardShader.get(this.context.assets);
            TextureAtlas cards = (TextureAtlas) GameAssets.cardsAtlas.get(this.context.assets);
            CardStyleClassic sprites = new CardStyleClassic(this.context.batchPool, cards, shader, this.context.settings);
            // Variant 4 sets selected rather than hovered before updateState.
            sprites.selected = true;
            sprites.updateState();
            return new FoundationGameWidget(localGame, this.context.sounds, sprites, GameAssets.moveCardSound, GameAssets.flipCardSound, GameAssets.errorSound);
         }
         case 5: {
            SpiderGame2 spiderGame = (SpiderGame2) gameState;
            ShaderProgram shader = (ShaderProgram) GameAssets.cardShader.get(this.context.assets);
            TextureAtlas cards = (TextureAtlas) GameAssets.cardsAtlas.get(this.context.assets);
            CardStyleClassic sprites = new CardStyleClassic(this.context.batchPool, cards, shader, this.context.settings);
            sprites.hovered = true;
            sprites.updateState();
            // Variants 5, 6, 9 and 14 also pass a reset button created from the asset manager to
            // their board.
            ShaderToggleButton resetButton = WidgetFactory.createResetButton(this.context.assets);
            return new GameBoardActor(spiderGame, this.context.sounds, sprites, resetButton, GameAssets.moveCardSound, GameAssets.flipCardSound, GameAssets.errorSound);
         }
         case 6: {
            FreeCell gameLogic = (FreeCell) gameState;
            ShaderProgram shader = (ShaderProgram) GameAssets.cardShader.get(this.context.assets);
            TextureAtlas deck = (TextureAtlas) GameAssets.cardsAtlas.get(this.context.assets);
            CardStyleClassic sprites = new CardStyleClassic(this.context.batchPool, deck, shader, this.context.settings);
            sprites.hovered = true;
            sprites.updateState();
            ShaderToggleButton resetButton = WidgetFactory.createResetButton(this.context.assets);
            return new ChainBoard(gameLogic, this.context.sounds, sprites, resetButton, GameAssets.moveCardSound, GameAssets.flipCardSound, GameAssets.errorSound);
         }
         case 7: {
            GolfGame localGame = (GolfGame) gameState;
            ShaderProgram shader = (ShaderProgram) GameAssets.cardShader.get(this.context.assets);
            TextureAtlas deck = (TextureAtlas) GameAssets.cardsAtlas.get(this.context.assets);
            CardStyleClassic sprites = new CardStyleClassic(this.context.batchPool, deck, shader, this.context.settings);
            sprites.hovered = true;
            sprites.updateState();
            return new BoardWidget(localGame, this.context.sounds, sprites, GameAssets.moveCardSound, GameAssets.flipCardSound, GameAssets.errorSound);
         }
         case 8: {
            CrapetteGame4 logic = (CrapetteGame4) gameState;
            ShaderProgram shader = (ShaderProgram) GameAssets.cardShader.get(this.context.assets);
            TextureAtlas deck = (TextureAtlas) GameAssets.cardsAtlas.get(this.context.assets);
            CardStyleClassic sprites = new CardStyleClassic(this.context.batchPool, deck, shader, this.context.settings);
            return new FoundationGameWidget(logic, this.context.sounds, sprites, GameAssets.moveCardSound, GameAssets.flipCardSound, GameAssets.errorSound);
         }
         case 9: {
            KlondikeGame2 localGame = (KlondikeGame2) gameState;
            ShaderProgram shader = (ShaderProgram) GameAssets.cardShader.get(this.context.assets);
            TextureAtlas deck = (TextureAtlas) GameAssets.cardsAtlas.get(this.context.assets);
            CardStyleClassic sprites = new CardStyleClassic(this.context.batchPool, deck, shader, this.context.settings);
            sprites.hovered = true;
            sprites.updateState();
            ShaderToggleButton resetButton = WidgetFactory.createResetButton(this.context.assets);
            return new SolitaireTableWidget(localGame, this.context.sounds, sprites, resetButton, GameAssets.moveCardSound, GameAssets.flipCardSound, GameAssets.errorSound);
         }
         case 10: {
            SpiderGame3 localGame = (SpiderGame3) gameState;
            AssetManager assets = this.context.assets;
            WidgetConfig mastermindSprites = (WidgetConfig) GameAssets.mastermindSprites.get(assets);
            AssetRequest pawns = GameAssets.pawnAtlas;
            AtlasRegion pawnDiffuse = ((TextureAtlas) assets.get(pawns.fileName, pawns.type)).findRegion("pawn-diffuse");
            AtlasRegion pawnSpecular = ((TextureAtlas) assets.get(pawns.fileName, pawns.type)).findRegion("pawn-specular");
            // findRegions returns every atlas region named pawn-blind, as a libGDX Array, for the
            // colour-blind pawns.
            Array pawnBlind = ((TextureAtlas) assets.get(pawns.fileName, pawns.type)).findRegions("pawn-blind");
            AssetRequest skin = GameAssets.skin;
            // The cancel icon comes from the skin's atlas. skin is not in variant 10's asset
            // lists, so it must already be loaded.
            AtlasRegion cancelIcon = ((Skin) assets.get(skin.fileName, skin.type)).getAtlas().findRegion("icon-cancel");
            return new ColorBlindBoardScreen(localGame, this.context.sounds, mastermindSprites, pawnDiffuse, pawnSpecular, pawnBlind, cancelIcon, GameAssets.clickSound, GameAssets.errorSound);
         }
         case 11: {
            MemoryGame2 ml = (MemoryGame2) gameState;
            ShaderProgram shader = (ShaderProgram) GameAssets.cardShader.get(this.context.assets);
            TextureAtlas cards = (TextureAtlas) GameAssets.cardsAtlas.get(this.context.assets);
            // The memory sprites also receive the context skin's atlas in addition to the cards
            // atlas.
            TextureAtlas cardsSkin = this.context.skin.getAtlas();
            CardSprite sprites = new CardSprite(this.context.batchPool, cards, cardsSkin, shader, this.context.settings);
            return new BoardWidget(ml, this.context.sounds, sprites, GameAssets.moveCardSound, GameAssets.flipCardSound, GameAssets.errorSound);
         }
         case 12: {
            PegSolitaire localGame = (PegSolitaire) gameState;
            // board.type indexes solitaireSprites directly, so it must lie within 0 to 4, the
            // values the board picker in createOptionsPanel offers.
            AssetRequest board = GameAssets.solitaireSprites[localGame.setup.options.getInt(0, "board.type")];
            // This calls load rather than loadBlocking before get. For boards 0 to 4 the asset is
            // already in the manager, because playAssets for variant 12 lists exactly those five.
            board.load(this.context.assets);
            AssetManager assets = this.context.assets;
            WidgetConfig cfg = (WidgetConfig) board.get(assets);
            AssetRequest pawns = GameAssets.pawnAtlas;
            AtlasRegion pawnDiffuse = ((TextureAtlas) assets.get(pawns.fileName, pawns.type)).findRegion("pawn-diffuse");
            AtlasRegion pawnSpecular = ((TextureAtlas) assets.get(pawns.fileName, pawns.type)).findRegion("pawn-specular");
            AnimatedGroup widget = new PegSolitaireBoard(localGame, this.context.sounds, cfg, pawnDiffuse, pawnSpecular, GameAssets.clickSound, GameAssets.errorSound);
            // GameUpdateTask is given 2, this factory and the chosen board request.
            widget.addListener2(new GameUpdateTask(2, this, board));
            return widget;
         }
         case 13: {
            WideDealGame localGame = (WideDealGame) gameState;
            AssetManager assets = this.context.assets;
            TextureAtlas tiles = (TextureAtlas) GameAssets.mahjongAtlas.get(assets);
            // uiAtlas is not in variant 13's asset lists and must already be loaded here.
            AssetRequest effects = GameAssets.uiAtlas;
            TextureAtlas effectsAtlas = (TextureAtlas) assets.get(effects.fileName, effects.type);
            TileSpriteFactory sprites = new TileSpriteFactory(this.context.batchPool, this.context.settings, tiles, effectsAtlas);
            // The board's plain fill drawable comes from context.skin instead of being looked up
            // through an AssetRequest.
            Drawable white = this.context.skin.getDrawable("white");
            return new MahjongBoard(localGame, this.context.sounds, sprites, white, GameAssets.swooshSound, GameAssets.errorSound);
         }
         case 14: {
            SpiderGame spiderGame = (SpiderGame) gameState;
            ShaderProgram shader = (ShaderProgram) GameAssets.cardShader.get(this.context.assets);
            TextureAtlas cards = (TextureAtlas) GameAssets.cardsAtlas.get(this.context.assets);
            CardStyleClassic sprites = new CardStyleClassic(this.context.batchPool, cards, shader, this.context.settings);
            sprites.hovered = true;
            sprites.updateState();
            ShaderToggleButton resetButton = WidgetFactory.createResetButton(this.context.assets);
            return new FoundationGameWidget(spiderGame, this.context.sounds, sprites, resetButton, GameAssets.moveCardSound, GameAssets.flipCardSound, GameAssets.errorSound);
         }
         default: {
            GridGame localGame = (GridGame) gameState;
            // board.type indexes squaresSprites directly, so it must lie within 0 to 4, the values
            // offered in createOptionsPanel. The chosen board is loaded here because playAssets
            // for variant 15 lists only sounds.
            int boardType = localGame.setup.options.getInt(0, "board.type");
            AssetRequest[] boards = GameAssets.squaresSprites;
            // loadBlocking is used here because, unlike variant 12, nothing earlier has loaded any
            // of these boards.
            boards[boardType].loadBlocking(this.context.assets);
            WidgetConfig cfg = (WidgetConfig) boards[boardType].get(this.context.assets);
            Drawable white = this.context.skin.getDrawable("white");
            // BoardGameWidget receives this factory and boardType in addition to the config and
            // sounds.
            return new BoardGameWidget(this, localGame, this.context.sounds, cfg, white, GameAssets.clickSound, GameAssets.errorSound, boardType);
         }
      }
   }

   /**
    * Adds two toggles, both defaulting to Boolean.TRUE, to the game.settings page. Both page
    * lookups name the same page, so the rows stack in one table. Variant 4 calls this from
    * createOptionsPanel and createSettingsPanel, and the constructor pre-sets the same two flags
    * for it.
    */
   public final void addGameSettings(PagedPanel panel, Preferences preferences) {
      Table gameSettings = panel.getPageTable("game.settings");
      Boolean enabled = Boolean.TRUE;
      BooleanPreference autoFoundation = new BooleanPreference(preferences, "auto.foundation", enabled);
      gameSettings.add(new ToggleOption(this.context, "card.auto.foundation", autoFoundation)).row();
      Table zoomSettings = panel.getPageTable("game.settings");
      BooleanPreference optimizeZoom = new BooleanPreference(preferences, "optimize.zoom", enabled);
      zoomSettings.add(new ToggleOption(this.context, "crapette.optimize.zoom", optimizeZoom)).row();
   }

   /**
    * Adds four rows to ui.settings, all through lookups of the same page: auto.foundation, a
    * HandedToggle built with 0, auto.landscape and optimize.zoom. The three BooleanPreference rows
    * default to TRUE, matching the three flags the constructor sets for variant 5, which is the
    * only variant that calls this helper. The first three rows are left-aligned and the zoom row
    * is not.
    */
   public final void addUiSettings(PagedPanel panel, Preferences preferences) {
      Table uiSettings = panel.getPageTable("ui.settings");
      Boolean enabled = Boolean.TRUE;
      BooleanPreference autoFoundation = new BooleanPreference(preferences, "auto.foundation", enabled);
      uiSettings.add(new ToggleOption(this.context, "card.auto.foundation", autoFoundation)).left().row();
      Table handedSettings = panel.getPageTable("ui.settings");
      HandedToggle handedToggle = new HandedToggle(this, 0);
      handedSettings.add(new ToggleOption(this.context, "left.handed", handedToggle)).left().row();
      Table landscapeSettings = panel.getPageTable("ui.settings");
      BooleanPreference autoLandscape = new BooleanPreference(preferences, "auto.landscape", enabled);
      landscapeSettings.add(new ToggleOption(this.context, "auto.landscape", autoLandscape)).left().row();
      Table zoomSettings = panel.getPageTable("ui.settings");
      BooleanPreference optimizeZoom = new BooleanPreference(preferences, "optimize.zoom", enabled);
      zoomSettings.add(new ToggleOption(this.context, "crapette.optimize.zoom", optimizeZoom)).row();
   }
}
