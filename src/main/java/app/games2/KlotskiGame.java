/*
 * Provides the Klotski sliding-block puzzle to the shared game-screen factory: a PuzzleBoard
 * model, a KlotskiScreen view built from five sprite configs and a shader, and a move footer on
 * the game widget. Its options panel is a layout chooser that, for each value of the "board.type"
 * constraint, builds a throwaway PuzzleBoard and draws two piece previews of it with buildRow.
 * Each preview also gets the level number and up to ten leaderboard rows, and is tagged with its
 * layout index for the click listener. buildRow reads sprite configs from context.assets, so the
 * view assets are loaded before the chooser is built.
 */
package app.games2;

import app.billing.AuthReceiverManager;
import app.core4.AssetRequest;
import app.font.PixelSnapLabel;
import app.game.ChainNode;
import app.game.GameSetup;
import app.game.PlayerRegistry;
import app.game.SyncState;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.games.PuzzleBoard;
import app.games.TileShape;
import app.gamedef.GameDefinition;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Scaling;
import java.util.UUID;
import org.welvidex.bgl.ui.games.ClickAndKeyListener;
import org.welvidex.bgl.ui.games.KlotskiScreen;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.BoardWidget2;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.MoveFooter;
import org.welvidex.fpack.widgets.PlayerSelectPanel;

public final class KlotskiGame extends GameScreenFactory {

  /**
   * The second definition names every sprite set, the shader and the sounds that createView and
   * buildRow take from the asset manager.
   */
  public KlotskiGame(GameScreen ctx) {
    super(ctx, "klotski",
          new GameDefinition(new AssetRequest[0], 6),
          new GameDefinition(new AssetRequest[]{
                             GameAssets.grayscaleShader,
                             GameAssets.klotskiSprites,
                             GameAssets.klotski1Sprites,
                             GameAssets.klotski2HSprites,
                             GameAssets.klotski2VSprites,
                             GameAssets.klotski4Sprites,
                             GameAssets.swooshSound,
                             GameAssets.errorSound}, 6));
  }

  @Override
  public AnimatedGroup createWidget(final SyncState logic) {
    final AnimatedGroup p = super.createWidget(logic);

    // The footer is created only for its effect on p; no reference to it is kept.
    new MoveFooter(context, p, false);

    return p;
  }

  @Override
  public PuzzleBoard createGame(final GameSetup setup, final int[] dataIn) {
    final PuzzleBoard game = new PuzzleBoard(setup);
    // A null dataIn starts a fresh puzzle; otherwise saved state is loaded into it.
    if (dataIn != null)
      game.load(dataIn, false, true, true);
    return game;
  }

  @Override
  public ZoomControl createView(final SyncState Mancala) {
    return new KlotskiScreen((PuzzleBoard) Mancala,
                             context.sounds,
                             (WidgetConfig) GameAssets.klotskiSprites.get(context.assets),
                             (WidgetConfig) GameAssets.klotski1Sprites.get(context.assets),
                             (WidgetConfig) GameAssets.klotski2HSprites.get(context.assets),
                             (WidgetConfig) GameAssets.klotski2VSprites.get(context.assets),
                             (WidgetConfig) GameAssets.klotski4Sprites.get(context.assets),
                             (ShaderProgram) GameAssets.grayscaleShader.get(context.assets),
                             GameAssets.swooshSound,
                             GameAssets.errorSound);
  }

  @Override
  public PlayerSelectPanel createOptionsPanel(final boolean enabled, final AuthReceiverManager authManager) {
    final var ctx = this.context;
    // Loaded first because buildRow and the play icon below read sprite configs and the skin from
    // context.assets while the previews are built.
    viewAssets.loadAssets(ctx.assets);

    // Fully qualified because this class shares the simple name KlotskiGame; the game definition
    // must be of that puzzle type.
    final var puzzleDef = (app.games.KlotskiGame) gameDef;
    final var dialog = new DisposingGameWidget(enabled, authManager, this, ctx, puzzleDef);
    dialog.getPaneLabel("game.settings").setText(ctx.strings.get("mahjong.choose.layout"));

    final var selectTable = dialog.getPageTable("game.settings");
    // pd holds the row of previews, flanked by empty cells whose minimum widths come from pd's
    // left and right offsets.
    final var pd = new PlayerDialog(this);
    ((Table) pd.getActor()).add().minWidth(pd.leftOffset()).expand();

    // One preview is built per value of the board.type constraint.
    final int layouts = puzzleDef.findConstraint("board.type").count();
    for (int layout = 0; layout < layouts; layout++) {
      var stack = new Stack();

      // A fresh state with this layout assigned yields a PuzzleBoard whose piece positions the
      // previews draw; it is disposed once both previews exist, as nothing else keeps it.
      var board = puzzleDef.createStateWithRandomPlayers(puzzleDef.values[0]);
      puzzleDef.findConstraint("board.type").assign(board.options, layout);
      var logic = new PuzzleBoard(board);

      var table = new Table();
      // The two previews draw slot-map items 0 to 9 and 10 to 19, each scaled into a 112 by 128
      // cell, with the play icon between them.
      table.add(buildRow(logic, 0)).size(112, 128);
      table.add(new Image(((Skin) GameAssets.skin.get(ctx.assets)).getDrawable("icon-play"))).size(16);
      table.add(buildRow(logic, 10)).size(112, 128);
      logic.dispose();

      stack.add(table);

      // Layout indices start at 0, so the label shows layout + 1.
      final var lbl = new PixelSnapLabel(ctx.strings.format("mahjong.level", layout + 1), ctx.skin);
      lbl.setAlignment(Align.top);
      stack.add(lbl);

      var hs = new Table();
      // The top padding keeps the score rows below the level label, which is aligned to the top of
      // the stack.
      hs.padTop(24);
      final var leaderboard = puzzleDef.findLeaderboard(layout);
      if (leaderboard != null) {
        int count = 0;
        // Players with no known profile are skipped and do not count toward the limit of ten rows.
        for (UUID userId : leaderboard.playerIds) {
          final var profile = ctx.gameState.players.findProfile(userId);
          if (profile == null) continue;
          final var row = new Table(ctx.skin);
          row.setBackground(ctx.skin.getDrawable("dark-gray"));
          row.add(new Image(profile.resolveIcon(ctx.skin), Scaling.fit)).size(16);
          row.add(new PixelSnapLabel(profile.name, ctx.skin.get("default-15", Label.LabelStyle.class))).padLeft(2).expand().left();
          final var rank = leaderboard.scoreOf(profile.id);
          row.add(new PixelSnapLabel(leaderboard.scoreRule.format(rank), ctx.skin.get("default-15", Label.LabelStyle.class))).right();
          row.row();
          hs.add(row).top().left().fill(true, false).expand(true, false).row();
          // A 2-unit spacer row separates consecutive score rows.
          hs.add().height(2).expand(true, false).row();
          if (++count >= 10) break;
        }
      }
      // The expanding last cell pushes the score rows to the top of the stack.
      hs.add().expand().row();
      stack.add(hs);

      // A bare actor over the preview, so a tap anywhere on it reaches the stack's listener.
      stack.add(new Actor());

      // With transform on, scale or rotation set on the stack applies to all its children when
      // drawn.
      stack.setTransform(true);
      stack.pack();

      // remember the layout index and select it when clicked
      stack.setUserObject(layout);
      stack.addListener(new ClickAndKeyListener(this, pd, 4));
      // add it to the view
      ((Table) pd.getActor()).add(stack).fill();

      // preselect it when the corresponding layout is chosen
      if (puzzleDef.lookupVariable("board.type") == layout) {
        pd.snapTarget = stack;
      }
    }
    ((Table) pd.getActor()).add().minWidth(pd.rightOffset()).expand();
    selectTable.add(pd).expand().fill().row();

    return dialog;
  }

  /**
   * Builds a preview of ten pieces, slot-map items plr to plr + 9, drawn over an empty board whose
   * root is scaled so the board's preferred height becomes 128 units, the height of the cell the
   * options panel gives each preview.
   */
  public Group buildRow(final PuzzleBoard board, final int plr) {
    BoardWidget2 w = new BoardWidget2((WidgetConfig) GameAssets.klotskiSprites.get(context.assets));
    var root = new Group();
    root.setScale(128f / w.getPrefHeight());
    root.addActor(w);
    for (int i = plr; i <= plr + 9; i++) {
      final ChainNode bi = board.slotMap.getItem(i);
      // Slots 0 to 3 are TILE_1, 4 to 7 TILE_2V, 8 to 11 TILE_2H and 12 TILE_4; any other slot
      // throws, so the board must never hold one.
      TileShape pieceType = switch (bi.slot) {
        case 0, 1, 2, 3 -> TileShape.TILE_1;
        case 4, 5, 6, 7 -> TileShape.TILE_2V;
        case 8, 9, 10, 11 -> TileShape.TILE_2H;
        case 12 -> TileShape.TILE_4;
        default -> throw new GdxRuntimeException("Invalid id");
      };
      Actor p = switch (pieceType) {
        case TILE_1 -> {
          yield new BoardWidget2((WidgetConfig) GameAssets.klotski1Sprites.get(context.assets));
        }
        case TILE_2H -> {
          yield new BoardWidget2((WidgetConfig) GameAssets.klotski2HSprites.get(context.assets));
        }
        case TILE_2V -> {
          yield new BoardWidget2((WidgetConfig) GameAssets.klotski2VSprites.get(context.assets));
        }
        case TILE_4 -> {
          yield new BoardWidget2((WidgetConfig) GameAssets.klotski4Sprites.get(context.assets));
        }
        default -> throw new GdxRuntimeException("Invalid id");
      };
      // pos indexes a 4-column grid: pos & 3 is the column and (pos >> 2) % 5 the row, so rows
      // wrap after five.
      int pos = board.slotMap.slotOf(bi.index);
      p.setScale(1.35f, 1.4f);
      // Cells are 88 units apart, shifted and multiplied by the piece scale; for pos 9 (column 1,
      // row 2) x = 180 + 1.35 * (14 + 88) = 317.7 and y = -72 + 1.4 * (101 + 176) = 315.8.
      p.setX(180 + p.getScaleX() * (14 + (pos & 3) * 88));
      p.setY(-72 + p.getScaleY() * (101 + ((pos >> 2) % 5) * 88));
      root.addActor(p);
    }
    return root;
  }
}
